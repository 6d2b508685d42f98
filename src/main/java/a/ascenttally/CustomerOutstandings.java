/*
 * Fetches one party's outstanding bills from Tally and lists them. onCreate reads the URL saved
 * under "ConnUrl" and sends an export request for the party from Utilities and today's date
 * through a CreateSOinTally task. onPostExecute then parses the reply on the UI thread and calls
 * SetDatainListRows. That method turns each REPEATDATA element's DATE, BILLNAME, OPENINGBALANCE,
 * CLOSINGBALANCE and DUEON children into a map. The rows go to an OSRegisterAdapter and to the
 * static FetchedDataofTally, and the progress dialog closes.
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

public class CustomerOutstandings extends Activity {
    public String SelectedItem, SelectedItemRate, PartyLedgerName;
    private static SimpleDateFormat CurrentDateFormat = null;
    private static String formattedDate = null;
    private static ListAdapter ScatLadapter;
    private static ListView ScatLview;
    private OSRegisterAdapter aLadapter;
    /**
     * Static, so it outlives this activity and is shared by every instance. It is null until a
     * reply is parsed.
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
        setContentView(R.layout.activity_customer_outstandings);
        Utilities.setApplicationContext(this);
        OSRegisterAdapter.setApplicationContext(this);
        CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        // A two-digit day, an English three-letter month and a four-digit year. It is shown in
        // TVDate and sent as SVTODATE.
        formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        PartyLedgerName = Utilities.getPartyLedgerName();
        TextView OrderDate = (TextView)findViewById(R.id.TVDate);
        OrderDate.setText(formattedDate);
        SharedPreferences SfSettings = getSharedPreferences("ConnSettings", MODE_PRIVATE);
        // If nothing is saved, "Set Connection" is used as the URL. The task then fails to parse
        // it and reports "connection_error".
        Seconn = SfSettings.getString("ConnUrl", "Set Connection");
        // The dialog below is created after the request starts. That is fine because the reply
        // handler cannot run on the main thread until onCreate returns.
        SendGetRespDataofOutstandings(Seconn,PartyLedgerName);
        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
        mProgress.show();
        }

    /**
     * Stores the activity in the static vAppContext, shared across instances.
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
     * Sends the outstandings export request for the given party. The returned string is always
     * empty; the rows arrive later through onPostExecute.
     */
    private String SendGetRespDataofOutstandings(String Url,String Party) {

        String xml="";
        // The party name goes through htmlEncode, so a name such as "A & B" is sent as "A &amp; B"
        // and the envelope stays valid XML.
        String OutstandingsDataRequestXML =
                "<ENVELOPE>"+
                        "<HEADER>"+
                        "<VERSION>1</VERSION>"+
                        "<TALLYREQUEST>EXPORT</TALLYREQUEST>"+
                        "<TYPE>DATA</TYPE>"+
                        "<ID>NPB APP LEDGER OS</ID>"+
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
                // Called on the UI thread once doInBackground has returned, with either the reply
                // text or "connection_error".
                Document vRootDom = ParseTallyData.vCreateDom(result);
                NodeList DataNode = vRootDom.getElementsByTagName("REPEATDATA");
                SetDatainListRows(DataNode);
            }
        }.execute(OutstandingsDataRequestXML,Url);

        return xml;
    }

    /**
     * Builds one map per REPEATDATA node from five known children, then installs the result as the
     * list's data.
     */
    private void SetDatainListRows(NodeList pDataNode) {
        ArrayList<HashMap<String,String>> HAItemDetails = new ArrayList<HashMap<String,String>>();
        HashMap<String,String> ItemNodeDetails;
        for(int j=0;j<pDataNode.getLength();j++){
            Node CurItem = pDataNode.item(j);
            NodeList ItemObjects = CurItem.getChildNodes();
            ItemNodeDetails = new HashMap<String,String>();
            // Only the five named children are kept; other nodes, whitespace text included, are
            // skipped. A repeated name keeps its last value.
            for(int k = 0; k<ItemObjects.getLength(); k++){
                Node IDetailesCurItem = ItemObjects.item(k);
                // Names are matched without regard to case, but keys are always stored in upper
                // case.
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("DATE")){
                    ItemNodeDetails.put("DATE",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("BILLNAME")){
                    ItemNodeDetails.put("BILLNAME",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("OPENINGBALANCE")){
                    ItemNodeDetails.put("OPENINGBALANCE",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("CLOSINGBALANCE")){
                    ItemNodeDetails.put("CLOSINGBALANCE",IDetailesCurItem.getTextContent());
                }
                if(IDetailesCurItem.getNodeName().equalsIgnoreCase("DUEON")){
                    ItemNodeDetails.put("DUEON",IDetailesCurItem.getTextContent());
                }

            }
            // Nodes with none of the five children yield no row, so the row count can be below
            // pDataNode's length.
            if(ItemNodeDetails!=null && !ItemNodeDetails.isEmpty()){
                HAItemDetails.add(ItemNodeDetails);
            }
        }
        // Replaces the shared static list instead of adding to it, so an earlier load's rows are
        // dropped.
        FetchedDataofTally = HAItemDetails;
        Utilities.showToast("Data Loaded....");
        mProgress.dismiss();
         // Each row is drawn with the ledger_os_list layout from the maps in FetchedDataofTally.
         aLadapter = new OSRegisterAdapter(this,R.layout.ledger_os_list, FetchedDataofTally);
         FLview = (ListView) findViewById(R.id.FSListView);
         FLview.setAdapter(aLadapter);
         // More than one row can be checked at a time.
         FLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);


    }


}
