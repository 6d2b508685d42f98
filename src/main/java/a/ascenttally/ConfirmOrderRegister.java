/*
 * Fetches one party's confirmed orders from Tally and lists them. onCreate reads the server URL
 * stored under "ConnUrl" in the "ConnSettings" preferences and posts an XML export request through
 * a CreateSOinTally background task. The request names the party ledger taken from Utilities and
 * today's date. When the reply arrives, onPostExecute parses it on the UI thread. Each REPEATDATA
 * element's DATE, VTYPE, STOCKITEMNAME, QUANTITY and AMOUNT children become one map, and the maps
 * are shown through an OrderRegisterAdapter. A progress dialog stays up from the request until the
 * rows are set, and the rows are also published in the static FetchedDataofTally.
 */
package a.ascenttally;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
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

public class ConfirmOrderRegister extends Activity {
    public String SelectedItem, SelectedItemRate, PartyLedgerName;
    private static SimpleDateFormat CurrentDateFormat = null;
    private static String formattedDate = null;
    private static ListAdapter ScatLadapter;
    private static ListView ScatLview;
    private OrderRegisterAdapter aLadapter;
    /**
     * Static and shared by every instance of this screen. It is null until the first reply is
     * parsed, then replaced whole on each load.
     */
    public static ArrayList<HashMap<String,String>> FetchedDataofTally=null;
    public ArrayList<HashMap<String, String>> AddedDataofTally = new ArrayList<HashMap<String, String>>();
    private static HashMapListAdapter HaLadapter;
    private static AlertDialog UAD;
    private static StringBuilder FinalStringBuilder;
    private ListView FLview;
    private static String VchHeader;
    private static String LedEntries;
    private static String VchFooter;
    private static Long VchTotalAmt;
    private static Activity vAppContext = null;
    public static String Seconn;
    public ProgressDialog mProgress;
    private static Button SelectedListDisplay;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_order_register);
        Utilities.setApplicationContext(this);
        OrderRegisterAdapter.setApplicationContext(this);
        CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        // The month name is in English. The same string is shown on screen and sent to Tally as
        // SVTODATE.
        formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        // Read once per creation, so a party changed elsewhere takes effect only when this screen
        // is opened again.
        PartyLedgerName = Utilities.getPartyLedgerName();
        TextView OrderDate = (TextView)findViewById(R.id.TVDate);
        OrderDate.setText(formattedDate);

        SharedPreferences SfSettings = getSharedPreferences("ConnSettings", MODE_PRIVATE);
        // With no saved URL the default "Set Connection" is not a URL. new URL then throws
        // MalformedURLException, an IOException, so the task's result becomes "connection_error".
        Seconn = SfSettings.getString("ConnUrl", "Set Connection");
        // The request starts before mProgress exists. This still works because onPostExecute is
        // posted to the main thread and so runs only after onCreate has returned and mProgress is
        // set.
        SendGetRespDataofConfirmOrders(Seconn,PartyLedgerName);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
        mProgress.show();

    }

    /**
     * Keeps the given activity in the static vAppContext, shared by all instances, until another
     * call replaces it.
     */
    static void setApplicationContext(Activity pAppContext) {
        vAppContext = pAppContext;
    }

    // A dialog left showing when the screen goes, e.g. on rotation, is closed with it
    @Override
    protected void onDestroy() {
        mProgress.dismiss();
        super.onDestroy();
    }


    /**
     * Builds a Tally export request for the party, escaped for XML, and date. The returned string
     * is always empty; the reply arrives through onPostExecute.
     */
    private String SendGetRespDataofConfirmOrders(String Url,String Party) {

        String xml="";
        // The ID names the Tally report to export, and the STATICVARIABLES pass the ledger and end
        // date to it. For example, a party "A & B" is sent as "A &amp; B".
        String ConfirmOrdersDataRequestXML =
                "<ENVELOPE>"+
                        "<HEADER>"+
                        "<VERSION>1</VERSION>"+
                        "<TALLYREQUEST>EXPORT</TALLYREQUEST>"+
                        "<TYPE>DATA</TYPE>"+
                        "<ID>NPB APP LEDGER CONFIRM ORDERS</ID>"+
                        "</HEADER>"+
                        "<BODY>"+
                        "<DESC>"+
                        "<STATICVARIABLES>"+
                        "<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>"+
                        "<SVLEDGERNAME>"+ TextUtils.htmlEncode(Party) +"</SVLEDGERNAME>"+
                        "<SVTODATE>" +formattedDate+"</SVTODATE>"+
                        "</STATICVARIABLES>"+
                        "</DESC>"+
                        "</BODY>"+
                        "</ENVELOPE>";
        //Make a connection and send Request to Tally
        new CreateSOinTally() {

            @Override
            public void onPostExecute(String result) {
                // Runs on the UI thread, so SetDatainListRows may touch views and the dialog
                // directly.
                Document vRootDom = ParseTallyData.vCreateDom(result);
                // Finds REPEATDATA elements at any depth, in document order; each one becomes at
                // most one row.
                NodeList DataNode = vRootDom.getElementsByTagName("REPEATDATA");
                SetDatainListRows(DataNode);
            }
        }.execute(ConfirmOrdersDataRequestXML,Url);

        return xml;
    }

    /**
     * Turns each REPEATDATA node into a map keyed by upper-case child name, then replaces the list
     * data and the adapter in one pass.
     */
    private void SetDatainListRows(NodeList pDataNode) {
        ArrayList<HashMap<String,String>> HAItemDetails = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> ItemNodeDetails;
        for(int j=0;j<pDataNode.getLength();j++){
            Node CurItem = pDataNode.item(j);
            NodeList ItemObjects = CurItem.getChildNodes();
            ItemNodeDetails = new HashMap<String,String>();
            // Children with other names, including whitespace text nodes, are ignored. If a name
            // appears twice, the later value overwrites the earlier one.
            for(int k = 0; k<ItemObjects.getLength(); k++){
                Node IDetailesCurItem = ItemObjects.item(k);
                // The match ignores case, so a child named "date" is stored under "DATE".
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("DATE")){
                    ItemNodeDetails.put("DATE",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("VTYPE")){
                    ItemNodeDetails.put("VTYPE",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("STOCKITEMNAME")){
                    ItemNodeDetails.put("STOCKITEMNAME",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("QUANTITY")){
                    ItemNodeDetails.put("QUANTITY",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("AMOUNT")){
                    ItemNodeDetails.put("AMOUNT",IDetailesCurItem.getTextContent());
                }

            }
            // A REPEATDATA with none of the five children adds no row, so the list can be shorter
            // than pDataNode.
            if(ItemNodeDetails!=null && !ItemNodeDetails.isEmpty()){
                HAItemDetails.add(ItemNodeDetails);
            }
        }
        FetchedDataofTally = HAItemDetails;
        Utilities.showToast("Data Loaded....");
        // The dialog closes only after parsing, so the user cannot act on a half-built list.
        mProgress.dismiss();
        // The adapter gets the same list object that FetchedDataofTally refers to.
        aLadapter = new OrderRegisterAdapter(this, R.layout.vch_product_list, FetchedDataofTally);
        FLview = (ListView) findViewById(R.id.FSListView);
        FLview.setAdapter(aLadapter);
        // Lets several rows be checked at once.
        FLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


    }


}
