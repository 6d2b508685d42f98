/*
 * Parses XML replies from the Tally server into DOM documents and reads values out of them. Each
 * of the four Get methods first calls vCreateDom, so text that does not parse is read as a
 * document with no elements. The three single-value getters return the text of the first element
 * with their tag, "" when there is none, and null for null input. GetallStockItemName also fills a
 * list view, so setApplicationContext must first be given the activity that shows it; that
 * activity, the adapter and the list view sit in static fields shared by all callers.
 */
package a.ascenttally;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ParseTallyData {

	private static final String BSNAME_TAG = "BSNAME";
	private static final String BSAMT_TAG = "BSAMT";
	private static final String STATUS_TAG = "STATUS";
	private static final String TRB_URL_TAG = "TRBURL";
	private static final String SERVER_COMPANY_NAME_TAG = "SERVERCOMPANYNAME";
	/**
	 * Set only by setApplicationContext; GetallStockItemName uses it as the adapter's context and
	 * to look up the list view, so it is null until that call.
	 */
	private static Activity vAppContext = null;

	//Tally Specific Variables and Objects
	private static String PSINAMEPArent = "ITEMELIST";
	private static String PSINAME = "SINAME";
	private static String PSIRATE = "SIRATE";
	private static String PSTATUS = "STATUS";
	private static String ISCOMPANYCONNECTED = "ISCOMPANYCONNECTED";
	/**
	 * Recreated for every record that GetallStockItemName reads.
	 */
	private static ListAdapter Ladapter;
    private static ListView Lview;

	static Activity getApplicationContext() {
		return vAppContext;
	}

	/**
	 * Returns null for null input, "" when no SINAME element exists or the text did not parse, and
	 * otherwise the full text content of the first SINAME in document order; for example,
	 * <A><SINAME>Bolt</SINAME></A> gives "Bolt".
	 */
	public static String GetStockItemName(String pXMLString) {
		String StockItemName = null;

		if (pXMLString == null)			
			return StockItemName;           

		Document xmlDOMDoc = vCreateDom(pXMLString);

		StockItemName = "";
		Node server_Itemname_node = xmlDOMDoc.getElementsByTagName(PSINAME).item(0);

		if (server_Itemname_node != null) {
			StockItemName = server_Itemname_node.getTextContent();
		}
		return StockItemName;
	}
	
	/**
	 * Same lookup as GetStockItemName, applied to the first STATUS element.
	 */
	public static String GetStatus(String pXMLString) {
		String Status = null;

		if (pXMLString == null)			
               return Status;           

		Document xmlDOMDoc = vCreateDom(pXMLString);
		Status = "";
		Node server_Status_node = xmlDOMDoc.getElementsByTagName(PSTATUS).item(0);
		if (server_Status_node != null) {
			Status = server_Status_node.getTextContent();
		}
		return Status;
	}


	static void setApplicationContext(Activity pAppContext) {
		vAppContext = pAppContext;
	}


	/**
	 * Same lookup for the first ISCOMPANYCONNECTED element; the caller gets its raw text, with no
	 * conversion to a boolean.
	 */
	public static String GetiscompanyConnected(String pXMLString){

		String GetconnectionStatus = null;

		if (pXMLString == null)	
			return GetconnectionStatus;         

		Document xmlDOMDoc = vCreateDom(pXMLString);
		GetconnectionStatus = "";
		Node  server_Company_node = xmlDOMDoc.getElementsByTagName(ISCOMPANYCONNECTED).item(0);
		if ( server_Company_node != null) {
			GetconnectionStatus = server_Company_node.getTextContent();
		}
		return GetconnectionStatus;

	}

	/**
	 * Walks each ITEMELIST element in document order, shows a toast with its whole text and
	 * appends a map of its first SINAME and SIRATE values. Returns the text of the last record, or
	 * null when there are none.
	 */
	public String GetallStockItemName(String pXMLString){

		String SItem = null;

		if (pXMLString == null)			
			return SItem;           

		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
	
		Document xmlDOMDoc = vCreateDom(pXMLString);

		NodeList server_Itemname_node = xmlDOMDoc.getElementsByTagName(PSINAMEPArent);

		for (int i =0;  i<server_Itemname_node.getLength(); i++)
		{

			Node Curitem = server_Itemname_node.item(i);
			SItem = Curitem.getTextContent();
			Utilities.showToast("Item : "+ SItem);


			HashMap<String, String> map = new HashMap<String, String>();
			Element e = (Element)server_Itemname_node.item(i);

			map.put(PSINAME,  getValue(e, PSINAME));
			map.put(PSIRATE,  getValue(e, PSIRATE));

			menuItems.add(map);

			// The adapter is rebuilt over the growing list on each pass, so the one left bound
			// after the loop covers every record; only SINAME is bound to a row, and SIRATE stays
			// in the map.
			Ladapter= new SimpleAdapter(getApplicationContext(),menuItems,	
					R.layout.activity_dav_mode,
					new String[] { PSINAME }, 
					new int[] {	R.id.tVsiname });

			// The stored activity's current layout must contain FSListView, because setAdapter is
			// called on whatever findViewById returns.
			Lview = (ListView) getApplicationContext().findViewById(R.id.FSListView);
			Lview.setAdapter(Ladapter);
			Lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				public void onItemClick(
						AdapterView<?> parent, View view, int position,
						long id) {

					// The name is read back from the tapped row's text view rather than from
					// menuItems.
					String SIname = ((TextView) view.findViewById(R.id.tVsiname)).getText().toString();
					Utilities.showToast("From Adapter"+SIname);

				}
			});


		}
		return SItem;

	}	

	
	/**
	 * Returns an empty document when the text does not parse, such as "connection_error"; the
	 * error is logged.
	 */
	public static Document vCreateDom(String xml) {
		// Stays null only when no DocumentBuilder can be created; after that point a parse failure
		// leaves the empty document made below.
		Document doc = null;
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// external entities are not resolved; ignored where the parser lacks these features
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			Log.d("Android Tally APP", "Parser features not supported : " + e.getMessage());
		}
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            doc = db.newDocument();
            InputSource is = new InputSource();
            is.setCharacterStream(new StringReader(xml));
            doc = db.parse(is);

        } catch (ParserConfigurationException e) {
            Log.d("Android Tally APP",
                    "Error in parsing xml document : " + e.getMessage());
        } catch (SAXException e) {
            Log.d("Android Tally APP",
                    "Error in parsing xml document : " + e.getMessage());
        } catch (IOException e) {
            Log.d("Android Tally APP",
                    "Error in parsing xml document : " + e.getMessage());
        }
        return doc;
	}
    
    /**
     * Searches all descendants of item, not only direct children; when none has the tag, item(0)
     * is null and getElementValue returns "".
     */
    public static String getValue(Element item, String str) {		
        NodeList n = item.getElementsByTagName(str);		
        return getElementValue(n.item(0));
    }
 
    /**
     * Returns the value of the first direct child that is a text node; for example,
     * <SIRATE>12.50</SIRATE> gives "12.50", while a null node, an empty element or one holding
     * only child elements gives "".
     */
    public static String getElementValue( Node elem ) {
        Node child;
        if( elem != null){
            if (elem.hasChildNodes()){
                for( child = elem.getFirstChild(); child != null; child = child.getNextSibling() ){
                    if( child.getNodeType() == Node.TEXT_NODE  ){
                        return child.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

}
