/*
 * Static helpers shared by the app's screens, all acting on the single Activity stored by
 * setApplicationContext, which must be set before any method here shows a toast or dialog or looks
 * up a view. They read the ConnSettings preferences for the user, the party ledger and the
 * connection URL, and they fill list views from node lists or XML fetched from Tally. The
 * categories list keeps the raw XML so that a later click can parse it again and show that
 * category's items. A Sales Order import request is built from the checked rows of FSListView and
 * sent through CreateSOinTally, and the returned status picks between a success toast plus a share
 * intent and a failure toast.
 */
package a.ascenttally;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds all state in static fields, so the last screen that called setApplicationContext owns
 * every dialog, toast and view lookup made here.
 */
public class Utilities {
	
	//Global Variabled decleration
	private static Activity vAppContext = null;
	/**
	 * Holds only the most recent toast; each call to showToast replaces it.
	 */
	private static Toast vToastMsg = null;
	/**
	 * Set by showProgressDialog and cleared by hideProgressDialog; CloseDBox dismisses it without
	 * clearing it.
	 */
	private static ProgressDialog vRingProgressDialog = null;
	/**
	 * Points to the same map that ShowDialog returned, once its Save button has been pressed.
	 */
	public  static  HashMap<String, String> DUserData=null;
	private static ListView Lview;
	private static ListView LIview;
	private static EditText PET;
	private static Document UxmlDOMDoc;
	private static CheckBox ICbox;
	private static String XmlDatafromTally;
    public static String DialogFragmentQty;
    /**
     * Tag of the elements whose child elements are one category's items; it is looked up by the
     * position of the clicked category.
     */
    private static final String PSINAMEPArent = "CATEGORYITEMS";
	/**
	 * Child tag names read from each item element by GetandDisplayNodeList.
	 */
	private static final String PSINAME = "SINAME";
	private static final String PSIRATE = "SIRATE";
	private static final String PSTATUS = "STATUS";
	public static ProgressDialog AProgress;
	
	private static NodeList ListofItems=null;
	private static NodeList datafromtally;
	private static ListAdapter Ladapter;
	private static ListAdapter SelectedLadapter;
	private static ListAdapter ScatLadapter;
	private static ListView ScatLview;
	private static SharedPreferences UsgetUserName;
	private static Button SelectedListDisplay;
	private static SharedPreferences Usfgeturl;
	private static AlertDialog UAD;
	private static StringBuilder FinalStringBuilder;
	private static String VchHeader;
	private static String VchFooter;
	private static String LedEntries;
	/**
	 * Its text form is shown in a toast just before a sales order is posted.
	 */
	public static ArrayList ProductDesc = new ArrayList();
	static void setApplicationContext(Activity pAppContext) {
		vAppContext = pAppContext;
	}
	static Activity getApplicationContext() {
		return vAppContext;
	}
	// Common Method to be used to display Loading Progress across application
	static void showProgressDialog(String pHeadingToBeDisplayed, String pBodyToBeDisplayed, boolean pIsCancelable) {
		// The dialog is indeterminate, and pIsCancelable decides whether the back key can close
		// it.
		vRingProgressDialog = ProgressDialog.show(vAppContext, pHeadingToBeDisplayed, pBodyToBeDisplayed, true, pIsCancelable);
	}
	
	// Common Method to be used to hide overall application Loading Specific ProgressDialog
	static void hideProgressDialog() {
		// The null check lets this run when no dialog is showing, and clearing the field
		// afterwards makes a second call do nothing.
		if (vRingProgressDialog != null) {
			vRingProgressDialog.dismiss();
		}
		vRingProgressDialog = null;
	}
	static void CloseDBox(){
		try {
			// Blocks the calling thread for 300 ms before dismissing; it needs showProgressDialog
			// to have run first, since the field is read without a check.
			Thread.sleep(300);
			vRingProgressDialog.dismiss();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	// Common Method to be used to display Toast Messages across application
	static void showToast(String pMsg) {
		vToastMsg = Toast.makeText(vAppContext, pMsg, Toast.LENGTH_LONG);
		vToastMsg.show();
	}
	static void DisplayText(String pMsg){
		// Looks up R.id.RespText in the stored Activity on every call, so that Activity's layout
		// must contain that EditText.
		PET = (EditText)getApplicationContext().findViewById(R.id.RespText);
		PET.setText(pMsg);
	}
	
	static void AddCheckBox(int id){
		String s = Integer.toString(id);
		CheckBox cb = new  CheckBox( getApplicationContext() );
		// The view id is offset by 10 from the label, so id 5 gives view id 15 and the text "5".
		cb.setId( id + 10); // this is the ID value you wish to set the check box to
		cb.setText( s );   // this is the text next to the checkbox
		showToast(s);
	}
	
	
	/**
	 * Each node is cast to Element, so every entry of Nl must be an element node; SINAME and
	 * SIRATE are read from it.
	 */
	static void GetandDisplayNodeList(NodeList Nl){
		ArrayList<HashMap<String, String>> menuItems = new ArrayList<HashMap<String, String>>();
		for (int i = 0; i < Nl.getLength(); i++) {
		    Node CurItem = Nl.item(i);
		    //Get Sort Name of Items in 
		    String Sitem = CurItem.getTextContent();
		    
			HashMap<String, String> map = new HashMap<String, String>();
			Element e = (Element) Nl.item(i);
			map.put(PSINAME, ParseTallyData.getValue( e, PSINAME));
			map.put(PSIRATE, ParseTallyData.getValue( e, PSIRATE));
			menuItems.add(map);
			// Each pass overwrites the text box, so only the last node's text stays on screen
			// after the loop.
			DisplayText(Sitem);
			showToast("Item Array from Utility : " + Sitem);
		}
	}
	
	static String getUserName(){


		// Needs setApplicationContext to have run. Returns "Default" when no user was saved.
		UsgetUserName = getApplicationContext().getSharedPreferences("ConnSettings", Activity.MODE_PRIVATE);
		String UserName = UsgetUserName.getString("LOGINUSER", "Default");
		return UserName;
		
	}
	/**
	 * Uses the same ConnSettings file as getUserName and returns "Default" when no party ledger
	 * name has been saved.
	 */
	static String getPartyLedgerName(){


		UsgetUserName = getApplicationContext().getSharedPreferences("ConnSettings", Activity.MODE_PRIVATE);
		String UserName = UsgetUserName.getString("PartyLedgerName", "Default");
		return UserName;
		
	}
	
	static void  GetArrayHashMapData(ArrayList MItems){
	// Lview is set only by GetCatitems, so this must run after a category has been clicked; each
	// click reads the row's tVsiname label.
	Lview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String Sname = ((TextView)view.findViewById(R.id.tVsiname)).getText().toString();
			
		    showToast(Sname);
			
			
		}
	});
		
	}
	
	/**
	 * Fills FSListView with the text of each node as a multiple-choice list and wires the row
	 * dialog and the send button that builds the order from the checked rows.
	 */
	public static void GetSetIList(NodeList Nl){
		ArrayList menuItems = new ArrayList();
		for (int i = 0; i < Nl.getLength(); i++) {
		    Node CurItem = Nl.item(i);
		    //Get Sort Name of Items in 
		    String Sitem = CurItem.getTextContent();
		    menuItems.add(Sitem);
		}
		Ladapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_list_multiple_choice, menuItems);
		LIview = (ListView) getApplicationContext().findViewById(R.id.FSListView);
		LIview.setAdapter(Ladapter);
		LIview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        LIview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		String str = parent.getItemAtPosition(position).toString();
        		// UAD is assigned further down in this same method, and a click can only arrive
        		// after the method returns, so the dialog already exists here.
        		UAD.setMessage(str);
        		UAD.show();
        	}
        });
        AlertDialog.Builder UBuilder = new AlertDialog.Builder(getApplicationContext());
        UBuilder.setView(getApplicationContext().getLayoutInflater().inflate(R.layout.ascent_dialog, null))
               .setPositiveButton("Save", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                	   
                   }
               })
               .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                   public void onClick(DialogInterface dialog, int id) {
                       
                   }
               });     
        UAD = UBuilder.create();
      SelectedListDisplay = (Button) getApplicationContext().findViewById(R.id.sobutton);
      SelectedListDisplay.setOnClickListener(new View.OnClickListener(){
      public void onClick(View v){
    	  
    	  // Keyed by row position; an entry can be present with the value false, which is why the
    	  // loop below checks valueAt.
    	  SparseBooleanArray CheckedList = LIview.getCheckedItemPositions();
    	  ArrayList SelectedItems = new ArrayList();
    	  //Create StringBuilders for Vchentries, Ledger Entries
    	  StringBuilder VchString = new StringBuilder();
    	  //Get Amount from CheckedItems
    	  int Numitems= LIview.getCheckedItemCount();
    	  // The same id becomes the voucher REFERENCE and the ORDERNO in every inventory entry,
    	  // tying the lines to one order.
    	  String UniqueId = UUID.randomUUID().toString();
    	  
    	  // The request is built in this order: header, one party ledger entry, one inventory
    	  // entry per checked item, then the footer. The footer closes the VOUCHER,
    	  // TALLYMESSAGE, DATA, BODY and ENVELOPE tags opened in the header.
    	  VchString.append(VoucherHeader(UniqueId));
    	  // The party entry's amount is minus the number of checked rows, which balances one 1.00
    	  // entry per item: with 3 rows checked it is -3 against three 1.00 amounts.
    	  VchString.append(VoucherLedgerEntries(Numitems));
    	  
    	  //Start Looping for Selected Items
    	  for (int j = 0; j < CheckedList.size(); j++) {
    		 
    	       // Get all selected locations from list items
    	       int ItemPos = CheckedList.keyAt(j);

    	       // Get selection status of item; an item checked and then unchecked is left out
    	       if (CheckedList.valueAt(j)==true) {
    	           // Retrieve item from the list as it is shown now
    	          SelectedItems.add(LIview.getItemAtPosition(ItemPos));
    	       } else {
    	           continue;
    	       }

    	       // Get Current item's text label
    	       String CurrentItem = (String) LIview.getItemAtPosition(ItemPos);
    	       //Get Inventory Entries
    	       VchString.append("<ALLINVENTORYENTRIES.LIST>" +
    	       		"<STOCKITEMNAME>"+TextUtils.htmlEncode(CurrentItem)+"" +
    	       		"</STOCKITEMNAME><ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE><ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE>" +
    	       		"<RATE>1.00/nos</RATE>" +
    	       		"<AMOUNT>1.00</AMOUNT>" +
    	       		"<ACTUALQTY>1 nos</ACTUALQTY>" +
    	       		"<BILLEDQTY>1 nos</BILLEDQTY>" +
    	       		"<BATCHALLOCATIONS.LIST>" +
    	       		"<GODOWNNAME>Main Location</GODOWNNAME>" +
    	       		"<BATCHNAME>Primary Batch</BATCHNAME>" +
    	       		"<INDENTNO /><ORDERNO>"+UniqueId+"</ORDERNO>" +
    	       		"<TRACKINGNUMBER />" +
    	       		"<DYNAMICCSTISCLEARED>No</DYNAMICCSTISCLEARED>" +
    	       		"<AMOUNT>1.00</AMOUNT>" +
    	       		"<ACTUALQTY>1 nos</ACTUALQTY>" +
    	       		"<BILLEDQTY>1 nos</BILLEDQTY>" +
    	       		"<ORDERDUEDATE>1-Apr-2015</ORDERDUEDATE>" +
    	       		"</BATCHALLOCATIONS.LIST>" +
    	       		"<ACCOUNTINGALLOCATIONS.LIST>" +
    	       		"<LEDGERNAME>Sales</LEDGERNAME>" +
    	       		"<ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE>" +
    	       		"<ISPARTYLEDGER>No</ISPARTYLEDGER>" +
    	       		"<ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE>" +
    	       		"<AMOUNT>1.00</AMOUNT></ACCOUNTINGALLOCATIONS.LIST>" +
    	       		"</ALLINVENTORYENTRIES.LIST>");
    	       
    	       
    	 	      
    	}
    	  
    	  //After Loop ends and finished the need to append Voucher Footer
    	  VchString.append(VoucherFooter());
    	  // The request text is complete only after the footer has been appended.
    	  String XMLAllData = VchString.toString();
    	  		// After sending, the list shows only the selected items, one per row in the simple
    	  		// layout.
    	  		SelectedLadapter = new ArrayAdapter(getApplicationContext(),
                   android.R.layout.simple_list_item_1, SelectedItems);
    	  		LIview.setAdapter(SelectedLadapter);
    	  		
	    		Usfgeturl = getApplicationContext().getSharedPreferences("ConnSettings", Activity.MODE_PRIVATE);
	    		// Falls back to the text "Set Connection" when no URL has been saved.
	    		String Seconn = Usfgeturl.getString("ConnUrl", "Set Connection");
	    		showToast(ProductDesc.toString());
	    	    //Send the order; the Order saved message is shared once Tally has it
        	    PostSOtoTally(XMLAllData, Seconn);
      }
      });
	}
	private static void SaveData(String desc){
		
	}
	public static void  ShareData(){
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		// Shares a fixed plain-text message through the system chooser started from the stored
		// Activity.
		sendIntent.putExtra(Intent.EXTRA_TEXT, "Sales Order Saved ");
		sendIntent.setType("text/plain");
		vAppContext.startActivity(sendIntent);
	}
	
	/**
	 * Opens ENVELOPE, HEADER, BODY, DATA, TALLYMESSAGE and VOUCHER with a fixed party of
	 * DEMOPARTY; it also keeps the text in VchHeader.
	 */
	private static String VoucherHeader(String id){
		VchHeader = "<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>IMPORT</TALLYREQUEST>" +
				"<TYPE>DATA</TYPE><ID>VOUCHERS</ID></HEADER><BODY><DESC><STATICVARIABLES>" +
				"<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>" +
				"</STATICVARIABLES>" +
				"</DESC><DATA><TALLYMESSAGE><VOUCHER><ACTION>CREATE</ACTION>" +
				"<DATE>20150401</DATE><VOUCHERNUMBER></VOUCHERNUMBER>" +
				"<REFERENCE>"+id+"</REFERENCE>"+
				"<PARTYNAME>DEMOPARTY</PARTYNAME>" +
				"<VOUCHERTYPENAME>Sales Order</VOUCHERTYPENAME>" +
				"<PARTYLEDGERNAME>DEMOPARTY</PARTYLEDGERNAME><BASICBASEPARTYNAME>DEMOPARTY</BASICBASEPARTYNAME>" +
				"<ISOPTIONAL>No</ISOPTIONAL>";
		return VchHeader;	
	
	}
	/**
	 * The amount is written as a minus sign followed by num, so 0 gives "-0".
	 */
	private static String VoucherLedgerEntries(int num){
		 LedEntries= "<LEDGERENTRIES.LIST><LEDGERNAME>DEMOPARTY</LEDGERNAME>" +
		 		"<ISDEEMEDPOSITIVE>Yes</ISDEEMEDPOSITIVE><ISPARTYLEDGER>Yes</ISPARTYLEDGER>" +
		 		"<ISLASTDEEMEDPOSITIVE>Yes</ISLASTDEEMEDPOSITIVE><AMOUNT>-"+num+"</AMOUNT></LEDGERENTRIES.LIST>";
		return LedEntries;
		
	}
	/**
	 * Must be the last part appended, because it closes the tags in the reverse of the order
	 * VoucherHeader opened them.
	 */
	private static String VoucherFooter(){
		VchFooter = "</VOUCHER></TALLYMESSAGE></DATA></BODY></ENVELOPE>";
		return VchFooter;
		
	}
	
	/**
	 * The xml and url are passed in the same order that ReturnRegister uses for its export
	 * request.
	 */
	private static void PostSOtoTally(String xml,String url){
		//Create Instance of AsyncTask
		new CreateSOinTally() {
			@Override
            public void onPostExecute(String ResponseResult) {
                 String STATUS =ParseTallyData.GetStatus(ResponseResult);
                 // Only a status of "1" counts as success; any other value takes the failure
                 // branch.
                 if(STATUS.equals("1")){
                	 //Show User about status updated in Tally
                	 showToast("SO Successfully Updated in Tally");
                	 ShareData();
                 }
                 else{
                	 showToast("Unfortunatly SO was not Updated in Tally\n do you want to Send Order via Email?");
                }
            }
		}.execute(xml,url);
			
	}
	
	/**
	 * Same list setup as GetSetIList but on ProductListView, where a click only shows the row
	 * position in a toast.
	 */
	public static void GetSetCatList(NodeList Nl){
		ArrayList CatmenuItems = new ArrayList();
		for (int i = 0; i < Nl.getLength(); i++) {
		    Node CurItem = Nl.item(i);
		    //Get Sort Name of Items in 
		    String Sitem = CurItem.getTextContent();
		    CatmenuItems.add(Sitem);
		}
		ScatLadapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_list_multiple_choice, CatmenuItems);
		ScatLview = (ListView) getApplicationContext().findViewById(R.id.ProductListView);
		ScatLview.setAdapter(ScatLadapter);
		ScatLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        ScatLview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        		String pos = Integer.toString(position);
        		showToast("Item Selected"+pos);
        	}
        });

	}
	
	/**
	 * Shows one row per SICATNAME element and keeps the raw XML so that a click can look up that
	 * category's items later.
	 */
	public static void GetSetCatListData(String Xml){
		//Create DOM from XML String
		   UxmlDOMDoc = ParseTallyData.vCreateDom(Xml);
			//Get Elementry By Tag Name
		    NodeList Cat_node = UxmlDOMDoc.getElementsByTagName("SICATNAME");
		    ArrayList CatmenuItems = new ArrayList();
		    //Save the Xml Data fetched from Tally by share data 
		    XmlDatafromTally = Xml;
			for (int i = 0; i < Cat_node.getLength(); i++) {
			    Node CurItem = Cat_node.item(i);
			    //Get Sort Name of Items in 
			    String Sitem = CurItem.getTextContent();
			    CatmenuItems.add(Sitem);
			}
			ScatLadapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_list_multiple_choice, CatmenuItems);
			ScatLview = (ListView) getApplicationContext().findViewById(R.id.ProductListView);
			ScatLview.setAdapter(ScatLadapter);
			ScatLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	        ScatLview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
	        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	        		// Row position i selects the i-th CATEGORYITEMS element, so the order of the
	        		// category names must match the order of those elements in the XML.
	        		GetCatitems(XmlDatafromTally,position);
	        	}
	        });
	}
	
	/**
	 * Parses the whole stored XML again on each click and replaces the category list in
	 * ProductListView with the chosen category's items.
	 */
	private static String GetCatitems(String xdata,int Pos){
		//Create DOM from XML String
		UxmlDOMDoc = ParseTallyData.vCreateDom(xdata);
		//Get Elementry By Tag Name
		NodeList Cat_node = UxmlDOMDoc.getElementsByTagName(PSINAMEPArent);
	    ArrayList ICatmenuItems = new ArrayList();
	    //Get Category Items by position
	    Node CurItem = Cat_node.item(Pos);
	    // Only element children become rows, so whitespace text between tags is skipped; a
	    // category with child elements holding A and B gives the rows "A" and "B" and the toast
	    // "[A, B]".
	    NodeList ItemObjects = CurItem.getChildNodes();
	    // Each item of the category becomes one row
	    for (int i = 0; i < ItemObjects.getLength(); i++)
	        if (ItemObjects.item(i).getNodeType() == Node.ELEMENT_NODE)
	            ICatmenuItems.add(ItemObjects.item(i).getTextContent());
		String Result =  ICatmenuItems.toString();
		showToast("Selected Cat Items"+ Result);
		SelectedLadapter = new ArrayAdapter(getApplicationContext(),R.layout.ascent_list_multiple_choice, ICatmenuItems);
		// Setting Lview here is what lets GetArrayHashMapData attach its click listener later.
		Lview = (ListView) getApplicationContext().findViewById(R.id.ProductListView);
		Lview.setAdapter(SelectedLadapter);
		Lview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		return "";
		}
	
	public static HashMap<String, String> ShowDialog(String Title){
		
		
		final Dialog dialog = new Dialog(getApplicationContext());
		dialog.setTitle(Title);
		dialog.setContentView(R.layout.ascent_dialog);
		dialog.show();
		EditText EQty = (EditText)dialog.findViewById(R.id.DQty);
		EditText EWt = (EditText)dialog.findViewById(R.id.DWt);
		EditText EDesc = (EditText)dialog.findViewById(R.id.Ddesc);
		Button Savedata = (Button)dialog.findViewById(R.id.DSaveData);
		Button Canceldata = (Button)dialog.findViewById(R.id.DCancelData);
		final HashMap<String, String> DData = new HashMap<String, String>() ;
		//Set the User Value in Temp HashMap DData
		Savedata.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				// The three fields are read when Save is pressed, not when the dialog opens, so
				// they hold what the user typed.
				DData.put("QUANTITY",EQty.getText().toString());
				DData.put("WEIGHT",EWt.getText().toString());
				DData.put("REMARKS", EDesc.getText().toString());
				// Passes the same map object that this method returned, so the caller's map and
				// DUserData both see the saved values.
				SaveUData(DData);
				showToast("Data Saving is : " + DData.toString());
				dialog.cancel();
				
			}
			
		});
		Canceldata.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				showToast("Data was not Saved");
				dialog.cancel();
				
			}
			
		});
		// The dialog stays open after this returns. The returned map DData is filled, and kept as
		// DUserData, when Save is pressed.
		return DData;
		
	}
	
	/**
	 * Keeps a reference to the map rather than a copy, so later changes to the caller's map also
	 * show in DUserData.
	 */
	public static void SaveUData(HashMap<String, String> UserData){
		DUserData = UserData;
	}
	/**
	 * Stores the quantity in DialogFragmentQty and returns the same value, after showing it in a
	 * toast.
	 */
	public static String GetQuantityfromDialog(String Qty){
		showToast("Qty :" + Qty);
		DialogFragmentQty = Qty;
		return DialogFragmentQty;
		
	}
	
	
	
}
