/*
 * Loads a combined category and stock-item report from Tally, lets the user enter order
 * quantities, and posts the selection back as a Sales Order voucher. onCreate reads the connection
 * URL from the "ConnSettings" preferences, sends the report request, and shows a progress dialog
 * that SetDatainListCatItems dismisses once the response is parsed into maps. Those maps form one
 * list shared by reference among the static FetchedDataofTally, the list adapter and ShowDialog,
 * so a dialog save changes what the order button later reads. The order button keeps the items
 * marked "TRUE" and totals them. GetandPostSotoTally then assembles the voucher from header,
 * ledger entry, inventory entries and footer, in that order, before PostSOtoTally sends it.
 */
package a.ascenttally;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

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

public class Navigation extends Activity
{

	/**
	 * Bundle key under which SetFragmentandItems stores the name list; both nested fragments
	 * declare the same value to read it back.
	 */
	public static final String ARG_PLANET_NUMBER = "planet_number";
	private final String PSINAMEPArent = "CATEGORYITEMS";
	private final String PSINAME = "SINAME";
	private final String PSIRATE = "SIRATE";
	private Spinner CatgorySpinner;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Holds the raw response XML last stored by SendGetRespDataofStockItems or
	 * SendGetRespDataofCategory.
	 */
	public static String CatDataFromTally;
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	/**
	 * The two fixed titles selectItem can set, so a drawer position must be 0 or 1.
	 */
	private String[] mPlanetTitles = { "Arjun", "Priya" };
	public EditText Econnection = null;
	/**
	 * Set only through setApplicationContext; getDataAvailability and ShareData dereference it, so
	 * that call has to come first.
	 */
	private static Activity vAppContext = null;
	/**
	 * Tally connection URL read once in onCreate; used both to fetch the report and to post the
	 * order.
	 */
	public static String Seconn;
	public String XmlResp = null;
	/**
	 * Stays null until the first report response is parsed, which is what the order button checks;
	 * afterwards it is the same list object the adapter shows and the dialog edits.
	 */
	public static ArrayList<HashMap<String, String>> FetchedDataofTally = null;
	public static ArrayList<HashMap<String, String>> DADataFromDialog = null;
	/**
	 * Rebuilt on each category selection; ShowDialog's save calls notifyDataSetChanged on
	 * whichever instance is current.
	 */
	public static HashMapListAdapter aLadapter;
	private static ListView ProductListView;
	private static AlertDialog UAD;
	public static ListView Lview;
	private static ListAdapter ScatLadapter;
	private static ListAdapter Ladapter;
	private static final String SERVER_COMPANY_NAME_TAG = "SERVERCOMPANYNAME";
	private static final String TRB_URL_TAG = "TRBURL";
	private static final String STATUS_TAG = "STATUS";
	private static final String BSNAME_TAG = "BSNAME";
	private static final String BSAMT_TAG = "BSAMT";
	private static HashMap<String, String> DataFromDialog;
	private static SharedPreferences UsgetDataState;
	private static String isDataAvailable;
	private static Button SelectedListDisplay;
	public ProgressDialog mProgress;
	private static StringBuilder FinalStringBuilder;
	private static Document UxmlDOMDoc;
	private static String VchHeader;
	private static String VchFooter;
	private static String LedEntries;
	public static ArrayList AllStockItems;
	public NodeList AllCategoryItems;
	public static HashMap<String, String> DUserData = null;
	private static SimpleDateFormat CurrentDateFormat = null;
	private static String formattedDate = null;
	
	/**
	 * Reads "DataAvailable" from the "ConnSettings" preferences, returning "Set Connection" when
	 * it was never stored; it also reassigns the shared UsgetDataState field.
	 */
	static String getDataAvailability(){
		UsgetDataState = vAppContext.getSharedPreferences("ConnSettings", MODE_PRIVATE);
		String isDataAvailable = UsgetDataState.getString("DataAvailable", "Set Connection");
		return isDataAvailable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_navigation);	
		// Registers this activity with the helpers before any Utilities.showToast call in this
		// class can run.
		Utilities.setApplicationContext(Navigation.this);
		HashMapListAdapter.setApplicationContext(Navigation.this);
		UsgetDataState = getApplicationContext().getSharedPreferences("ConnSettings", MODE_PRIVATE);
		// The pattern gives the day, the abbreviated English month name, and a four-digit year.
		// The date is fixed once here and reused for the voucher DATE and each ORDERDUEDATE.
		CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);
		formattedDate = CurrentDateFormat.format(new Date());
		// "Set Connection" is the default when no URL has been saved, and it is passed on as the
		// URL unchanged.
		Seconn = getSharedPreferences("ConnSettings", MODE_PRIVATE).getString("ConnUrl", "Set Connection");				
		// The request runs before the progress dialog is built; the dialog shown below stays up
		// until SetDatainListCatItems dismisses it after parsing.
		SendGetRespDataofCategorySI(Seconn);
		mProgress = new ProgressDialog(Navigation.this);
		mProgress.setMessage("Loading Data from Tally" + "\n\n"
				+ "Wait a moment...");
		mProgress.show();
		// The order button that gathers the entered items and sends them to Tally.
		SelectedListDisplay = (Button) findViewById(R.id.sobutton);		
		SelectedListDisplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing can be chosen until Tally's items have arrived
				if (FetchedDataofTally == null) {
					Utilities.showToast("Wait a moment....");
					return;
				}
				// Collect the items the user has entered a quantity for
				ArrayList<HashMap<String, String>> SFetchedDataofTally = new ArrayList<HashMap<String, String>>();
				for (int i = 0; i < FetchedDataofTally.size(); i++) {
					HashMap<String, String> SCurrentDataSource = FetchedDataofTally
							.get(i);
					// Every parsed item starts as "FALSE" in SetDatainListCatItems. A dialog save
					// with a non-empty quantity sets it to "TRUE", and one with an empty quantity
					// back to "FALSE".
					if (SCurrentDataSource.get("ISCHECKED")
							.equals("TRUE")) {
						SFetchedDataofTally.add(SCurrentDataSource);
					}
				}
				
				// The order total is the sum of quantity times rate over the selected items. For
				// example, 2×100 plus 3×50 gives 350. QUANTITY and RATE may have decimals, and a
				// selected item always has a quantity.
				BigDecimal tempAmt = BigDecimal.ZERO;
				for (int j = 0; j < SFetchedDataofTally.size(); j++) {
					HashMap<String, String> SCurrentDataSource = SFetchedDataofTally.get(j);
					BigDecimal iQty = new BigDecimal(SCurrentDataSource.get("QUANTITY"));
					BigDecimal iRate = new BigDecimal(SCurrentDataSource.get("RATE"));
					BigDecimal iAmt = iQty.multiply(iRate) ;
					tempAmt = tempAmt.add(iAmt);					
				}
				// With nothing selected only a toast appears and no voucher is built or posted.
				int Nodata = SFetchedDataofTally.size();
				if(Nodata == 0){
					Utilities.showToast("No Data Entered");
				}else{
				GetandPostSotoTally(SFetchedDataofTally,tempAmt);
				}
				
							}
		});
	}

	/**
	 * Stores the activity used by getDataAvailability and ShareData for preferences and for
	 * starting the share intent.
	 */
	static void setApplicationContext(Activity pAppContext)
	{
		vAppContext = pAppContext;
	}

	// A dialog left showing when the screen goes, e.g. on rotation, is closed with it
	@Override
	protected void onDestroy()
	{
		mProgress.dismiss();
		super.onDestroy();
	}

	/**
	 * Marks the drawer row as checked, shows the matching title and closes the drawer; reached
	 * through DrawerItemClickListener.
	 */
	private void selectItem(int position)
	{
		mDrawerList.setItemChecked(position, true);
		setTitle(mPlanetTitles[position]);
		mDrawerLayout.closeDrawer(mDrawerList);
	}

	/**
	 * Asks for the "Lincked SI Report" and returns the empty string at once; the response arrives
	 * later in onPostExecute, which stores it in CatDataFromTally and passes its ITEMS elements to
	 * SetDatainListSI.
	 */
	private String SendGetRespDataofStockItems(String Url)
	{
		String xml = "";
		String STOCKiTEMDataRequestXML = "<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST><TYPE>DATA</TYPE><ID>Lincked SI Report</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES></DESC></BODY></ENVELOPE>";

		new CreateSOinTally()
		{
			@Override
			public void onPostExecute(String result)
			{
				Document xmlDOMDoc = ParseTallyData.vCreateDom(result);
				NodeList Cat_node = xmlDOMDoc.getElementsByTagName("ITEMS");
				CatDataFromTally = result;
				SetDatainListSI(Cat_node);

			}
		}.execute(STOCKiTEMDataRequestXML, Url);
		return xml;
	}

	/**
	 * Requests the "Lincked Cat Report", keeps the raw reply in CatDataFromTally and fills the
	 * drawer list from it through SetDatainListCat.
	 */
	private String SendGetRespDataofCategory(String Url)
	{
		String xml = "";
		String STOCKiTEMDataRequestXML = "<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST><TYPE>DATA</TYPE><ID>Lincked Cat Report</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES></DESC></BODY></ENVELOPE>";

		new CreateSOinTally()
		{
			@Override
			public void onPostExecute(String result)
			{
				CatDataFromTally = result;
				SetDatainListCat(CatDataFromTally);

			}
		}.execute(STOCKiTEMDataRequestXML, Url);
		return xml;
	}
	
	/**
	 * One reply carries both SICATNAME and ITEMS elements; getElementsByTagName collects each tag
	 * from the whole document in document order.
	 */
	private String SendGetRespDataofCategorySI(String Url)
	{
		String xml = "";
		String STOCKiTEMDataRequestXML = "<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST><TYPE>DATA</TYPE><ID>Lincked CatSI Report</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES></DESC></BODY></ENVELOPE>";

		new CreateSOinTally()
		{
			@Override
			public void onPostExecute(String result)
			{
				Document xmlDOMDoc = ParseTallyData.vCreateDom(result);
				NodeList Cat_node = xmlDOMDoc.getElementsByTagName("SICATNAME");
				NodeList Item_node = xmlDOMDoc.getElementsByTagName("ITEMS");				
				SetDatainListCatItems(Cat_node,Item_node);

			}
		}.execute(STOCKiTEMDataRequestXML, Url);
		return xml;
	}

	/**
	 * Builds the category spinner and the item list from the parsed report. Categories become
	 * spinner entries, and each ITEMS element becomes a map of adapter keys.
	 */
	private String SetDatainListCatItems(NodeList Cat, NodeList SI){
		
		ArrayList CatmenuItems = new ArrayList();		
		ArrayList<HashMap<String, String>> AItemDetails = new ArrayList<HashMap<String, String>>();
		// The field is pointed at the list before it is filled, so the order button sees the same
		// object the loop below fills.
		FetchedDataofTally = AItemDetails;		
		 // Category names keep document order and any duplicates.
		 for (int i = 0; i < Cat.getLength(); i++){
			Node CCurItem = Cat.item(i);
			String CSitem = CCurItem.getTextContent();			
			CatmenuItems.add(CSitem);			
		 }	
		
		// Map the Tally item nodes to the keys used by the list adapter
		for (int j = 0; j < SI.getLength(); j++){
			Node CurItem = SI.item(j);
			NodeList ItemObjects = CurItem.getChildNodes();			
			HashMap<String, String> ItemNodeDetails = new HashMap<String, String>();			
			// Child tags are matched case-insensitively; text and other nodes match none of the
			// six names and are skipped, and a repeated tag overwrites the earlier value.
			for(int k = 0; k < ItemObjects.getLength(); k++){
			Node IDetailesCurItem = ItemObjects.item(k);
			if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SINAME"))
				ItemNodeDetails.put("STOCKITEMNAME", IDetailesCurItem.getTextContent());
			if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIRATE"))
				ItemNodeDetails.put("RATE", IDetailesCurItem.getTextContent());
			if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SICATEGORY"))
				ItemNodeDetails.put("CATEGORY", IDetailesCurItem.getTextContent());
			if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIQUANTITY"))
				ItemNodeDetails.put("QUANTITY", IDetailesCurItem.getTextContent());
			if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIWEIGHT"))
				ItemNodeDetails.put("WEIGHT", IDetailesCurItem.getTextContent());
			if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIREMARKS"))
				ItemNodeDetails.put("REMARKS", IDetailesCurItem.getTextContent());
			}			
			// An ITEMS element with none of the six tags yields an empty map and is dropped; every
			// kept item starts unchecked.
			if(ItemNodeDetails!= null && !ItemNodeDetails.isEmpty()){
			ItemNodeDetails.put("ISCHECKED", "FALSE");
			AItemDetails.add(ItemNodeDetails);}
		}
	
		CatgorySpinner =  (Spinner) findViewById(R.id.CatSpinner);
		ArrayAdapter Spinneradapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_spinnerlayout,CatmenuItems);
		CatgorySpinner.setAdapter(Spinneradapter);
		CatgorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	         @Override
	         public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	        	 // Finds the first item whose CATEGORY contains the chosen name as a substring,
	        	 // e.g. "Tea" also matches "Green Tea"; with no match catPos stays 0. Each item
	        	 // needs a CATEGORY value, since contains is called on it.
	        	 String str = String.valueOf(parent.getItemAtPosition(position));
	        	 int catPos = 0;
	        	 for(int i = 0; i < AItemDetails.size(); i++){
	        		HashMap<String, String> map = AItemDetails.get(i);
	        		String Cat = map.get("CATEGORY");
	        		if(Cat.contains(str)){
	        			catPos = i;
	        			break;
	        		}
	        	}
	        	
	     	// The adapter always shows the full item list; choosing a category only scrolls to its
	     	// first item through setSelection.
	     	aLadapter = new HashMapListAdapter(getApplicationContext(),R.layout.listwithbutton,AItemDetails);
	   		Lview = (ListView) findViewById(R.id.FSListView);
	   		Lview.setItemsCanFocus(false);
	   		Lview.setAdapter(aLadapter);
	   		Lview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	   		   	
	   		Lview.setSelection(catPos);
	   		Lview.requestFocus();
	   	    // The click position indexes AItemDetails directly because the adapter holds that same
	   	    // list in the same order.
	   	    Lview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         	@Override
	           	public void onItemClick(AdapterView<?> parent, View view, int position, long id){
	         		String PName = AItemDetails.get(position).get("STOCKITEMNAME");
	   		    ShowDialog(position,PName,AItemDetails);
	   		    if(Lview.isSelected())
	   		    Utilities.showToast("List Selected");
	   		}
	   		      });
	
	 }
	
	

	         @Override
	         public void onNothingSelected(AdapterView<?> parent) {
	         }
	     });
	
		// Dismissed only after both listeners are in place, ending the wait begun in onCreate.
		mProgress.dismiss();
		return "";
	}
	
	
	  
	  /**
	   * Shows the checked state of the clicked row; the row view must be a CheckBox or the cast
	   * throws.
	   */
	  public void onListItemClick(ListView parent, View v, int position,
	  long id) {
	  
	  CheckBox item = (CheckBox) v;
	  
	  Toast.makeText(this, " checked : " + item.isChecked(), Toast.LENGTH_SHORT).show(); }
	 

	/**
	 * Parses the XML into the shared UxmlDOMDoc and lists the text of each CATITEMS element in the
	 * drawer; a click closes the drawer and toasts the chosen name.
	 */
	private String SetDatainListCat(String Xml)
	{
		UxmlDOMDoc = ParseTallyData.vCreateDom(Xml);
		NodeList Cat_node = UxmlDOMDoc.getElementsByTagName("CATITEMS");
		ArrayList CatmenuItems = new ArrayList();
		for (int i = 0; i < Cat_node.getLength(); i++)
		{
			Node CurItem = Cat_node.item(i);
			String Sitem = CurItem.getTextContent();
			CatmenuItems.add(Sitem);
		}

		mDrawerList.setAdapter(new ArrayAdapter(this, R.layout.drawer_list_item, CatmenuItems));
		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mDrawerLayout.closeDrawer(mDrawerList);
				String str = parent.getItemAtPosition(position).toString();
				Utilities.showToast("Selcted Category" + " " + str);
			}
		});
		mProgress.dismiss();
		return "";
	}

	/**
	 * Collects the text of each node into a local list; the static AllStockItems field keeps its
	 * value and the method returns the empty string.
	 */
	private String SetDatainListSI(NodeList Cat_node)
	{
		ArrayList AllStockItems = new ArrayList();
		for (int i = 0; i < Cat_node.getLength(); i++)
		{
			Node CurItem = Cat_node.item(i);
			String Sitem = CurItem.getTextContent();
			AllStockItems.add(Sitem);
		}
		
		return "";
	}

	/**
	 * Wraps the names as a string list under ARG_PLANET_NUMBER in the arguments of a new
	 * LoadItemFragment.
	 */
	private void SetFragmentandItems(ArrayList AllStockItems)
	{

		Fragment fragment = new LoadItemFragment();
		Bundle args = new Bundle();
		args.putStringArrayList(ARG_PLANET_NUMBER, AllStockItems);
		fragment.setArguments(args);
		FragmentManager fragmentManager = getFragmentManager();
		fragmentManager.beginTransaction().commit();
	}

	/**
	 * Parses xdata again into UxmlDOMDoc and takes the text of the Pos-th CATEGORYITEMS element;
	 * Pos must be a valid index, since NodeList.item gives null otherwise.
	 */
	private String GetCatitems(String xdata, int Pos)
	{
		UxmlDOMDoc = ParseTallyData.vCreateDom(xdata);
		NodeList Cat_node = UxmlDOMDoc.getElementsByTagName("CATEGORYITEMS");
		ArrayList ICatmenuItems = new ArrayList();
		Node CurItem = Cat_node.item(Pos);
		String Sitem = CurItem.getTextContent();
		ICatmenuItems.add(Sitem);
		return "";
	}

	/**
	 * Opens an entry dialog for the item at pos in AItemDetails. Save writes all three fields even
	 * when empty and redraws the list, while Cancel leaves the map untouched.
	 */
	public void ShowDialog(int pos,String Title,ArrayList<HashMap<String, String>> AItemDetails)
	{
		final Dialog dialog = new Dialog(Navigation.this);
		final int datapos = pos;
		dialog.setTitle(Title);
		dialog.setContentView(R.layout.ascent_dialog);
		dialog.show();
		final EditText EQty = (EditText) dialog
				.findViewById(R.id.DQty);
		final EditText EWt = (EditText) dialog
				.findViewById(R.id.DWt);
		final EditText EDesc = (EditText) dialog
				.findViewById(R.id.Ddesc);
		Button Savedata = (Button) dialog
				.findViewById(R.id.DSaveData);
		Button Canceldata = (Button) dialog
				.findViewById(R.id.DCancelData);
		DUserData = new HashMap<String, String>();
		Savedata.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stored as typed; the order button parses it with BigDecimal, so it must be a
				// plain decimal number.
				AItemDetails.get(datapos).put("QUANTITY",EQty.getText().toString());
				AItemDetails.get(datapos).put("WEIGHT",EWt.getText().toString());
				AItemDetails.get(datapos).put("REMARKS",EDesc.getText().toString());
				if(!EQty.getText().toString().isEmpty()){
				AItemDetails.get(datapos).put("ISCHECKED","TRUE");
				}else{
				AItemDetails.get(datapos).put("ISCHECKED","FALSE");
				}
				aLadapter.notifyDataSetChanged();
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
	 * Builds one Sales Order voucher: the header, one party ledger entry for the total, one
	 * inventory entry per item, then the footer. For example, items 2×100 and 3×50 give entries of
	 * 200 and 150 and a party amount of -350.
	 */
	private void GetandPostSotoTally(ArrayList<HashMap<String, String>> SFetchedDataofTally, BigDecimal tempAmt){
		StringBuilder VchString = new StringBuilder();
		// A new random id per send, written as the voucher REFERENCE and as every batch ORDERNO.
		String UniqueId = UUID.randomUUID().toString();		
		VchString.append(VoucherHeader(UniqueId));
		VchString.append(VoucherLedgerEntries(tempAmt));		
		for (int j = 0; j < SFetchedDataofTally.size(); j++) {
			HashMap<String, String> SCurrentDataSource = SFetchedDataofTally.get(j);
			// Only the item name is text that needs escaping. Quantity, rate and amount are
			// numbers and produce digits and a point only.
			String itemName = escapeXml(SCurrentDataSource.get("STOCKITEMNAME").toString());
			BigDecimal iQty = new BigDecimal(SCurrentDataSource.get("QUANTITY"));
			BigDecimal iRate = new BigDecimal(SCurrentDataSource.get("RATE"));
			BigDecimal iAmt = iQty.multiply(iRate) ;
			// Each item's amount is repeated in the inventory entry, its batch allocation and its
			// Sales accounting allocation. BigDecimal keeps the summed scales, so 2.5×100 is
			// written as 250.0.
			VchString.append("<ALLINVENTORYENTRIES.LIST><STOCKITEMNAME>"+itemName+"</STOCKITEMNAME><ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE><ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE><RATE>"+iRate+"</RATE><AMOUNT>"+iAmt+"</AMOUNT><ACTUALQTY>"+iQty+"</ACTUALQTY><BILLEDQTY>"+iQty+"</BILLEDQTY><BATCHALLOCATIONS.LIST><GODOWNNAME>Main Location</GODOWNNAME><BATCHNAME>Primary Batch</BATCHNAME><INDENTNO /><ORDERNO>"+UniqueId+"</ORDERNO><TRACKINGNUMBER /><DYNAMICCSTISCLEARED>No</DYNAMICCSTISCLEARED><AMOUNT>"+iAmt+"</AMOUNT><ACTUALQTY>"+iQty+"</ACTUALQTY><BILLEDQTY>"+iQty+"</BILLEDQTY><ORDERDUEDATE>"+formattedDate+"</ORDERDUEDATE></BATCHALLOCATIONS.LIST><ACCOUNTINGALLOCATIONS.LIST><LEDGERNAME>Sales</LEDGERNAME><ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE><ISPARTYLEDGER>No</ISPARTYLEDGER><ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE><AMOUNT>"+iAmt+"</AMOUNT></ACCOUNTINGALLOCATIONS.LIST></ALLINVENTORYENTRIES.LIST>");

		}
		VchString.append(VoucherFooter());
		String CurrentVoucher = VchString.toString();
		PostSOtoTally(CurrentVoucher, Seconn);
	}

	// Escapes text placed inside the voucher XML
	private static String escapeXml(String text){
		if(text == null)
			return null;
		// Ampersands are replaced first so the entities added by the later replacements are not
		// escaped again. For example, "A<B" becomes "A&lt;B"; with "&" handled last it would turn
		// into "A&amp;lt;B". A null input returns null.
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	/**
	 * Starts a plain-text ACTION_SEND intent from vAppContext, which must already be set.
	 */
	private static void ShareData(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Sales Order Saved ");
		sendIntent.setType("text/plain");
		vAppContext.startActivity(sendIntent);
	}
	/**
	 * Opens the envelope and the voucher without closing them; VoucherFooter supplies the closing
	 * tags, so the two calls must bracket the entries. The escaped user name fills all three party
	 * fields, and id becomes the REFERENCE.
	 */
	private static String VoucherHeader(String id){
		String PartyLedgerName = escapeXml(Utilities.getUserName());
		VchHeader = "<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>IMPORT</TALLYREQUEST><TYPE>DATA</TYPE><ID>VOUCHERS</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES></DESC><DATA><TALLYMESSAGE><VOUCHER><ACTION>CREATE</ACTION><DATE>"+formattedDate+"</DATE><VOUCHERNUMBER></VOUCHERNUMBER><REFERENCE>"+id+"</REFERENCE><PARTYNAME>"+PartyLedgerName+"</PARTYNAME><VOUCHERTYPENAME>Sales Order</VOUCHERTYPENAME><PARTYLEDGERNAME>"+PartyLedgerName+"</PARTYLEDGERNAME><BASICBASEPARTYNAME>"+PartyLedgerName+"</BASICBASEPARTYNAME><ISOPTIONAL>No</ISOPTIONAL>";
		return VchHeader;
	}
	/**
	 * The amount is written by prefixing a minus sign to num, so a total of 350 becomes "-350".
	 */
	private static String VoucherLedgerEntries(BigDecimal num){
		String PartyLedgerName = escapeXml(Utilities.getUserName());
		LedEntries = "<LEDGERENTRIES.LIST><LEDGERNAME>"+PartyLedgerName+"</LEDGERNAME><ISDEEMEDPOSITIVE>Yes</ISDEEMEDPOSITIVE><ISPARTYLEDGER>Yes</ISPARTYLEDGER>" +
				"<ISLASTDEEMEDPOSITIVE>Yes</ISLASTDEEMEDPOSITIVE><AMOUNT>-"+num+"</AMOUNT></LEDGERENTRIES.LIST>";
				
		return LedEntries;
	}
	/**
	 * Closes VOUCHER, TALLYMESSAGE, DATA, BODY and ENVELOPE, the elements VoucherHeader left open.
	 */
	private static String VoucherFooter(){
		VchFooter = "</VOUCHER></TALLYMESSAGE></DATA></BODY></ENVELOPE>";
		return VchFooter;		
	}
	/**
	 * Posts the voucher and treats a status of "1" from ParseTallyData.GetStatus as success, which
	 * toasts, calls Utilities.ShareData and closes the activity. Any other status only toasts, so
	 * the entries stay and a later press sends again with a new id.
	 */
	private void PostSOtoTally(String xml, String url)
	{
		new CreateSOinTally()
		{
			@Override
			public void onPostExecute(String result)
			{
				String statusString = ParseTallyData.GetStatus(result);
				if(statusString.equals("1")){
					Utilities.showToast("SO Successfully Updated in Tally");
					Utilities.ShareData();
					Navigation.this.finish();
				}else{
					Utilities.showToast("Unfortunatly SO was not Updated in Tally\n" +
							" do you want to Send Order via Email?");
				}
			}
		}.execute(xml, url);
	}

	/**
	 * Forwards drawer clicks to selectItem.
	 */
	private class DrawerItemClickListener implements ListView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id)
		{
			selectItem(position);
		}
	}

	/**
	 * Shows the string list stored under ARG_PLANET_NUMBER in a spinner and toasts it; the
	 * arguments must contain that list.
	 */
	public static class PlanetFragment extends Fragment
	{
		public static final String ARG_PLANET_NUMBER = "planet_number";
		Spinner spinner;

		public PlanetFragment()
		{
			// Empty constructor required for fragment subclasses
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.frag1, container, false);
			ArrayList ItemsfromCat = getArguments().getStringArrayList(ARG_PLANET_NUMBER);
			ArrayAdapter<ArrayList> adapter = new ArrayAdapter<ArrayList>(rootView.getContext(), android.R.layout.simple_spinner_item, ItemsfromCat);
			spinner.setAdapter(adapter);

			Utilities.showToast(ItemsfromCat.toString());
			return rootView;

		}
	}

	/**
	 * Inflates the activity_load_so layout and reads the name list from its arguments.
	 */
	public static class LoadItemFragment extends Fragment
	{
		public static final String ARG_PLANET_NUMBER = "planet_number";

		public LoadItemFragment()
		{
			// Empty constructor required for fragment subclasses
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			View rootView = inflater.inflate(R.layout.activity_load_so, container, false);
			ArrayList ItemsfromCat = getArguments().getStringArrayList(ARG_PLANET_NUMBER);
			return rootView;

		}
	}
}
