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

//The ReturnRegister Class is used to display Return Data of the party ledger fetched from Tally
public class ReturnRegister extends Activity {

	//Global Variable Area
    private static Activity vAppContext = null;
    private static HashMapListAdapter HaLadapter;
    private OrderRegisterAdapter aLadapter;
    public  static String Seconn;
    private static ListAdapter ScatLadapter;
    private ListView FLview;
	private static Button SelectedListDisplay;
	private static AlertDialog UAD;
	private static Long VchTotalAmt;
	public String PartyLedgerName;
	public String SelectedItem;
	public String SelectedItemRate;
	public ArrayList<HashMap<String, String>> AddedDataofTally = new ArrayList<HashMap<String, String>>();
	public static ArrayList<HashMap<String, String>> FetchedDataofTally = null;
	public ProgressDialog mProgress;

	private static StringBuilder FinalStringBuilder;
	private static String VchFooter;
	private static String VchHeader;
	private static String LedEntries;
    private static ListView ScatLview;

	private static SimpleDateFormat CurrentDateFormat = null;
    private static String formattedDate = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_register);
		Utilities.setApplicationContext(this);
		OrderRegisterAdapter.setApplicationContext(this);
		// The pattern gives a two-digit day, a short English month name and a four-digit year.
		// formattedDate is static and must be set before SendGetRespDataofReturns reads it
		// for SVTODATE.
		CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		formattedDate = CurrentDateFormat.format(new Date());
		PartyLedgerName = Utilities.getPartyLedgerName();
		TextView OrderDate = (TextView)findViewById(R.id.TVDate);
		OrderDate.setText(formattedDate);
		// get Property of Connection URL saved in sharepreference
		SharedPreferences Ussettings = getSharedPreferences("ConnSettings", MODE_PRIVATE);
		// Without a saved URL the literal text "Set Connection" is passed on as the URL.
		Seconn = Ussettings.getString("ConnUrl", "Set Connection");
        SendGetRespDataofReturns(Seconn, PartyLedgerName);

		// SetDatainListRows dismisses mProgress, so it must be assigned before the response
		// handler runs.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
		mProgress.show();
    }
    static void setApplicationContext(Activity pAppContext) {
    	vAppContext = pAppContext;
    }

	// A dialog left showing when the screen goes, e.g. on rotation, is closed with it
	@Override
	protected void onDestroy() {
		mProgress.dismiss();
		super.onDestroy();
	}

	// Escapes XML special characters so a value can be placed inside a request element
	private static String escapeXml(String value) {
		if (value == null) {
			return null;
		}
		// & is replaced first so the ampersands added by the later replacements are not escaped
		// again; "a<b" becomes "a&lt;b", not "a&amp;lt;b". A null value stays null, and string
		// concatenation then writes the text "null" into the request.
		return value.replace("&", "&amp;")
				.replace("<", "&lt;")
				.replace(">", "&gt;")
				.replace("\"", "&quot;")
				.replace("'", "&apos;");
	}

	private String SendGetRespDataofReturns(String Url,String Party) {
		String ReturnsDataRequestXML = "<ENVELOPE>"
				+ "<HEADER>"
				+ "<VERSION>1</VERSION>"
				+ "<TALLYREQUEST>EXPORT</TALLYREQUEST>"
				+ "<TYPE>DATA</TYPE>"
				+ "<ID>NPB APP LEDGER RETURNS</ID>"
		 		+ "</HEADER>"
		 		+ "<BODY>"
		 		+ "<DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>"
		 		+ "<SVLEDGERNAME>"+escapeXml(Party)+"</SVLEDGERNAME>"
		 		+ "<SVTODATE>"+formattedDate+"</SVTODATE>"
                + "</STATICVARIABLES></DESC>"
		 		+ "</BODY>"
				+ "</ENVELOPE>";
		// call AsyncTask to perform network operation on separate thread
		new CreateSOinTally() {
			@Override
            public void onPostExecute(String ResponseResult) {
            	//Parse Return Register Data
            	Document DataNodeDOM = ParseTallyData.vCreateDom(ResponseResult);
	            NodeList DataNode = DataNodeDOM.getElementsByTagName("REPEATDATA");
	            //Now set the Data in the List View
	            SetDatainListRows(DataNode);
            }
       }.execute(ReturnsDataRequestXML,Url);
		
		// Always returns an empty string; the fetched rows arrive through onPostExecute.
		return "";
	}
	private void SetDatainListRows(NodeList DataNode) {
		//XML DATA Parsing counter
		ArrayList<HashMap<String, String>> HAItemDetails = new ArrayList<HashMap<String, String>>();
		for (int j = 0; j < DataNode.getLength(); j++) {
		    Node CurItem = DataNode.item(j);
		    //Get Child Items in ne Node
		    NodeList ItemObjects = CurItem.getChildNodes();
		    HashMap<String, String> ItemNodeDetails = new HashMap<String, String>();
		    // Only DATE, VTYPE, STOCKITEMNAME, QUANTITY and AMOUNT children are kept, matched
		    // ignoring case. A repeated child overwrites the earlier one, and a record with none
		    // of them is left out.
		    for (int k = 0; k < ItemObjects.getLength(); k++){
		    	Node IDetailesCurItem = ItemObjects.item(k);
		    	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("DATE")){
		    		ItemNodeDetails.put("DATE", IDetailesCurItem.getTextContent());
		    	}
		    	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("VTYPE")){
		    		ItemNodeDetails.put("VTYPE", IDetailesCurItem.getTextContent());
		    	}
		    	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("STOCKITEMNAME")){
		    		ItemNodeDetails.put("STOCKITEMNAME", IDetailesCurItem.getTextContent());
		    	}
		    	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("QUANTITY")){
		    		ItemNodeDetails.put("QUANTITY", IDetailesCurItem.getTextContent());
		    	}
		    	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("AMOUNT")){
		    		ItemNodeDetails.put("AMOUNT", IDetailesCurItem.getTextContent());
		    	}

	    	}
		    if(ItemNodeDetails != null && !ItemNodeDetails.isEmpty()){
			    HAItemDetails.add(ItemNodeDetails);
		    }
	     }	
		// Each load replaces the shared static list; an empty response gives an empty list view.
		FetchedDataofTally = HAItemDetails;
		Utilities.showToast("Data Loaded....");
		mProgress.dismiss();
		//After completing HashMap Array, set the Data in List View by Adapter
		 aLadapter = new OrderRegisterAdapter(this, R.layout.vch_product_list, FetchedDataofTally);
		 FLview = (ListView)findViewById(R.id.FSListView);
		FLview.setAdapter(aLadapter);
		FLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		
	}
	
}
