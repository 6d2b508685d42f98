/*
 * Lets the user build a sales order and post it as an XML voucher to the server whose URL is saved
 * under ConnUrl in the ConnSettings preferences. onCreate sends an export request, and the reply
 * fills StockCategoryList and FetchedDataofTally. Until that reply arrives, a progress dialog
 * shows and GetDataDialog refuses to open. Each product row the user saves goes into
 * AddedDataofTally, which the list view, the edit and remove dialogs and SetTotalsList all read
 * and change in place; SetTotalsList also keeps VchTotalAmt current. The send button turns the
 * rows into one voucher of header, party ledger entry, one inventory entry per row and footer, and
 * posts it. A reply status of "1" closes the screen.
 */
package a.ascenttally;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class InsertData extends Activity {

    private static AlertDialog UAD;
    private static SimpleDateFormat CurrentDateFormat = null;
    private static String formattedDate = null;
    /**
     * Every item parsed from the export reply, as maps keyed STOCKITEMNAME, RATE, CATEGORY,
     * QUANTITY, WEIGHT and REMARKS; a key is present only if the reply had the matching child
     * element. It stays null until the reply is handled, and being static it is shared across
     * instances of the screen.
     */
    public static ArrayList<HashMap<String,String>> FetchedDataofTally = null;
    /**
     * Category names in reply order. GetDataDialog treats null as still loading and won't open the
     * product dialog.
     */
    public static ArrayList StockCategoryList = null;
    public static ArrayList StockItemList = null;
    /**
     * URL read in onCreate and used both for the export request and for posting the finished
     * voucher.
     */
    public static String Seconn;
    public ProgressDialog mProgress;

    private static ListView FLview;
    private static StringBuilder FinalStringBuilder;

    private  Spinner CatgorySpinner;
    public  Spinner SISpinner;
    /**
     * Set by the item spinner. Null means no item is picked, and the Save handler in GetDataDialog
     * then refuses to add a row.
     */
    public  String SelectedItem;
    public  String SelectedItemRate;
    /**
     * Rows the user has saved, each holding STOCKITEMNAME, RATE, QUANTITY, WEIGHT and REMARKS. A
     * row's position here equals its position in FLview, so the tap, long press, edit and remove
     * handlers index this list directly with the view position.
     */
    public ArrayList<HashMap<String,String>> AddedDataofTally = new ArrayList<>() ;

    private static FinalUserListAdapter aLadapter;
    private static HashMapListAdapter HaLadapter;
    private static ListAdapter ScatLadapter;


    private static ListView ScatLview;

    /**
     * Sum of QUANTITY x RATE over AddedDataofTally as last computed by SetTotalsList. It becomes
     * the negated party ledger amount in the voucher.
     */
    private static BigDecimal VchTotalAmt;
    private static Button SelectedListDisplay;
    private static String VchHeader;
    private static String LedEntries;
    private static String VchFooter;
    private static Activity vAppContext = null;

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insert_data);
        Utilities.setApplicationContext(this);
        HashMapListAdapter.setApplicationContext(this);
        FinalUserListAdapter.setApplicationContext(this);
        CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
        // Uses the English locale so the month abbreviation is English whatever the device
        // language. This string is the voucher DATE and each row's ORDERDUEDATE, and it is also
        // shown on screen.
        formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        TextView OrderDate = (TextView) findViewById(R.id.TVDate);
        OrderDate.setText(formattedDate);

        SharedPreferences preferencess = getSharedPreferences("ConnSettings",MODE_PRIVATE);
        // When no URL has been saved, the text "Set Connection" is returned and is then used as
        // the URL for both requests.
        Seconn = preferencess.getString("ConnUrl","Set Connection");

        // The request is sent before mProgress is created and shown; the reply handler in
        // SetDatainListCatItems is what dismisses it.
        SendGetRespDataofCategorySI(Seconn);
        mProgress =  new ProgressDialog(this);
        mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
        mProgress.show();


        Button Addproduct = (Button) findViewById(R.id.AddProduct);
        Addproduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetDataDialog();
            }
        });

        SelectedListDisplay = (Button) findViewById(R.id.SendOrder);
        SelectedListDisplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows exist only after a save, and every save runs SetTotalsList, so VchTotalAmt
                // is set whenever this list is non-empty.
                int Nodata = AddedDataofTally.size();
                if (Nodata == 0) {
                    Utilities.showToast("No Data Entered");
                } else {
                    GetandPostSotoTally(AddedDataofTally, VchTotalAmt);
                }


            } //end of onclick
        });//end of on listener

    }/// end O oncreate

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
     * Builds an export envelope that asks for the report named in ID and hands it with Url to
     * CreateSOinTally. Its onPostExecute parses the reply and passes the SICATNAME nodes
     * (categories) and the ITEMS nodes (one per item) to SetDatainListCatItems. The method returns
     * the empty xml string at once; the data only reaches the screen through that callback.
     */
    private String SendGetRespDataofCategorySI(String Url) {
        String xml = "";


        String STOCKiTEMDataRequestXML = "<ENVELOPE>" +
                "<HEADER>" +
                "<VERSION>1</VERSION>" +
                "<TALLYREQUEST>EXPORT</TALLYREQUEST>" +
                "<TYPE>DATA</TYPE>" +
                "<ID>Lincked CatSI Report</ID>" +
                "</HEADER>" +
                "<BODY>" +
                "<DESC>" +
                "<STATICVARIABLES>" +
                "<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>" +
                "</STATICVARIABLES>" +
                "</DESC>" +
                "</BODY>" +
                "</ENVELOPE>";


        new CreateSOinTally() {
            public void onPostExecute(String result) {
                Document xmlDOMDoc = ParseTallyData.vCreateDom(result);
                NodeList Cat_node = xmlDOMDoc.getElementsByTagName("SICATNAME");
                NodeList Item_node = xmlDOMDoc.getElementsByTagName("ITEMS");
                SetDatainListCatItems(Cat_node, Item_node);
            }
        }.execute(STOCKiTEMDataRequestXML, Url);

        return xml;
    }

    /**
     * Takes the text of each SICATNAME node as a category. For each ITEMS node, it maps the child
     * elements SINAME, SIRATE, SICATEGORY, SIQUANTITY, SIWEIGHT and SIREMARKS, matched ignoring
     * case, to the keys STOCKITEMNAME, RATE, CATEGORY, QUANTITY, WEIGHT and REMARKS. Other
     * children, such as whitespace text nodes between elements, match none of the names and are
     * skipped.
     */
    private void SetDatainListCatItems(NodeList Cat, NodeList SI) {
        ArrayList CatmenuItems = new ArrayList();
        ArrayList<HashMap<String, String>> HAItemDetails = new ArrayList<HashMap<String, String>>();


        for (int i = 0; i < Cat.getLength(); i++) {
            Node CCurItem = Cat.item(i);
            String CSitem = CCurItem.getTextContent();
            CatmenuItems.add(CSitem);
        }

        for (int j = 0; j < SI.getLength(); j++) {
            Node CurItem = SI.item(j);
            NodeList ItemObjects = CurItem.getChildNodes();
            HashMap<String, String> ItemNodeDetails = new HashMap<>();

            // If a child name repeats within one ITEMS node, the later value overwrites the
            // earlier one under the same key.
            for (int k = 0; k < ItemObjects.getLength(); k++) {
                Node IDetailesCurItem = ItemObjects.item(k);

                if (IDetailesCurItem.getNodeName().equalsIgnoreCase("SINAME")) {
                    ItemNodeDetails.put("STOCKITEMNAME", IDetailesCurItem.getTextContent());
                }
                if (IDetailesCurItem.getNodeName().equalsIgnoreCase("SIRATE")) {
                    ItemNodeDetails.put("RATE", IDetailesCurItem.getTextContent());
                }
                if (IDetailesCurItem.getNodeName().equalsIgnoreCase("SICATEGORY")) {
                    ItemNodeDetails.put("CATEGORY", IDetailesCurItem.getTextContent());
                }
                if (IDetailesCurItem.getNodeName().equalsIgnoreCase("SIQUANTITY")) {
                    ItemNodeDetails.put("QUANTITY", IDetailesCurItem.getTextContent());
                }
                if (IDetailesCurItem.getNodeName().equalsIgnoreCase("SIWEIGHT")) {
                    ItemNodeDetails.put("WEIGHT", IDetailesCurItem.getTextContent());
                }
                if (IDetailesCurItem.getNodeName().equalsIgnoreCase("SIREMARKS")) {
                    ItemNodeDetails.put("REMARKS", IDetailesCurItem.getTextContent());
                }

            }
            // An ITEMS node with none of the six children yields an empty map and is left out of
            // the list.
            if (ItemNodeDetails != null && !ItemNodeDetails.isEmpty()) {
                HAItemDetails.add(ItemNodeDetails);
            }
        }

        // StockCategoryList turning non-null is what lets GetDataDialog open the product dialog.
        StockCategoryList = CatmenuItems;
        FetchedDataofTally = HAItemDetails;
        Utilities.showToast("Data Loaded....Add Products");
        mProgress.dismiss();
    }

    public void GetDataDialog() {
        // Nothing to choose from until Tally's categories and items have arrived
        if (StockCategoryList == null) {
            Utilities.showToast("Wait a moment....");
            return;
        }
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.product_selection);
        dialog.show();

        EditText EQty = (EditText) dialog.findViewById(R.id.FQty);
        EditText EWt = (EditText) dialog.findViewById(R.id.Fweight);
        EditText EDesc = (EditText) dialog.findViewById(R.id.FDesc);
        EDesc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        Button Savedata = (Button) dialog.findViewById(R.id.FDone);
        Button Canceldata = (Button) dialog.findViewById(R.id.FCancel);

        Spinner CatSpinner = (Spinner) dialog.findViewById(R.id.SiCategoryspinner);
        // The category spinner lists categories in reply order. The spinner selects the first one
        // when it is laid out, which fires onItemSelected and fills the item spinner without any
        // tap.
        ArrayAdapter Spinneradapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_spinnerlayout, StockCategoryList);
        CatSpinner.setAdapter(Spinneradapter);

        CatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String SelectedCategory = String.valueOf(parent.getItemAtPosition(position));
                // A category without items leaves no item selected
                SelectedItem = null;
                SelectedItemRate = null;
                ArrayList<HashMap<String,String>> SiListHM = new ArrayList<HashMap<String,String>>();//get Si list
                ArrayList SiList = new ArrayList();
                // Keeps items whose CATEGORY equals the chosen name exactly, including case, and
                // collects their name and rate in reply order.
                for (int i = 0; i < FetchedDataofTally.size(); i++) {
                    HashMap<String,String> CurrentDataSource = FetchedDataofTally.get(i);
                    String Cat = CurrentDataSource.get("CATEGORY");
                    HashMap<String, String> SIListElements = new HashMap<>();

                    if (Cat.equals(SelectedCategory)) {
                        String StockItem = CurrentDataSource.get("STOCKITEMNAME");
                        String SRate = CurrentDataSource.get("RATE");
                        SIListElements.put("Item",StockItem);
                        SIListElements.put("Rate",SRate);
                        if (SIListElements != null && !SIListElements.isEmpty()) {
                            SiListHM.add(SIListElements);

                        }
                    }
                }

                // SiList holds the names in the same order as SiListHM, so a spinner position also
                // indexes the matching rate.
                for(int j=0;j<SiListHM.size();j++){

                    HashMap<String,String> CurrentDataSourceSi = SiListHM.get(j);
                    String StockItemonly = CurrentDataSourceSi.get("Item");
                    SiList.add(StockItemonly);

                }

                // The item spinner is rebuilt on every category change. SelectedItem and
                // SelectedItemRate keep the item picked in this category.
                SISpinner = (Spinner) dialog.findViewById(R.id.Stockitemspinner);
                ArrayAdapter SiSpinneradapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_spinnerlayout, SiList);
                SISpinner.setAdapter(SiSpinneradapter);
                SISpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        SelectedItem = String.valueOf(parent.getItemAtPosition(position));
                        // The rate is read by position from SiListHM; it is null if that item had
                        // no SIRATE in the reply.
                        HashMap<String,String> CurrentDataSourceSi = SiListHM.get(position);
                        SelectedItemRate = CurrentDataSourceSi.get("Rate");
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
                );
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        // An item and a quantity are required; weight and remarks may be blank. The row takes the
        // item and rate selected. The dialog closes whether or not the row was saved.
        Savedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> ItemNodeDetails = new HashMap<>();
                if(!EQty.getText().toString().isEmpty() && SelectedItem != null){
                ItemNodeDetails.put("STOCKITEMNAME",SelectedItem);
                ItemNodeDetails.put("RATE",SelectedItemRate);
                ItemNodeDetails.put("QUANTITY",EQty.getText().toString());
                ItemNodeDetails.put("WEIGHT",EWt.getText().toString());
                ItemNodeDetails.put("REMARKS",EDesc.getText().toString());
                AddedDataofTally.add(ItemNodeDetails);
                // SetdataFinal rebinds the list view and its listeners on every save and then
                // refreshes the totals.
                SetdataFinal(AddedDataofTally);
                }else{
                    // The toast names only the first missing value: with neither item nor quantity
                    // given, it says the item was not selected.
                    Utilities.showToast((SelectedItem == null ? "Item Not Selected" : "Quantity Not Entered") + " \n\n Data not Saved");
                }
                dialog.cancel();
            }
        });

        Canceldata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showToast("Data was not Saved");
                dialog.cancel();
            }
        });

    }

    /**
     * Attaches a new adapter over AddedDataofTally, with a tap opening the edit dialog and a long
     * press asking to remove the row. The adapter shares the list itself, so in-place changes show
     * after notifyDataSetChanged.
     */
    public void SetdataFinal(ArrayList<HashMap<String, String>> addedDataofTally) {

        aLadapter = new FinalUserListAdapter(getApplicationContext(), R.layout.final_product_list, AddedDataofTally);

        FLview = (ListView) findViewById(R.id.FSListView);
        FLview.setItemsCanFocus(false);
        FLview.setAdapter(aLadapter);
        FLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        FLview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, String> CurrentDataSource = AddedDataofTally.get(position);
                String PName = CurrentDataSource.get("STOCKITEMNAME");
                String PQty = CurrentDataSource.get("QUANTITY");
                String PWeight = CurrentDataSource.get("WEIGHT");
                String PDesc = CurrentDataSource.get("REMARKS");

                // SetTotalsList runs here straight after the dialog opens, before any edit is
                // made. The dialog's own Save calls it again with the new values.
                GetEditDataDialog(PName, position, PQty, PWeight, PDesc);
                SetTotalsList();
            }
        });

        FLview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String PName = AddedDataofTally.get(position).get("STOCKITEMNAME");
                // This only shows the confirmation. The removal and its totals update happen in
                // the Ok handler, so the two calls after it still see the list unchanged.
                ShowAltertoRemoveItem(PName, position);
                SetTotalsList();

                aLadapter.notifyDataSetChanged();
                // The long press is handled here, so no tap follows it
                return true;
            }
        });

        SetTotalsList();

    }

    private void ShowAltertoRemoveItem(final String pName, final int position) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Sure to Remove Item ?: " + "\n" + pName)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The position was fixed when the long press happened. Removing the row
                        // shifts every later row up by one, both in the list and in FLview.
                        AddedDataofTally.remove(position);
                        aLadapter.notifyDataSetChanged();
                        SetTotalsList();
                        Utilities.showToast(pName + " Removed from List");


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Utilities.showToast("Item Not Removed");
                    }
                });
        // Kept in a static field, so only the most recently shown confirmation is referenced.
        UAD = builder.create();
        UAD.show();

    }

    /**
     * Opens a dialog titled with the item name and prefilled with the row's quantity, weight and
     * remarks. Save writes those three values back into the map at pos in AddedDataofTally; name
     * and rate stay as they were.
     */
    public void GetEditDataDialog(String Title, final int pos, String PQty, String PWeight, String PDesc) {

        final Dialog dialog = new Dialog(this);
        dialog.setTitle(Title);
        dialog.setContentView(R.layout.ascent_dialog);
        dialog.show();

        final EditText EQty = (EditText) dialog.findViewById(R.id.DQty);
        final EditText EWt = (EditText) dialog.findViewById(R.id.DWt);
        final EditText EDesc = (EditText) dialog.findViewById(R.id.Ddesc);
        Button Savedata = (Button) dialog.findViewById(R.id.DSaveData);
        Button Canceldata = (Button) dialog.findViewById(R.id.DCancelData);

        EQty.setText(PQty);
        EWt.setText(PWeight);
        EDesc.setText(PDesc);

        Savedata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A cleared quantity is not saved; the row keeps its old one
                if (EQty.getText().toString().isEmpty()) {
                    Utilities.showToast("Quantity Not Entered \n\n Data not Saved");
                    return;
                }
                // The map is changed in place, so the adapter that shares the list shows the
                // change after notifyDataSetChanged.
                AddedDataofTally.get(pos).put("QUANTITY", EQty.getText().toString());
                AddedDataofTally.get(pos).put("WEIGHT", EWt.getText().toString());
                AddedDataofTally.get(pos).put("REMARKS", EDesc.getText().toString());
                aLadapter.notifyDataSetChanged();
                SetTotalsList();
                Utilities.showToast("Data Edited Sucessfully");
                dialog.cancel();

            }
        });

        Canceldata.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.showToast("Data was not Saved");
                dialog.cancel();
            }
        });
    }

    /**
     * Recomputes the footer totals from AddedDataofTally. Amount is the sum of QUANTITY x RATE and
     * quantity is the plain sum; rows 3 x 250 and 2 x 100 give amount 950 and quantity 5. Both
     * values may have decimals, such as 12.50, but must not be empty.
     */
    private void SetTotalsList() {
        BigDecimal tempAmt = BigDecimal.ZERO, tempQty = BigDecimal.ZERO;

        BigDecimal iQty, iRate, iAmt;
        for (int j = 0; j < AddedDataofTally.size(); j++) {
            HashMap<String,String> SCurrentDataSource = AddedDataofTally.get(j);
            // new BigDecimal throws NumberFormatException for text that is not a plain decimal,
            // such as "3,5" or a blank. The quantity comes from user input and the rate from the
            // server reply.
            iQty = new BigDecimal(SCurrentDataSource.get("QUANTITY"));
            iRate = new BigDecimal(SCurrentDataSource.get("RATE"));
            iAmt = iQty.multiply(iRate);
            tempAmt = tempAmt.add(iAmt);
            tempQty = tempQty.add(iQty);
        }
        // VchTotalAmt is refreshed only here, so every change to AddedDataofTally has to be
        // followed by this call to keep the voucher total in step.
        VchTotalAmt = tempAmt;

        // The count is of rows, not units: two rows with quantities 3 and 2 show "Totals ( 2 )"
        // next to a quantity of 5.
        String Tot = Integer.toString(AddedDataofTally.size());
        TextView FtItemName = (TextView) findViewById(R.id.ToFtvItem);
        TextView FTQty = (TextView) findViewById(R.id.TOFtvqty);
        TextView FTAmt = (TextView) findViewById(R.id.TOFtvAmount);
        FTQty.setText(tempQty.toString());
        FTAmt.setText(tempAmt.toString());
        FtItemName.setText("Totals ( " + Tot + " ) ");

    }


    /**
     * Appends the header, one party ledger entry for tempAmt, one inventory entry per row and then
     * the footer. A new random UUID is both the voucher REFERENCE and every row's ORDERNO, so all
     * rows of one send share it and each send gets a fresh one.
     */
    private void GetandPostSotoTally(ArrayList<HashMap<String,String>> SFetchedDataofTally, BigDecimal tempAmt) {
        StringBuilder Vchstring = new StringBuilder();
        String itemName;
        BigDecimal iQty, iRate, iAmt;
        String UniqueId = UUID.randomUUID().toString();
        Vchstring.append(VoucherHeader(UniqueId));
        Vchstring.append(VoucherLedgerEntries(tempAmt));

        for (int j = 0; j < SFetchedDataofTally.size(); j++) {
            HashMap<String,String> SCurrentDataSource = SFetchedDataofTally.get(j);
            // The item name is HTML-escaped so that &, <, > or quotes in it keep the XML well
            // formed; the numbers and formattedDate are inserted as they are.
            itemName = TextUtils.htmlEncode(SCurrentDataSource.get("STOCKITEMNAME"));
            iQty = new BigDecimal(SCurrentDataSource.get("QUANTITY"));
            iRate = new BigDecimal(SCurrentDataSource.get("RATE"));
            // Computed from the same strings SetTotalsList sums, so the inventory AMOUNTs add up
            // to the party ledger total. BigDecimal keeps the scale: 2 x 12.50 is written as
            // 25.00.
            iAmt = iQty.multiply(iRate);
            Vchstring.append("" +
                    "<ALLINVENTORYENTRIES.LIST>" +
                    "<STOCKITEMNAME>" + itemName + "</STOCKITEMNAME>" +
                    "<ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE>" +
                    "<ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE>" +
                    "<RATE>" + iRate + "</RATE>" +
                    "<AMOUNT>" + iAmt + "</AMOUNT>" +
                    "<ACTUALQTY>" + iQty + "</ACTUALQTY>" +
                    "<BILLEDQTY>" + iQty + "</BILLEDQTY>" +
                    "<BATCHALLOCATIONS.LIST>" +
                    "<GODOWNNAME>Main Location</GODOWNNAME>" +
                    "<BATCHNAME>Primary Batch</BATCHNAME>" +
                    "<INDENTNO />" +
                    "<ORDERNO>" + UniqueId + "</ORDERNO>" +
                    "<TRACKINGNUMBER />" +
                    "<DYNAMICCSTISCLEARED>No</DYNAMICCSTISCLEARED>" +
                    "<AMOUNT>" + iAmt + "</AMOUNT>" +
                    "<ACTUALQTY>" + iQty + "</ACTUALQTY>" +
                    "<BILLEDQTY>" + iQty + "</BILLEDQTY>" +
                    "<ORDERDUEDATE>" + formattedDate + "</ORDERDUEDATE>" +
                    "</BATCHALLOCATIONS.LIST>" +
                    "<ACCOUNTINGALLOCATIONS.LIST>" +
                    "<LEDGERNAME>Sales</LEDGERNAME>" +
                    "<ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE>" +
                    "<ISPARTYLEDGER>No</ISPARTYLEDGER>" +
                    "<ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE>" +
                    "<AMOUNT>" + iAmt + "</AMOUNT>" +
                    "</ACCOUNTINGALLOCATIONS.LIST>" +
                    "</ALLINVENTORYENTRIES.LIST>");
        }

        Vchstring.append(VoucherFooter());
        String CurrentVoucher = Vchstring.toString();
        PostSOtoTally(CurrentVoucher, Seconn);

    }

    /**
     * Opens the envelope up to the still-open VOUCHER element, and VoucherFooter supplies the
     * closing tags, so the entries must be appended between the two. The HTML-escaped name from
     * Utilities.getUserName() fills PARTYNAME, PARTYLEDGERNAME and BASICBASEPARTYNAME.
     */
    private static String VoucherHeader(String id) {

        String PartyLedgerName = TextUtils.htmlEncode(Utilities.getUserName());

        VchHeader = "<ENVELOPE>" +
                "<HEADER>" +
                "<VERSION>1</VERSION>" +
                "<TALLYREQUEST>IMPORT</TALLYREQUEST>" +
                "<TYPE>DATA</TYPE>" +
                "<ID>VOUCHERS</ID>" +
                "</HEADER>" +
                "<BODY>" +
                "<DESC>" +
                "<STATICVARIABLES>" +
                "<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>" +
                "</STATICVARIABLES>" +
                "</DESC>" +
                "<DATA>" +
                "<TALLYMESSAGE>" +
                "<VOUCHER>" +
                "<ACTION>CREATE</ACTION>" +
                "<DATE>" + formattedDate + "</DATE>" +
                "<VOUCHERNUMBER></VOUCHERNUMBER>" +
                "<REFERENCE>" + id + "</REFERENCE>" +
                "<PARTYNAME>" + PartyLedgerName + "</PARTYNAME>" +
                "<VOUCHERTYPENAME>Sales Order</VOUCHERTYPENAME>" +
                "<PARTYLEDGERNAME>" + PartyLedgerName + "</PARTYLEDGERNAME>" +
                "<BASICBASEPARTYNAME>" + PartyLedgerName + "</BASICBASEPARTYNAME>" +
                "<ISOPTIONAL>Yes</ISOPTIONAL>";
        return VchHeader;
    }

    /**
     * Puts a minus sign in front of the total as text, so a total of 950 is written as
     * <AMOUNT>-950</AMOUNT>. The inventory and Sales allocation amounts stay positive.
     */
    private static String VoucherLedgerEntries(BigDecimal num) {
        String PartyLedgerName = TextUtils.htmlEncode(Utilities.getUserName());
        LedEntries = "" +
                "<LEDGERENTRIES.LIST>" +
                "<LEDGERNAME>" + PartyLedgerName + "</LEDGERNAME>" +
                "<ISDEEMEDPOSITIVE>Yes</ISDEEMEDPOSITIVE>" +
                "<ISPARTYLEDGER>Yes</ISPARTYLEDGER>" +
                "<ISLASTDEEMEDPOSITIVE>Yes</ISLASTDEEMEDPOSITIVE>" +
                "<AMOUNT>-" + num + "</AMOUNT>" +
                "</LEDGERENTRIES.LIST>";
        return LedEntries;
    }

    private static String VoucherFooter() {

        VchFooter = "</VOUCHER>" +
                "</TALLYMESSAGE>" +
                "</DATA>" +
                "</BODY>" +
                "</ENVELOPE>";
        return VchFooter;
    }

    /**
     * Posts the voucher and reads the reply with ParseTallyData.GetStatus. Only a status of
     * exactly "1" counts as success and closes the activity. Any other status keeps the screen
     * open with its rows, so the order can be sent again.
     */
    private void PostSOtoTally(String xml, String url) {

        new CreateSOinTally() {
            public void onPostExecute(String result) {
                String DocResponse = ParseTallyData.GetStatus(result);


                if (DocResponse.equals("1")) {
                    Utilities.showToast("SO Successfully Updated in Tally");
                    finish();

                } else {
                    Utilities.showToast("Unfortunatly SO was not Updated in Tally" + "\n" + " contact Acme helpline");

                }

            }
        }.execute(xml, url);

    }

}
