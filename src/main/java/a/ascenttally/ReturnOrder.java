/*
 * Builds a return entry for Tally from items the user picks on the phone, and posts it as a Credit
 * Note voucher. On start the activity sends an export request to the saved connection URL. The
 * reply fills StockCategoryList and FetchedDataofTally and closes the progress dialog. The add
 * dialog filters the fetched items by the chosen category and appends the picked item, rate,
 * quantity, weight and remarks to AddedDataofTally, whose rows the list view shows. A tap edits a
 * row, a long press removes one, and each change recomputes the totals and VchTotalAmt. Sending
 * builds the voucher XML from header, party ledger entry, one inventory block per row and footer,
 * posts it, and closes the screen when Tally reports status 1.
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

public class ReturnOrder extends Activity{
	
	
	private static SimpleDateFormat  CurrentDateFormat=null;
	/**
	 * Set once in onCreate and written into the voucher DATE and into every ORDERDUEDATE, so all
	 * of them carry the day the screen was opened, not the day it was sent.
	 */
	private static String formattedDate =null;
	public static String Seconn;
	/**
	 * Sum of quantity times rate over AddedDataofTally. Only SetTotalsList writes it, and every
	 * add, edit and removal calls that, so it matches the list when the send button passes it on.
	 */
	private static BigDecimal VchTotalAmt;
	private static FinalUserListAdapter aLadapter;
	private static HashMapListAdapter HaLadapter;
	private static ListView FLview,ScatLview;
	private static StringBuilder FinalStringBuilder;
	/**
	 * One map per fetched ITEMS element, holding whichever of STOCKITEMNAME, RATE, CATEGORY,
	 * QUANTITY, WEIGHT and REMARKS were present. It is filled only by SetDatainListCatItems.
	 */
	public static ArrayList<HashMap<String, String>> FetchedDataofTally = null;
	/**
	 * Stays null until the Tally reply is parsed. GetDataDialog uses that null as its "not loaded
	 * yet" signal.
	 */
	public static ArrayList StockCategoryList = null;
	public static ArrayList StockItemList = null;
	/**
	 * The user's order lines. Index i here is row i of the list view, and the click, long-click
	 * and edit handlers rely on that to find the entry.
	 */
	public ArrayList<HashMap<String, String>> AddedDataofTally = new ArrayList<HashMap<String, String>>();
	private static ListAdapter ScatLadapter;
	private static Activity vAppContext = null;
	private Spinner CatgorySpinner;
	public Spinner SISpinner;
	public ProgressDialog mProgress;
	private static AlertDialog UAD;
	private static Button SelectedListDisplay;
	/**
	 * Set only by the item spinner listener and cleared when the category changes. The save button
	 * refuses to add a line while it is null.
	 */
	public String SelectedItem;
	public String SelectedItemRate;
	private static String VchHeader,VchFooter,LedEntries;
	
	
	public void onBackPressed() {
		
		finish();
		super.onBackPressed();
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_return_order);
		
		
		Utilities.setApplicationContext(this); 
		HashMapListAdapter.setApplicationContext(this); 
		FinalUserListAdapter.setApplicationContext(this); 
		
		//Fetching Datetime and setting
		CurrentDateFormat = new SimpleDateFormat("dd-MMM-yyyy");
		// The pattern yields day, three-letter English month and four-digit year. The same string
		// is sent as the voucher DATE and every ORDERDUEDATE.
		formattedDate = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
		TextView OrderDate = (TextView) findViewById(R.id.TVDate);
		OrderDate.setText(formattedDate);
		
		 
		 
    	// Url Connection String
		SharedPreferences settings = getSharedPreferences("ConnSettings",MODE_PRIVATE);
		// With no saved URL the default text is still passed on as the URL, so loading starts
		// either way.
		Seconn =settings.getString("ConnUrl","Set Connection");
		
		//Loading Catgories and Items list from Tally
		SendGetRespDataofCategorySI(Seconn);
		
		// Created after the request is started. It must exist before the reply comes back, because
		// SetDatainListCatItems dismisses it.
		mProgress = new ProgressDialog(this);
		mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
		mProgress.show();
		
		Button Addproduct=(Button)findViewById(R.id.AddProduct);
				
		Addproduct.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
			GetDataDialog();
				
				
			}
		});
		
		 
		
		SelectedListDisplay = (Button)findViewById(R.id.SendOrder);
		
		SelectedListDisplay.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
			// Sending is refused while the list is empty, so a voucher always carries at least one
			// inventory block.
			int Nodata=AddedDataofTally.size();
				
				if(Nodata==0){
					
					Utilities.showToast("No Data Entered");
					
				}else{
					
					//Posting the entries to Tally
					GetandPostSotoTally(AddedDataofTally,VchTotalAmt);
				}							
				
			}
		});
		
	}
	
	
	//*******************Application Context Sharing*********************
		
	static void setApplicationContext(Activity pAppContext) {
		vAppContext = pAppContext;
	}
	
	// A dialog left showing when the screen goes, e.g. on rotation, is closed with it
	@Override
	protected void onDestroy() {
		mProgress.dismiss();
		super.onDestroy();
	}
	
	//Fetching StockItem and StockCategories from Tally*************
	private String SendGetRespDataofCategorySI(String Url){
		
		// Nothing assigns xml, so the method always returns the empty string. The data only comes
		// back through onPostExecute.
		String xml="";
		
		String STOCKiTEMDataRequestXML="<ENVELOPE>"+
			    "<HEADER>"+
			        "<VERSION>1</VERSION>"+
			        "<TALLYREQUEST>EXPORT</TALLYREQUEST>"+
			        "<TYPE>DATA</TYPE>"+
			        "<ID>Lincked CatSI Report</ID>"+
			    "</HEADER>"+
			    "<BODY>"+
			        "<DESC>"+
			            "<STATICVARIABLES>"+
			                "<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>"+
			            "</STATICVARIABLES>"+
			            	
			        "</DESC>"+
			    "</BODY>"+
			"</ENVELOPE>";
		
		
			// Sending Xml Request to fetch Product Stock data
		CreateSOinTally Task=new CreateSOinTally(){
			
			
			public void onPostExecute(String result) {
				
				// getElementsByTagName matches at any depth, so SICATNAME and ITEMS elements are
				// collected wherever they sit in the reply, in document order.
				Document xmlDOMDoc = ParseTallyData.vCreateDom(result);
						
				NodeList Cat_node = xmlDOMDoc.getElementsByTagName("SICATNAME");
				NodeList Item_node = xmlDOMDoc.getElementsByTagName("ITEMS");
				SetDatainListCatItems(Cat_node,Item_node);
				
			}
		};
		
		Task.execute(STOCKiTEMDataRequestXML,Url);
		
		return xml;
	}


	//Setting both category Item list and StockItem list from Tally 
	private void SetDatainListCatItems(NodeList Cat, NodeList SI) {
	
		// Category names keep the reply's order and are not deduplicated. This list becomes the
		// category spinner's entries as is.
		ArrayList CatmenuItems = new ArrayList();
    	ArrayList<HashMap<String, String>> HAItemDetails = new ArrayList<HashMap<String, String>>();
    	
    	 for (int i = 0; i < Cat.getLength(); i++) {

             Node CCurItem = Cat.item(i);
             
             String CSitem = CCurItem.getTextContent();
             CatmenuItems.add(CSitem);
    	 }
    	
    	for (int j = 0; j < SI.getLength(); j++) {

            Node CurItem = SI.item(j);
            
            // Each child is matched by element name below. A child whose name matches none of the
            // six, such as whitespace text between elements, is skipped.
            NodeList ItemObjects = CurItem.getChildNodes();

            HashMap<String,String> ItemNodeDetails  =new HashMap<String, String>();   
            
            for(int k = 0; k < ItemObjects.getLength(); k++){
        		
            	Node IDetailesCurItem = ItemObjects.item(k);
            	
            	// The match ignores case, so sirate and SIRATE both fill RATE. A repeated child
            	// overwrites the earlier value under the same key.
            	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SINAME"))
            		ItemNodeDetails.put("STOCKITEMNAME",IDetailesCurItem.getTextContent());
        		
            	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIRATE"))
            		ItemNodeDetails.put("RATE",IDetailesCurItem.getTextContent());
            	
            	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SICATEGORY"))
            		ItemNodeDetails.put("CATEGORY",IDetailesCurItem.getTextContent());
            	
            	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIQUANTITY"))
            		ItemNodeDetails.put("QUANTITY",IDetailesCurItem.getTextContent());
            	
            	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIWEIGHT"))
            		ItemNodeDetails.put("WEIGHT",IDetailesCurItem.getTextContent());
            	
            	if(IDetailesCurItem.getNodeName().equalsIgnoreCase("SIREMARKS"))
            		ItemNodeDetails.put("REMARKS",IDetailesCurItem.getTextContent());
        		
        	}
        	// adding item details to the list
         if(ItemNodeDetails != null && !ItemNodeDetails.isEmpty()){
         // An ITEMS element with none of the recognised children is left out, so every stored map
         // has at least one key.
         HAItemDetails.add(ItemNodeDetails);
         }
    	
    	}
    	
    	// Both lists are swapped in at once, after parsing ends. From here on GetDataDialog opens
    	// instead of showing the wait toast.
    	StockCategoryList = CatmenuItems;
    	FetchedDataofTally = HAItemDetails;
    	
    	Utilities.showToast("Data Loaded....Add Products");
    	
    	
    	mProgress.dismiss();
		
	}
		
	
	//Displaying Dialog with spinner for selection of Item in list
	
	public void GetDataDialog(){
		
		// Nothing to choose from until Tally's categories and items have arrived
		if(StockCategoryList == null){
			Utilities.showToast("Wait a moment....");
			return;
		}
		
		// A new dialog is built on each Add press, and its spinners and fields live only as long
		// as it.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		dialog.setContentView(R.layout.product_selection);
		
		dialog.show();
		
		final EditText EQty = (EditText) dialog.findViewById(R.id.FQty);
		final EditText EWt = (EditText) dialog.findViewById(R.id.Fweight);
		final EditText EDesc =	(EditText) dialog.findViewById(R.id.FDesc);
		EDesc.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		
	
		
		Button Savedata = (Button) dialog.findViewById(R.id.FDone);
	 	Button Canceldata = (Button) dialog.findViewById(R.id.FCancel);
		
		Spinner CatSpinner = (Spinner) dialog.findViewById(R.id.SiCategoryspinner);
		ArrayAdapter Spinneradapter = new ArrayAdapter(
				getApplicationContext(), R.layout.ascent_spinnerlayout,
				StockCategoryList);

		CatSpinner.setAdapter(Spinneradapter);
		// Choosing a category rebuilds the item spinner. It does so from only those fetched items
		// whose CATEGORY equals the chosen name exactly, case included.
		CatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent,
							View container, int position, long id) {
						
						String SelectedCategory = String.valueOf(parent.getItemAtPosition(position));						
						// A category without items leaves no item selected
						SelectedItem = null;
						SelectedItemRate = null;
						
						// Declared final because the inner item listener reads it to map a spinner
						// position back to its rate.
						final ArrayList<HashMap<String, String>> SiListHM = new ArrayList<HashMap<String, String>>();
						
						HashMap<String,String> SIListElements = new HashMap<String, String>();
					 
						ArrayList SiList = new ArrayList();
						
						 for (int i = 0; i < FetchedDataofTally.size(); i++) {
			                  
			                // Stock Group (Category) ItemName and Rate from index array List i
							 HashMap<String, String> CurrentDataSource = FetchedDataofTally
			                             .get(i);
							 
							String Cat = CurrentDataSource.get("CATEGORY");						 
							 
							 // A fresh map per source item, so each map added to SiListHM is a
							 // separate object.
							 SIListElements = new HashMap<String, String>();
					 
							 
							 //If Category from DataSource Matches Current Category Selected then proceeed

							 if (Cat.equals(SelectedCategory)) {
							      
								 String StockItem = CurrentDataSource.get("STOCKITEMNAME");
								 String SRate = CurrentDataSource.get("RATE");
								 
								 SIListElements.put("Item", StockItem);
								 SIListElements.put("Rate", SRate);
								 
								 // adding item and rate to the list
							      if(SIListElements != null && !SIListElements.isEmpty()){
							      SiListHM.add(SIListElements);
							      }							
							 }
							
							 
						 }
							
							 // The names go into SiList in the same order as SiListHM. Spinner
							 // position p therefore refers to SiListHM entry p.
							 for (int j = 0; j < SiListHM.size(); j++) {
					        	 
					        		 HashMap<String, String> CurrentDataSourceSi = SiListHM.get(j);
					        		 String StockItemonly = CurrentDataSourceSi.get("Item");
					        		 SiList.add(StockItemonly);
					        	 
					         }

							 
							 //*******************************************

						 SISpinner = (Spinner) dialog.findViewById(R.id.Stockitemspinner);
								
							 ArrayAdapter SiSpinneradapter = new ArrayAdapter(
										getApplicationContext(), R.layout.ascent_spinnerlayout,
										SiList);
						 
							
								SISpinner.setAdapter(SiSpinneradapter);
								SISpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
											public void onItemSelected(AdapterView<?> parent,
													View container, int position, long id) {
												
												
												 // SelectedItem and SelectedItemRate are set only
												 // here; the save button reads the item selected in
												 // this category.
												 SelectedItem = String.valueOf(parent.getItemAtPosition(position));
												// Stock Group  ItemName and Rate from index array List i
												 HashMap<String, String> CurrentDataSourceSi = SiListHM
								                             .get(position);
												 // For example, if the category holds items A at 10
												 // and B at 12, choosing position 1 gives
												 // SelectedItem B and SelectedItemRate 12.
												 SelectedItemRate = CurrentDataSourceSi.get("Rate");
																										
											}

											public void onNothingSelected(AdapterView<?> parent) {

											}

										});			
					}

					public void onNothingSelected(AdapterView<?> parent) {

					}

				});
		
		
		Savedata.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
			// Only the quantity and a selected item are checked here. Weight and remarks may be
			// empty strings.
			HashMap<String,String> ItemNodeDetails = new HashMap<String, String>();
				
			//Saving Data to final Adapter 
				
				//If Quantity is not blank and an item is selected. Then Only Data Saved
				if(!EQty.getText().toString().isEmpty() && SelectedItem != null){
					
					// Only a non-empty quantity is saved. Name and rate come from the item
					// spinner selection.
					ItemNodeDetails.put("STOCKITEMNAME",SelectedItem);
					ItemNodeDetails.put("RATE",SelectedItemRate);
					ItemNodeDetails.put("QUANTITY",EQty.getText().toString());
					ItemNodeDetails.put("WEIGHT",EWt.getText().toString());
					ItemNodeDetails.put("REMARKS",EDesc.getText().toString());
					
					// Appended at the end, so the new line shows as the last row of the list.
					AddedDataofTally.add(ItemNodeDetails);
					
					// Rebuilds the list adapter and its handlers, and recomputes the footer
					// totals, including VchTotalAmt.
					SetdataFinal(AddedDataofTally);
					
				
				}else{
					
					// A missing item is reported ahead of a missing quantity when both are absent.
					Utilities.showToast((SelectedItem == null ? "Item Not Selected" : "Quantity Not Entered") + " \n\n Data not Saved");
					
				}
				
				// The dialog closes whether or not the line was saved, so a rejected entry must be
				// typed again.
				dialog.cancel();
				
				
			}
		});		
		
		
		
		Canceldata.setOnClickListener(new View.OnClickListener() {
					

					public void onClick(View v) {
						Utilities.showToast("Data was not Saved");
						
						dialog.cancel();
				}});	
		
		
		
		
	}
	
	
	
	/**
	 * The adapter is bound to the AddedDataofTally field itself. Later edits and removals on that
	 * field only need notifyDataSetChanged to show.
	 */
	public void SetdataFinal(ArrayList<HashMap<String, String>> AddedDataofTally2) {
				
				
		// A new adapter replaces the old one each time, and aLadapter is the one the edit and
		// remove handlers notify later.
		aLadapter = new FinalUserListAdapter(getApplicationContext(),
				R.layout.final_product_list, AddedDataofTally);
		//Setting ListView to ListView  
		FLview = (ListView) findViewById(R.id.FSListView);
		FLview.setItemsCanFocus(false); 
		//Setting the final User Added List to ListView
		FLview.setAdapter(aLadapter);
		FLview.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		
		
		// The dialog returns at once. The edit dialog's save button recomputes the totals again
		// once the values change.
		FLview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View container,
					int position, long id) {
				
				// Getting listitem index position. the sending it along with title to dialog box for data updation 
				HashMap<String, String> CurrentDataSource = AddedDataofTally
                        .get(position);
				String PName = CurrentDataSource.get("STOCKITEMNAME");
				String PQty = CurrentDataSource.get("QUANTITY");
				String PWeight = CurrentDataSource.get("WEIGHT");
				String PDesc = CurrentDataSource.get("REMARKS");
				
				// The item name becomes the dialog title. The current quantity, weight and remarks
				// prefill the fields.
				GetEditDataDialog(PName,position,PQty,PWeight,PDesc);
				
				//Setting Footer
				SetTotalsList();
				
				
				
			}
		});
		
		//Displaying dialog box to remove item with details
		FLview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View container,
					int position, long id) {
				
				
				// The row's name is read now for the confirmation text. The entry itself is
				// removed only if the user presses Ok.
				String PName = AddedDataofTally.get(position).get("STOCKITEMNAME");
				ShowAltertoRemoveItem(PName,position);
				
				SetTotalsList();
				aLadapter.notifyDataSetChanged();
				// The long press is handled here, so no tap follows it
				return true;
			}
		});

		SetTotalsList();
				
			}
	
	
	//Removing Items
	 private void ShowAltertoRemoveItem(final String pName,final int position) {
		 
		 AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Query the user to proceed
			builder.setMessage("Sure to Remove Item ?: \n"+pName)
					.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							
							// The position was captured at the long press. Removing it shifts
							// every later line down one index, and the adapter refresh redraws
							// them to match.
							AddedDataofTally.remove(position);
							
							aLadapter.notifyDataSetChanged();
							SetTotalsList();
							
							Utilities.showToast(pName+" Removed from List");
							
						}
					})

					.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {

							Utilities.showToast("Item Not Removed");
							
						}
					});
			UAD = builder.create();
			UAD.show();
		 
		
	}
	 
	
	//Editing Data View
	public void GetEditDataDialog(String Title ,final int pos,String PQty, String PWeight, String PDesc) {
		// The dialog edits the entry at pos in place instead of adding a new one.
		final Dialog dialog = new Dialog(this);
		
		dialog.setTitle(Title);
		dialog.setContentView(R.layout.ascent_dialog);

		dialog.show();
		
		final EditText EQty = (EditText) dialog.findViewById(R.id.DQty);
		final EditText EWt = (EditText) dialog.findViewById(R.id.DWt);
		final EditText EDesc =	(EditText) dialog.findViewById(R.id.Ddesc);
			
		
		Button Savedata = (Button) dialog.findViewById(R.id.DSaveData);
		Button Canceldata = (Button) dialog.findViewById(R.id.DCancelData);
		
		EQty.setText(PQty);
		EWt.setText(PWeight);
		EDesc.setText(PDesc);
		
		Savedata.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				
				// Only quantity, weight and remarks can be edited; item name and rate stay as
				// added. A cleared quantity is not saved.
				if(EQty.getText().toString().isEmpty()){
					Utilities.showToast("Quantity Not Entered \n\n Data not Saved");
					return;
				}
				// Writes into the map already held in AddedDataofTally, so the list adapter sees
				// the change without a new map.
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

			
			public void onClick(View v) {
				Utilities.showToast("Data was not Saved");
				dialog.cancel();
			}
		});

	}
	 
	
	private void SetTotalsList() {
		BigDecimal tempAmt=BigDecimal.ZERO;
		BigDecimal tempQty =BigDecimal.ZERO;
		 for (int j = 0; j < AddedDataofTally.size(); j++) {  
			// Added item details from index array List j
					 HashMap<String, String> SCurrentDataSource = AddedDataofTally
	                             .get(j);
					 
					 	//Qty
					 	String sQty = SCurrentDataSource.get("QUANTITY");
					 	// QUANTITY and RATE may have decimals, such as "2.5", but an empty string
					 	// makes new BigDecimal throw.
					 	BigDecimal iQty = new BigDecimal(sQty);
					 	
					 	//Rate
					 	String sRate = SCurrentDataSource.get("RATE");
					 	// A rate text that is not a plain number makes this throw, just as an
					 	// empty quantity would.
					 	BigDecimal iRate = new BigDecimal(sRate);
					 	
					 //Amount multiplying Rate and Qty
					BigDecimal iAmt =  iQty.multiply(iRate);
							
					 //Total Amount
					 tempAmt = tempAmt.add(iAmt);
					 
					 //Total Qty
					 tempQty = tempQty.add(iQty);
		 }
		 
		 //Total Amount
		 VchTotalAmt = tempAmt;
		 
		    //Heading Setting  
		  	String Tot =	Integer.toString(AddedDataofTally.size());
			TextView FtItemName = (TextView) findViewById(R.id.ToFtvItem);
			TextView FTQty = (TextView) findViewById(R.id.TOFtvqty);
			TextView FTAmt = (TextView) findViewById(R.id.TOFtvAmount);
			
			FTQty.setText(tempQty.toString());
			FTAmt.setText(tempAmt.toString());
			FtItemName.setText("Totals ( "+Tot+" ) ");
			
	}

	/*
	 * Generating XmlStringBuilder bulding Voucher Entries
	 */
	private void GetandPostSotoTally(ArrayList<HashMap<String, String>> SFetchedDataofTally,
			BigDecimal tempAmt) {
		
		// The pieces must be added in this order. The header leaves ENVELOPE, BODY, DATA,
		// TALLYMESSAGE and VOUCHER open, and the footer closes them.
		StringBuilder VchString = new StringBuilder();
		
		// One random id per send. It is the voucher REFERENCE and the ORDERNO of every batch
		// allocation, which ties all lines to this return.
		String UniqueId =UUID.randomUUID().toString();
		
		//Adding Header
		VchString.append(VoucherHeader(UniqueId));
		
		//Adding Ledger Entries
		VchString.append(VoucherLedgerEntries(tempAmt));
		
		String itemName;
		BigDecimal iQty,iRate,iAmt;
		
		// Each line becomes one inventory block. Its amount is written with a leading minus in the
		// entry, in the batch allocation and in the Sales allocation, while the party ledger entry
		// carries the positive total. For example, 2 at 10.50 writes AMOUNT -21.00 three times.
		for (int j = 0; j < SFetchedDataofTally.size(); j++) {
		 
		
					 HashMap<String, String> SCurrentDataSource = SFetchedDataofTally
	                             .get(j);
		
					 	// Item names from Tally are escaped before they go between tags. Quantity
					 	// and rate go in as BigDecimal text.
					 	itemName = EscapeXml(SCurrentDataSource.get("STOCKITEMNAME").toString());
					 	
					 	//Qty
					 	String sQty = SCurrentDataSource.get("QUANTITY");
					 	// Recomputed from the stored strings, so the per-line amounts use the same
					 	// arithmetic as SetTotalsList and add up to the total sent in the ledger
					 	// entry.
					 	iQty = new BigDecimal(sQty);
					 	
					 	//Rate
					 	String sRate = SCurrentDataSource.get("RATE");
					 	iRate = new BigDecimal(sRate);
					 	
					 //Amount multiplying Rate and Qty
					 iAmt =  iQty.multiply(iRate);
		
					//Body of the xml String
				VchString.append(
					 "<ALLINVENTORYENTRIES.LIST>"+
		               "<STOCKITEMNAME>" + itemName + "</STOCKITEMNAME>"+
		               "<ISDEEMEDPOSITIVE>Yes</ISDEEMEDPOSITIVE>"+
		               "<ISLASTDEEMEDPOSITIVE>Yes</ISLASTDEEMEDPOSITIVE>"+
		               "<RATE>" + iRate + "</RATE>"+
		               "<AMOUNT>-" + iAmt + "</AMOUNT>"+ 
		               "<ACTUALQTY>" + iQty + "</ACTUALQTY>"+ 
		               "<BILLEDQTY>" + iQty + "</BILLEDQTY>"+ 
		               "<BATCHALLOCATIONS.LIST>"+
		                   "<GODOWNNAME>Main Location</GODOWNNAME>"+
		                   "<BATCHNAME>Primary Batch</BATCHNAME>"+
		                   "<INDENTNO />"+
		                   "<ORDERNO>"+UniqueId+"</ORDERNO>"+
		                   "<TRACKINGNUMBER />"+
		                   "<DYNAMICCSTISCLEARED>No</DYNAMICCSTISCLEARED>"+
		                   "<AMOUNT>-" + iAmt + "</AMOUNT>"+
		                   "<ACTUALQTY>" + iQty + "</ACTUALQTY>"+
		                   "<BILLEDQTY>" + iQty + "</BILLEDQTY>"+
		                   "<ORDERDUEDATE>"+formattedDate+"</ORDERDUEDATE>"+
		               "</BATCHALLOCATIONS.LIST>"+
		               "<ACCOUNTINGALLOCATIONS.LIST>"+
		                   "<LEDGERNAME>Sales</LEDGERNAME>"+
		                   "<ISDEEMEDPOSITIVE>Yes</ISDEEMEDPOSITIVE>"+
		                   "<ISPARTYLEDGER>No</ISPARTYLEDGER>"+
		                   "<ISLASTDEEMEDPOSITIVE>Yes</ISLASTDEEMEDPOSITIVE>"+
		                   "<AMOUNT>-" + iAmt + "</AMOUNT>"+
		               "</ACCOUNTINGALLOCATIONS.LIST>"+
		           "</ALLINVENTORYENTRIES.LIST>"
						 		
				
				
		);
				
}

				//Adding footer
				VchString.append(VoucherFooter());
				
				// The whole voucher is sent as one string, in one request.
				String CurrentVoucher = VchString.toString();
				
		        //calling method to upload data to tally
		        PostSOtoTally(CurrentVoucher,Seconn);
			
	}
	
	//Escaping XML special characters of values placed into the voucher
	private static String EscapeXml(String value) {
		
		// A null name passes through, so the null reaches the caller's concatenation unchanged.
		if(value == null)
			return null;
		
		// Ampersands are replaced first so the ampersands introduced by the later replacements are
		// not escaped again. For example, "A<B" becomes "A&lt;B", not "A&amp;lt;B".
		return value.replace("&","&amp;").replace("<","&lt;").replace(">","&gt;");
	
}
	
	/**
	 * Opens the import envelope and the Credit Note voucher, dated formattedDate, with the given
	 * id as REFERENCE. The escaped user name fills PARTYNAME, PARTYLEDGERNAME and
	 * BASICBASEPARTYNAME. VOUCHERNUMBER is left empty. The elements stay open for the ledger and
	 * inventory blocks that follow.
	 */
	private static String VoucherHeader(String id) {
		
		String PartyLedgerName = EscapeXml(Utilities.getUserName());
		
		VchHeader="<ENVELOPE>"+
				    "<HEADER>"+
				        "<VERSION>1</VERSION>"+
				        "<TALLYREQUEST>IMPORT</TALLYREQUEST>"+
				        "<TYPE>DATA</TYPE>"+
				        "<ID>VOUCHERS</ID>"+
				    "</HEADER>"+
				    "<BODY>"+
				        "<DESC>"+
				            "<STATICVARIABLES>"+
				                "<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>"+
				            "</STATICVARIABLES>"+
				        "</DESC>"+
				        "<DATA>"+
				            "<TALLYMESSAGE>"+
				                "<VOUCHER>"+
				                    "<ACTION>CREATE</ACTION>"+
				                    "<DATE>"+formattedDate+"</DATE>"+
				                    "<VOUCHERNUMBER></VOUCHERNUMBER>"+
				                    "<REFERENCE>"+id+"</REFERENCE>"+
				                    "<PARTYNAME>"+PartyLedgerName+"</PARTYNAME>"+
				                    "<VOUCHERTYPENAME>Credit Note</VOUCHERTYPENAME>"+
				                    "<PARTYLEDGERNAME>"+PartyLedgerName+"</PARTYLEDGERNAME>"+
				                    "<BASICBASEPARTYNAME>"+PartyLedgerName+"</BASICBASEPARTYNAME>"+
				                    "<ISOPTIONAL>Yes</ISOPTIONAL>"+
				                    "<ISINVOICE>Yes</ISINVOICE>";
		
		return VchHeader;
	
}
	
	/**
	 * The party ledger line, named after the same escaped user name as the header and carrying the
	 * order total as a positive AMOUNT.
	 */
	private static String VoucherLedgerEntries(BigDecimal amount) {
		
		String PartyLedgerName = EscapeXml(Utilities.getUserName());
		
		LedEntries="<LEDGERENTRIES.LIST>"+
			                   "<LEDGERNAME>"+PartyLedgerName+"</LEDGERNAME>"+
			                   "<ISDEEMEDPOSITIVE>NO</ISDEEMEDPOSITIVE>"+
			                   "<ISPARTYLEDGER>Yes</ISPARTYLEDGER>"+
			                   "<ISLASTDEEMEDPOSITIVE>NO</ISLASTDEEMEDPOSITIVE>"+
			                   "<AMOUNT>"+amount+"</AMOUNT>"+
			               "</LEDGERENTRIES.LIST>";
		
		return LedEntries;
	
}

	
	/**
	 * Closes, innermost first, exactly the five elements VoucherHeader leaves open.
	 */
	private static String VoucherFooter() {
		VchFooter="</VOUCHER>"+
			                "</TALLYMESSAGE>"+
			            "</DATA>"+
			        "</BODY>"+
			    "</ENVELOPE>";
		
		return VchFooter;
	
}

	
	
	
	
	
	//Posting Final Order to Tally****************
		private void PostSOtoTally(String xml,String url){
			
			// Sending Xml Request to create the return entry in Tally
			CreateSOinTally Task=new CreateSOinTally(){
				
				@Override
		        public void onPostExecute(String result) {					
					
						// GetStatus reads the status out of Tally's reply, and only the exact text
						// "1" counts as success.
						String Statusresult =ParseTallyData.GetStatus(result);
					
					if(Statusresult.equals("1")){
						
						Utilities.showToast("Return Entry Successfully Updated in Tally");
						
						// The screen closes only on success. Otherwise the list stays as it was,
						// so the user can send it again.
						finish();
						
					}else{
						
						Utilities.showToast("Unfortunatly Return Entry was not Updated in Tally"+"\n"+"Contact Helpline");
					}
					
					
				}
			}; 
		
			// The voucher and URL are handed to the task in the same order as in the loading
			// request, body first and URL second.
			Task.execute(xml,url);
					
		}

}
