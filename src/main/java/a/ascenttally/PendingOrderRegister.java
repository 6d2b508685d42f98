/*
 * Loads a party's pending orders from the Tally server and lists them. onCreate registers this
 * activity with Utilities and OrderRegisterAdapter, reads the party ledger name and the saved
 * connection URL, and starts the request. The request goes out through CreateSOinTally, whose
 * onPostExecute parses the reply, turns each REPEATDATA element into a map and binds the maps to
 * the list view. The progress dialog is closed when the rows are set or when the activity is
 * destroyed.
 */
package a.ascenttally;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class PendingOrderRegister extends Activity {

	private static Button SelectedListDisplay;
	private static HashMapListAdapter HaLadapter;
	private OrderRegisterAdapter aLadapter;
	private static ListAdapter ScatLadapter;
	private ListView FLview , ScatLview;
	public ProgressDialog mProgress;
	private static SimpleDateFormat CurrentDateFormat = null;
	private static AlertDialog UAD;
	public static String Seconn;
	private static String LedEntries;
	private static StringBuilder FinalStringBuilder;
	private static String formattedDate = null;
	/**
	 * Rows from the latest reply, one map per REPEATDATA holding any of DATE, VTYPE,
	 * STOCKITEMNAME, QUANTITY and AMOUNT. Being static, it outlives this activity instance and is
	 * replaced on each load.
	 */
	public static ArrayList<HashMap<String, String>> FetchedDataofTally = null;
	public ArrayList<HashMap<String, String>> AddedDataofTally = new ArrayList<HashMap<String, String>>();
	public String SelectedItem,SelectedItemRate,PartyLedgerName;
	private static String VchHeader;
	private static String VchFooter;
	private static Long VchTotalAmt;
	private static Activity vAppContext = null;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pending_order_register);

		Utilities.setApplicationContext(this);
		OrderRegisterAdapter.setApplicationContext(this);
		CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		// Produces a two-digit day, a short English month name, and a four-digit year. This string
		// is sent as SVTODATE.
		formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
		// Supplied by Utilities and sent, escaped, as SVLEDGERNAME.
		PartyLedgerName = Utilities.getPartyLedgerName();

		//Setting Date in Textview
		TextView OrderDate = (TextView) findViewById(R.id.TVDate);
		OrderDate.setText(formattedDate);

		//Getting saved connection url from preference.
		SharedPreferences CurSettings = getSharedPreferences(
				"ConnSettings", Activity.MODE_PRIVATE);
		// When no URL has been saved, the literal "Set Connection" is passed on as the URL.
		Seconn = CurSettings.getString("ConnUrl", "Set Connection");

		SendGetRespDataofPendingOrders(Seconn,PartyLedgerName);

		// The dialog is created only after the request has been started; SetDatainListRows
		// dismisses it, so it has to exist before the reply handler runs.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
		mProgress.show();


	}

	//Code to set current application context (activity)
	static void setApplicationContext(Activity pAppContext) {
		vAppContext = pAppContext;
	}	

	// A dialog left showing when the screen goes, e.g. on rotation, is closed with it
	@Override
	protected void onDestroy() {
		mProgress.dismiss();
		super.onDestroy();
	}

	// Escapes XML special characters so a value cannot alter the request structure
	private static String escapeXml(String value) {
		if (value == null)
			return null;
		// The ampersand is replaced first, because replacing it last would turn the ampersand of
		// an already produced &lt; into &amp;lt;. Quotes stay as they are, which is enough here
		// because the value is placed in element text, not in an attribute.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/**
	 * Builds a Tally EXPORT request for the party's pending orders up to today's date and hands it
	 * with the URL to CreateSOinTally. The reply is handled in onPostExecute, so the returned
	 * string is always "".
	 */
	private String SendGetRespDataofPendingOrders(String Url,String Party){

		String xml = "";
		String PendingOrdersDataRequestXML = "<ENVELOPE>"
				+ "<HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST>"
				+ "<TYPE>DATA</TYPE><ID>NPB APP LEDGER PENDING ORDERS</ID></HEADER>"
				+ "<BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT><SVLEDGERNAME>"
				+ escapeXml(Party)
				+"</SVLEDGERNAME><SVTODATE>"
				+formattedDate+"</SVTODATE>"
				+ "</STATICVARIABLES></DESC></BODY></ENVELOPE>";

		new CreateSOinTally() {
			@Override
			public void onPostExecute(String result) {
				NodeList DataNode;
				Document xmlDomDoc = ParseTallyData.vCreateDom(result);
				// Only REPEATDATA elements are read; a reply that does not parse gives an empty
				// node list and so an empty list view.
				DataNode = xmlDomDoc.getElementsByTagName("REPEATDATA");
				SetDatainListRows(DataNode);
			}
		}.execute(PendingOrdersDataRequestXML,Url);
		return xml;
	}

	/**
	 * Each REPEATDATA becomes one map keyed by the five field names, matched case-insensitively
	 * among its direct children. Other children are ignored, and a repeated tag overwrites the
	 * earlier value. A record with none of the five fields is dropped; for example,
	 * <REPEATDATA><X>1</X></REPEATDATA> adds no row.
	 */
	private void SetDatainListRows(NodeList DataNode) {
		ArrayList<HashMap<String, String>> HAItemDetails = new ArrayList<HashMap<String, String>>();
		for (int j = 0; j < DataNode.getLength(); j++) {
			Node CurItem = DataNode.item(j);
			NodeList ItemObjects = CurItem.getChildNodes();
			HashMap<String, String> ItemNodeDetails = new HashMap<String, String>();
			for (int k = 0; k < ItemObjects.getLength(); k++) {
				Node IDetailesCurItem = ItemObjects.item(k);
				if (IDetailesCurItem.getNodeName().equalsIgnoreCase("DATE")) {
					ItemNodeDetails.put("DATE", IDetailesCurItem.getTextContent());
				}
				if (IDetailesCurItem.getNodeName().equalsIgnoreCase("VTYPE")) {
					ItemNodeDetails.put("VTYPE", IDetailesCurItem.getTextContent());
				}
				if (IDetailesCurItem.getNodeName().equalsIgnoreCase("STOCKITEMNAME")) {
					ItemNodeDetails.put("STOCKITEMNAME", IDetailesCurItem.getTextContent());
				}

				if (IDetailesCurItem.getNodeName().equalsIgnoreCase("QUANTITY")) {
					ItemNodeDetails.put("QUANTITY", IDetailesCurItem.getTextContent());
				}
				
				if (IDetailesCurItem.getNodeName().equalsIgnoreCase("AMOUNT")) {
					ItemNodeDetails.put("AMOUNT", IDetailesCurItem.getTextContent());
				}
			}
			if (ItemNodeDetails != null && !ItemNodeDetails.isEmpty())
				HAItemDetails.add(ItemNodeDetails);
		}
		
		FetchedDataofTally = HAItemDetails;
		Utilities.showToast("Data Loaded....");
		mProgress.dismiss();
		
		//Setting Data into ListAdapter for show to Android ListView
		aLadapter = new OrderRegisterAdapter(PendingOrderRegister.this, R.layout.vch_product_list,FetchedDataofTally);
		FLview = (ListView) findViewById(R.id.FSListView);
		FLview.setAdapter(aLadapter);							// setting adapter for viewing listview
		FLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}
	
}
