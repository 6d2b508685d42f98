/*
 * Lets the user pick items from a list fetched over the network and send them as a sales order
 * voucher. onCreate fetches from the saved URL with ProcessRequest, parses the reply into a DOM
 * and fills a multiple-choice list with the text of every ITEMS element. Pressing the button
 * builds an import envelope from VoucherHeader, VoucherLedgerEntries, one inventory entry per
 * checked row and VoucherFooter. It then shows only the sent items and posts the XML with
 * PostSOtoTally, which reports the returned status in a toast. The static vAppContext must be set
 * before the list is built, because the view lookups and getUserName go through it.
 */
package a.ascenttally;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LoadSO extends FragmentActivity {

	private static final String SERVER_COMPANY_NAME_TAG="SERVERCOMPANYNAME";
	private static final String TRB_URL_TAG="TRBURL";
	public String XmlResp=null;
	private final String PSINAMEPArent="ITEMS";
	private final String PSINAME="SINAME";
	private final String PSIRATE="SIRATE";
	private static final String STATUS_TAG="STATUS";
	private static final String BSNAME_TAG="BSNAME";
	private static final String BSAMT_TAG="BSAMT";
	private static final String PSTATUS="STATUS";
	public EditText Econnection=null;
	public ArrayList Ilist;
	private ListView LIview;
	public static  ListView Lview;
	private static ListAdapter Ladapter;
	private static ListAdapter SelectedLadapter;
	private static Button SelectedListDisplay;
	private static SharedPreferences Usfgeturl,UsgetUserName;
	private static String LedEntries,VchFooter,VchHeader;
	private static AlertDialog UAD;
	private static String  UserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_so);
		Utilities.setApplicationContext(this);
		// Must run before the reply arrives, since GetSetIList finds its views and getUserName
		// reads preferences through vAppContext.
		setApplicationContext(this);
		String Seconn=getSharedPreferences("ConnSettings",MODE_PRIVATE).getString("ConnUrl", "Set Connection");
	
		Utilities.showToast("Connecting to : "+Seconn);
		 // ProcessRequest is given only the URL; its reply string is parsed into a DOM in
		 // onPostExecute.
		 new ProcessRequest()
		 {
			 @Override
			 public void onPostExecute(String result)
			 {
				 Document doc=ParseTallyData.vCreateDom(result);
				 // Matches every ITEMS element in document order, and each element's full text
				 // content becomes one list row.
				 NodeList server_Itemname_node=doc.getElementsByTagName(PSINAMEPArent);
				 GetSetIList(server_Itemname_node);
			 }
		 }.execute(Seconn);
	}
	
	/**
	 * Requires setApplicationContext to have been called first, or vAppContext is null. The stored
	 * LOGINUSER (the signed-in account) becomes the ledger of the voucher's party entry.
	 */
	static String getUserName()
	{
		UsgetUserName=vAppContext.getSharedPreferences("ConnSettings",MODE_PRIVATE);
		String UserName =UsgetUserName.getString("LOGINUSER", "Set Connection");
		return UserName;
	}
	
	/**
	 * Static so that the static getUserName can read preferences; it holds whichever activity last
	 * called setApplicationContext.
	 */
	private static Activity vAppContext=null;
	
	static void setApplicationContext(Activity pAppContext)
	{
		vAppContext= pAppContext;
	}
	
	public void GetSetIList(NodeList Nl)
	{
		// With no ITEMS elements the list is empty, but the button still works and builds a
		// voucher with no inventory entries and a party amount of -0.
		ArrayList<String> menuItems = new ArrayList<String>();
		
		for(int i=0;i<Nl.getLength();i++)
		{
			Node CurItem=Nl.item(i);
			String Sitem=CurItem.getTextContent();
			menuItems.add(Sitem);
		}
		
		Ladapter = new ArrayAdapter<String>(getApplicationContext(),R.layout.ascent_list_multiple_choice, menuItems);
		LIview = (ListView)vAppContext.findViewById(R.id.FSListView);
		LIview.setAdapter(Ladapter);
		// Multiple choice is what makes getCheckedItemPositions and getCheckedItemCount report the
		// ticked rows that the button reads.
		LIview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		LIview.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

		    @Override
		    public void onItemClick(AdapterView<?> parent, View view,
		            int position, long id) {
		    	}
		});
		
		SelectedListDisplay = (Button)vAppContext.findViewById(R.id.sobutton);
		SelectedListDisplay.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				// Keys are adapter positions. An item checked and then unchecked stays in the
				// array with a false value and is left out.
				SparseBooleanArray CheckedList=LIview.getCheckedItemPositions();
				ArrayList<String> SelectedItems=new ArrayList<String>();
				StringBuilder VchString=new StringBuilder();
				// Each inventory entry is worth 1.00, so this count sets the party amount. For
				// example, three checked rows give AMOUNT -3 against three entries of 1.00.
				int Numitems=LIview.getCheckedItemCount();
				String CurrentItem;
				// A new UUID on each press, used both as the voucher REFERENCE and as every batch
				// ORDERNO, so all entries point to this one order.
				String UniqueId=UUID.randomUUID().toString();
				// The order of appends matters: the header leaves VOUCHER open, the ledger and
				// inventory entries go inside it, and the footer closes it.
				VchString.append(VoucherHeader(UniqueId));
				VchString.append(VoucherLedgerEntries(Numitems));
				for(int j=0;j<CheckedList.size();j++)
				{
					int ItemPos=CheckedList.keyAt(j);
					if(!CheckedList.valueAt(j))
						continue;
					// Positions index the list as it is shown now, which after a send holds only
					// the items sent.
					SelectedItems.add((String)LIview.getItemAtPosition(ItemPos));
					CurrentItem=(String)LIview.getItemAtPosition(ItemPos);
					// htmlEncode escapes characters such as & and < in item names so they cannot
					// break the XML. The rate, quantity, godown, batch, ledger and due date are
					// fixed for every item.
					VchString.append("<ALLINVENTORYENTRIES.LIST><STOCKITEMNAME>"+TextUtils.htmlEncode(CurrentItem)+"</STOCKITEMNAME><ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE><ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE><RATE>1.00/nos</RATE><AMOUNT>1.00</AMOUNT><ACTUALQTY>1 nos</ACTUALQTY><BILLEDQTY>1 nos</BILLEDQTY><BATCHALLOCATIONS.LIST><GODOWNNAME>Main Location</GODOWNNAME><BATCHNAME>Primary Batch</BATCHNAME><INDENTNO /><ORDERNO>"+UniqueId+"</ORDERNO><TRACKINGNUMBER /><DYNAMICCSTISCLEARED>No</DYNAMICCSTISCLEARED><AMOUNT>1.00</AMOUNT><ACTUALQTY>1 nos</ACTUALQTY><BILLEDQTY>1 nos</BILLEDQTY><ORDERDUEDATE>1-Apr-2015</ORDERDUEDATE></BATCHALLOCATIONS.LIST><ACCOUNTINGALLOCATIONS.LIST><LEDGERNAME>Sales</LEDGERNAME><ISDEEMEDPOSITIVE>No</ISDEEMEDPOSITIVE><ISPARTYLEDGER>No</ISPARTYLEDGER><ISLASTDEEMEDPOSITIVE>No</ISLASTDEEMEDPOSITIVE><AMOUNT>1.00</AMOUNT></ACCOUNTINGALLOCATIONS.LIST></ALLINVENTORYENTRIES.LIST>");
							}
				VchString.append(VoucherFooter());
				CurrentItem=VchString.toString();
				// The list switches to plain rows of the items just sent, with no check marks.
				SelectedLadapter=new ArrayAdapter<String>(LoadSO.this.getApplicationContext(), android.R.layout.simple_list_item_1, SelectedItems);
				LIview.setAdapter(SelectedLadapter);
				// The URL is read again at press time instead of reusing the value read in
				// onCreate.
				Usfgeturl=getApplicationContext().getSharedPreferences("ConnSettings",MODE_PRIVATE);
				String Seconn=Usfgeturl.getString("ConnUrl", "Set Connection");
				PostSOtoTally(CurrentItem,Seconn);
			}
		});
		
	}
	
	
	/**
	 * Builds the envelope up to the voucher's own fields with a fixed date and party; VOUCHER,
	 * TALLYMESSAGE, DATA, BODY and ENVELOPE stay open for the entries and VoucherFooter. The
	 * result is also kept in the static VchHeader.
	 */
	private static String VoucherHeader(String UniqueId)
	{
		VchHeader="<ENVELOPE>"
				+ "<HEADER>"
				+ "<VERSION>1</VERSION>"
				+ "<TALLYREQUEST>IMPORT</TALLYREQUEST>"
				+ "<TYPE>DATA</TYPE>"
				+ "<ID>VOUCHERS</ID>"
				+ "</HEADER>"
				+ "<BODY>"
				+ "<DESC>"
				+ "<STATICVARIABLES>"
				+ "<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>"
				+ "</STATICVARIABLES>"
				+ "</DESC>"
				+ "<DATA>"
				+ "<TALLYMESSAGE>"
				+ "<VOUCHER>"
				+ "<ACTION>CREATE</ACTION>"
				+ "<DATE>20150401</DATE>"
				+ "<VOUCHERNUMBER></VOUCHERNUMBER>"
				+ "<REFERENCE>"+UniqueId+"</REFERENCE>"
				+ "<PARTYNAME>DEMOPARTY</PARTYNAME>"
				+ "<VOUCHERTYPENAME>Sales Order</VOUCHERTYPENAME>"
				+ "<PARTYLEDGERNAME>DEMOPARTY</PARTYLEDGERNAME>"
				+ "<BASICBASEPARTYNAME>DEMOPARTY</BASICBASEPARTYNAME>"
				+ "<ISOPTIONAL>No</ISOPTIONAL>";
		
	return VchHeader;
	}
	/**
	 * The party entry is the signed-in user's ledger, marked deemed positive with a negative
	 * amount. With N checked items it is -N, which sums to zero against the N inventory amounts of
	 * 1.00.
	 */
	private static String VoucherLedgerEntries(int Numitems)
	{
		String User=getUserName();
		LedEntries="<LEDGERENTRIES.LIST>"
				+ "<LEDGERNAME>"+TextUtils.htmlEncode(User)+"</LEDGERNAME>"
				+ "<ISDEEMEDPOSITIVE>Yes</ISDEEMEDPOSITIVE>"
				+ "<ISPARTYLEDGER>Yes</ISPARTYLEDGER>"
				+ "<ISLASTDEEMEDPOSITIVE>Yes</ISLASTDEEMEDPOSITIVE>"
				+ "<AMOUNT>-"+Numitems+"</AMOUNT>"
				+ "</LEDGERENTRIES.LIST>";
		
		return LedEntries;
	}
	/**
	 * Closes, innermost first, the five elements VoucherHeader leaves open.
	 */
	private static String VoucherFooter()
	{
		VchFooter="</VOUCHER>"
				+ "</TALLYMESSAGE>"
				+ "</DATA>"
				+ "</BODY>"
				+ "</ENVELOPE>";
		return VchFooter;
	}
	/**
	 * Static so the click handler can call it; the voucher XML and URL are passed to execute in
	 * the same order as in LoadProductData.
	 */
	private static void  PostSOtoTally(String SelectedItems,String Url)
	{
		new CreateSOinTally() 
		{
			@Override
			public void onPostExecute(String result) 
			{
					// Only a status of "1" counts as success; any other value shows the failure
					// toast.
					if(ParseTallyData.GetStatus(result).equals("1"))
						Utilities.showToast("SO Successfully Updated in Tally");
					else
						Utilities.showToast("Unfortunatly SO was not Updated in Tally\n do you want to Send Order via Email?");
				
				}
		}.execute(SelectedItems,Url);
	}
}
