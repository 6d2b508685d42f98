/*
 * Loads item data into the app when the screen opens. It reads the saved connection URL, shows a
 * progress dialog, and sends a fixed export request through CreateSOinTally. When the reply comes
 * back in onPostExecute, it is handed to Utilities.GetSetCatListData and the dialog is closed. The
 * dialog field is shared by onCreate, the reply handler and onDestroy.
 */
package a.ascenttally;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

public class LoadProductData extends FragmentActivity {

	private static final String SERVER_COMPANY_NAME_TAG="SERVERCOMPANYNAME";
	private static final String TRB_URL_TAG="TRBURL";
	public ProgressDialog mProgress ;
	public String XmlResp=null;
	private final String PSINAMEPArent="CATEGORYITEMS";
	private final String PSINAME="SINAME";
	private final String PSIRATE="SIRATE";
	private static final String STATUS_TAG="STATUS";
	private static final String BSNAME_TAG="BSNAME";
	private static final String BSAMT_TAG="BSAMT";
	public EditText Econnection=null;
	public ArrayList Ilist;
	private static ListView Lview,ProductListView;
	private static ListAdapter Ladapter;
	ActionBar Action;

	/**
	 * Export request sent as-is with no per-call values; it asks for the report named in ID in XML
	 * form, and its reply is what GetSetCatListData receives.
	 */
	static final String STOCKiTEMDataRequestXML="<ENVELOPE>" +
	"<HEADER>" +
	"<VERSION>1</VERSION>" +
	"<TALLYREQUEST>EXPORT</TALLYREQUEST>" +
	"<TYPE>DATA</TYPE>" +
	"<ID>Lincked SI Report</ID>" +
	"</HEADER>" +
	"<BODY>" +
	"<DESC>" +
	"<STATICVARIABLES>" +
	"<SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT>" +
	"</STATICVARIABLES>" +
	"</DESC>" +
	"</BODY>" +
	"</ENVELOPE>";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_load_product_data);
		Utilities.setApplicationContext(this);
		// If ConnUrl was never saved, the literal "Set Connection" is passed on as the URL.
		SharedPreferences Usfgeturl=getSharedPreferences("ConnSettings",MODE_PRIVATE);
		String Seconn=Usfgeturl.getString("ConnUrl", "Set Connection");
	
		// Shown before the request starts so it covers the whole wait; the reply handler and
		// onDestroy both dismiss it.
		mProgress = new ProgressDialog(LoadProductData.this);
     	mProgress.setMessage("Loading Data from Tally\n\nWait a moment...");
     	mProgress.show();
		SendGetRespData(Seconn);
	}

	private String SendGetRespData(String Url)
	{
		String xml="";

		// Arguments go to execute with the request XML first and the URL second, the same order
		// PostSOtoTally in LoadSO uses.
		new CreateSOinTally() 
		{
			
			@Override
			public void onPostExecute(String result) 
			{
				Utilities.GetSetCatListData(result);
				mProgress.dismiss();
			}
		}.execute(STOCKiTEMDataRequestXML,Url);
		return xml;
	}

	// A dialog left showing when the screen goes, e.g. on rotation, is closed with it
	@Override
	protected void onDestroy() {
		mProgress.dismiss();
		super.onDestroy();
	}
}
