/*
 * Runs the start-up screen that decides whether the user may go on to place orders. It keeps a
 * Google account chosen through the account picker, then checks a Tally server through a chain of
 * background requests. Each step starts the next from its own onPostExecute: a GET on the saved
 * connection URL, a company query, a search for the account name in the registered-customer
 * export, and a ledger-name lookup whose reply is stored in the ConnSettings preferences. Results
 * go into public static flags, and the order button opens ReportSelection only when
 * IsProcessComplete and IsUserAuthorized are both true.
 */
package a.ascenttally;

import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.util.ExponentialBackOff;
import com.google.api.services.drive.DriveScopes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MainActivity extends AppCompatActivity  {
    /**
     * Request codes that onActivityResult switches on; the third is only handed to the Play
     * services error dialog and has no case there.
     */
    static final int REQUEST_ACCOUNT_PICKER = 1000;
    static final int REQUEST_AUTHORIZATION = 1001;
    static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    /**
     * Key for the chosen account in this activity's own preferences (getPreferences), a different
     * file from ConnSettings.
     */
    private static final String PREF_ACCOUNT_NAME = "accountName";
    /**
     * Read-only Drive metadata is the only scope requested; in this class the credential is used
     * just to choose and remember an account.
     */
    private static final String[] SCOPES = {DriveScopes.DRIVE_METADATA_READONLY};
    /**
     * Outcomes of the server checks, written by the async callbacks below; being static they last
     * as long as the process, and onCreate does not clear them, so a recreated activity starts
     * from the last results.
     */
    public static boolean IsTallyConnected = false,IsCompanyConnected = false,IsUserAuthorized = false,IsProcessComplete=false;
    private static String ISCOMPANYCONNECTED="ISCOMPANYCONNECTED";
    public ProgressBar AProgress=null;
    /**
     * Written by the polling thread and read by the runnable it posts; doWork makes it 1000 after
     * the first pass.
     */
    private int mProgressStatus = 0;
    /**
     * Built while the activity is constructed on the main thread, so runnables posted to it run on
     * the UI thread and may touch views.
     */
    private Handler mHandler = new Handler();
    private static final int PROGRESS = 0x1;
    public ProgressDialog mProgress;
    /**
     * Selected Google account name, set by refreshResults and matched against the
     * registered-customer export.
     */
    public static String LoginUserName;
    /**
     * Tally server URL taken from the ConnUrl preference; every request in the check chain goes to
     * it.
     */
    public static String Seconn;
    public TextView MNotify;
    /**
     * Holds the selected account; built in onCreate from the saved name, which may be null.
     */
    GoogleAccountCredential mCredential;

    @Override
    public void onBackPressed() {
        finish();
        Utilities.showToast("Thank You for using our Application");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Both helpers get this activity before the checks below call into them.
        Utilities.setApplicationContext(this);
        ParseTallyData.setApplicationContext(this);

        SharedPreferences SfSaveSettings = getSharedPreferences("ConnSettings", MODE_PRIVATE);
        SharedPreferences.Editor editConnSettings = SfSaveSettings.edit();
        // Resets DataAvailable to False on every launch; commit writes it synchronously.
        editConnSettings.putString("DataAvailable", "False");
        editConnSettings.commit();

        // With no saved URL the text Set Connection is used; new URL then throws
        // MalformedURLException, isTallyOnline returns connection_error, and the Tally-not-running
        // message appears.
        Seconn = getSharedPreferences("ConnSettings", MODE_PRIVATE).getString("ConnUrl", "Set Connection");
        MNotify = (TextView) findViewById(R.id.MNotifications);

        // check weather device is online or not
        if (isDeviceOnline()) {
            // Only reached when online; offline, no check starts, so this launch never sets
            // IsProcessComplete.
            AProgress=(ProgressBar) findViewById(R.id.AprogressBar);
            AProgress.getIndeterminateDrawable().setColorFilter(Color.GREEN, PorterDuff.Mode.SRC_IN);

                new Thread(new Runnable() {
                    public void run() {
                        // Because doWork returns 1000, this loop runs once: it starts the Tally
                        // check, sleeps nine seconds and posts the progress value to the bar.
                        while (mProgressStatus < 100) {
                            mProgressStatus = doWork();

                            try {
                                Thread.sleep(9000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Update the progress bar
                            mHandler.post(new Runnable() {
                                public void run() {
                                    AProgress.setProgress(mProgressStatus);
                                }
                            });
                        }
                    }
                }).start();


            // Separately from the check chain, reports after nine seconds whether the user was
            // authorized by then; if the chain is slower, GetSetLedgerName's callback sets
            // IsProcessComplete and the message later.
            new Thread(new Runnable() {
                public void run() {
                        try {
                            Thread.sleep(9000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        // Report whether the user may proceed
                        mHandler.post(new Runnable() {
                            public void run() {
                                if(IsUserAuthorized)
                                {
                                    IsProcessComplete =true;
                                    MNotify.setText("You can proceed now ....");
                                }
                                else
                                {
                                    MNotify.setText("Try after some time ....");
                                }

                            }
                        });
                }
            }).start();
        }
        // take order button
       Button MakeOrder = (Button) findViewById(R.id.MakeOrder);
        MakeOrder.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  // IsProcessComplete is only set together with an
                                                  // authorized user, so the inner else is reached only
                                                  // when a later check has since set IsUserAuthorized
                                                  // back to false.
                                                  if(IsProcessComplete) {
                                                      if (IsUserAuthorized) {

                                                          Intent Tabintent = new Intent(v.getContext(), ReportSelection.class);
                                                          // Request code 0 matches no case in
                                                          // onActivityResult, so the return from
                                                          // ReportSelection only reaches the super calls.
                                                          startActivityForResult(Tabintent, 0);

                                                      } else
                                                          MNotify.setText("Unable to Proceed....");
                                                  }
                                                  else
                                                  {
                                                      Utilities.showToast("Wait a moment....");
                                                  }
                                              }
                                          }
        );

        Button SelectAc = (Button) findViewById(R.id.SelectAc);
        SelectAc.setOnClickListener(new View.OnClickListener() {
                                              public void onClick(View v) {
                                                  chooseAccount();
                                              }
                                          }
        );

        mProgress = new ProgressDialog(this);
        mProgress.setMessage("Calling Drive API ...");

        SharedPreferences settings =
                getPreferences(Context.MODE_PRIVATE);
        // Retries use exponential back-off; a null saved name leaves no account selected, which
        // makes refreshResults open the picker.
        mCredential = GoogleAccountCredential.usingOAuth2(
                getApplicationContext(), Arrays.asList(SCOPES))
                .setBackOff(new ExponentialBackOff())
                .setSelectedAccountName(settings.getString(PREF_ACCOUNT_NAME, null));

}

    //The Below function Checks whether device is connectedd with tally Server or not
    private int doWork() {

        // Starts the reachability GET on a background task and returns at once; the reply reaches
        // onPostExecute on the UI thread.
        new isTallyOnline() {
            @Override
            protected void onPostExecute(String result) {
                // The result is never null, because doInBackground returns either the body or
                // connection_error.
                Log.i("res", result);
                if(result.contains("Server is Running"))
                {
                    IsTallyConnected=true;
                        MNotify.setText("Tally is Running on Server");
                    CheckIsCompanyConnected(Seconn);
                }
                else
                {   IsTallyConnected=false;
                        // Any other reply, connection_error included, marks Tally disconnected and
                        // ends the chain.
                        MNotify.setText("Error..! \nTally is not Running on Server Contact Helpline");
                }
            }
        }.execute(Seconn);
        return 1000; // at least 100, so the polling loop stops after one attempt
    }
    // Checks whether a company is open on the Tally server
    private void CheckIsCompanyConnected(String seconn) {

        // Tally XML export request; a reply in which ParseTallyData.GetiscompanyConnected finds
        // Yes counts as a company being open.
        String IsCmpConnected="<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST><TYPE>DATA</TYPE><ID>GETSTARTUPTALLYRESP</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES></DESC></BODY></ENVELOPE>";
        // The request body goes first and the server URL second in execute, the same order the
        // other Tally queries use.
        new CreateSOinTally() {
            @Override
            public  void onPostExecute(String result) {

                if (ParseTallyData.GetiscompanyConnected(result).contains("Yes")) {
                    MNotify.setText("Company Connected Sucessfully..");
                    IsCompanyConnected=true;
                    // Only an open company leads on to the registration check; otherwise the chain
                    // stops and does not set IsProcessComplete.
                    CheckIsUserRegistered(Seconn);
                } else
                    MNotify.setText("Error ! \nCompany is Not Connected on TallyServer Contact Helpline");
            }
        }.execute(IsCmpConnected, seconn);
    }
    // Check Is User Registered Or not
    private void CheckIsUserRegistered(String seconn) {

        // Asks Tally for its registered online customers; the reply is then scanned for the
        // account name.
        String IsUserLinked="<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST><TYPE>DATA</TYPE><ID>NPBONLINEREGISTEREDCUSTOMER</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES></DESC></BODY></ENVELOPE>";
        new CreateSOinTally() {
            @Override
            public void onPostExecute(String result) {
                // Registered only when some element of the reply holds exactly this account name
                boolean registered = false;
                NodeList Names = ParseTallyData.vCreateDom(result).getElementsByTagName("*");
                // The wildcard tag gives every element in document order, and with |= one match is
                // enough: of three elements, if only the second equals the name, registered is
                // still true.
                for (int i = 0; i < Names.getLength(); i++)
                    registered |= ParseTallyData.getElementValue(Names.item(i)).trim().equals(LoginUserName);
                if (LoginUserName != null && registered) {
                    IsUserAuthorized=true;
                    MNotify.setText("Wait a moment.. Authorizing Credentials");
                } else {
                    IsUserAuthorized=false;
                    MNotify.setText("Hello .." + LoginUserName + "\nYour id is Not registered with App\nContact Helpline");
                }
                // Runs in both branches, so the ledger lookup happens for unregistered users too;
                // only its IsProcessComplete step depends on authorization.
                GetSetLedgerName(Seconn);
            }
        }.execute(IsUserLinked, seconn);
    }
    //The below function builds required Menu's
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }
    //The below Method is Responsible for Menu Activities
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings is consumed with no action; the other two items start their screens and then
        // fall through to super.
        if (id == R.id.action_settings) {
            return true;
        }
        if (id == R.id.conn_settings) {
            Intent conn_intent = new Intent(this, ConnectionSettings.class);
           startActivity(conn_intent);
        }
        if (id == R.id.about) {
            Intent conn_intent = new Intent(this, AboutSoftware.class);
            startActivity(conn_intent);
        }
        return super.onOptionsItemSelected(item);
    }

    //The Below function Does Logical operations when Screen is resumed
    @Override
    protected void onResume() {
        super.onResume();
        final TextView mOutputText = (TextView) findViewById(R.id.TvMessage);
        // Runs on every resume, including right after the account picker closes, because
        // onActivityResult is delivered before onResume.
        if (isGooglePlayServicesAvailable()) {
            refreshResults();
        } else {
            mOutputText.
                    setText("Google Play Services required: " +
                            "after installing, close and relaunch this app.");
        }
    }

    //The below method takes user to the choose account method if required
    @Override
    protected void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final TextView mOutputText = (TextView) findViewById(R.id.TvMessage);
        switch(requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // Only a successful pick with extras stores the account, so onCreate can restore
                // it on the next launch.
                if (resultCode == RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        // The credential changes at once; apply writes the preference
                        // asynchronously.
                        mCredential.setSelectedAccountName(accountName);
                        SharedPreferences settings =
                                getPreferences(Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString(PREF_ACCOUNT_NAME, accountName);
                        editor.apply();
                    }
                }
                else if (resultCode == RESULT_CANCELED) {
                    mOutputText.setText("Account unspecified.");
                }
                break;
            // A declined authorization sends the user back to the account picker.
            case REQUEST_AUTHORIZATION:
                if (resultCode != RESULT_OK) {
                    chooseAccount();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //The below method Checks The Network Availability
    private void refreshResults() {
        final TextView mOutputText = (TextView) findViewById(R.id.TvMessage);

        // With no account the picker opens; cancelling leaves the name null, so the next onResume
        // opens it again, while a chosen name leads to the else branch.
        if (mCredential.getSelectedAccountName() == null) {
            chooseAccount();
        } else {
            if (isDeviceOnline()) {
                final String accName = mCredential.getSelectedAccountName();
                mOutputText.setText("Welcome \n" +accName);
                // Published for the registration check and also stored as LOGINUSER in
                // ConnSettings, committed synchronously.
                LoginUserName=accName;
                final SharedPreferences SfUserName = getSharedPreferences("ConnSettings",MODE_PRIVATE);
                SharedPreferences.Editor editConnSettings = SfUserName.edit();
                editConnSettings.putString("LOGINUSER",accName);
                editConnSettings.commit();
            } else {
                mOutputText.setText("No network connection available.");
            }
        }
    }

    //The below method switches to AccountManager to choose the account option's
    private void chooseAccount() {
        startActivityForResult(
                mCredential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    //The below Method checks the Network Availability
    private boolean isDeviceOnline() {
        ConnectivityManager connMgr =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when there is no default network, hence the null check
        // before isConnected.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }
    //The below task fetches the connection URL in the background to check whether Tally responds
    private class isTallyOnline extends AsyncTask<String, Void, String> {

        /**
         * Returns the whole body from SreadIt, or connection_error on any IOException, such as a
         * malformed URL, a timeout or an HTTP error status from getInputStream.
         */
        @Override
        protected String doInBackground(String... urls) {
            String ParamUrl = urls[0];
            InputStream is = null;
            try {
                URL url = new URL(ParamUrl);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                // Waits at most 15 s to connect and 10 s for data on a read before throwing
                // SocketTimeoutException.
                conn.setReadTimeout(10000 /* milliseconds */);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("GET");
                is = conn.getInputStream();
                // Convert the InputStream into a string
                return SreadIt(is);
            } catch (IOException e) {
                // Reported as connection_error below
            } finally {
                // Makes sure that the InputStream is closed after the app is finished using it.
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        // A return inside finally replaces the body returned above, so a failed
                        // close turns a successful read into connection_error.
                        return "connection_error";
                    }
                }
            }
            return "connection_error";
        }
    }
    //The Below Method Reads Inputstream and convers into string and returns the same.
    private String SreadIt(InputStream stream) throws IOException, UnsupportedEncodingException {

        // Decodes with the platform default charset.
        BufferedReader r = new BufferedReader(new InputStreamReader(stream));
        StringBuilder total = new StringBuilder();
        try {
        String line;

            while ((line = r.readLine()) != null)
            {
                // readLine drops line endings, so each line gets a newline back; the body "a\nb"
                // comes out as "a\nb\n".
                total.append(line).append('\n');
            }
        } catch (IOException e) {
            // The read error is passed on unchanged, but the finally block closes the stream
            // first.
            throw e;
        } finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return total.toString();
    }
    /**
     * Check that Google Play services APK is installed and up to date.
     */
    private boolean isGooglePlayServicesAvailable() {
        final int connectionStatusCode =
                GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        // A recoverable status, such as services missing or needing an update, shows the fix-up
        // dialog and still returns false; SUCCESS is not recoverable, so it reaches the final
        // return.
        if (GooglePlayServicesUtil.isUserRecoverableError(connectionStatusCode)) {
            showGooglePlayServicesAvailabilityErrorDialog(connectionStatusCode);
            return false;
        } else if (connectionStatusCode != ConnectionResult.SUCCESS) {
            return false;
        }
        return true;
    }

    void showGooglePlayServicesAvailabilityErrorDialog(
            final int connectionStatusCode) {
        Dialog dialog = GooglePlayServicesUtil.getErrorDialog(connectionStatusCode,
                MainActivity.this,
                REQUEST_GOOGLE_PLAY_SERVICES);
        dialog.show();
    }

    private void ShowNotifications(final String TextToShow) {

        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(2000);
                    MNotify.setText(TextToShow);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();

    }

    /**
     * Last step of the chain: looks up the ledger named by Utilities.getUserName and stores its
     * NAME as PartyLedgerName in ConnSettings.
     */
    private void GetSetLedgerName(String seconn) {
        String PartyLedgerName = Utilities.getUserName();
        String GetLedName ="<ENVELOPE><HEADER><VERSION>1</VERSION><TALLYREQUEST>EXPORT</TALLYREQUEST><TYPE>OBJECT</TYPE><SUBTYPE>LEDGER</SUBTYPE><ID TYPE = 'NAME'>"+PartyLedgerName+"</ID></HEADER><BODY><DESC><STATICVARIABLES><SVEXPORTFORMAT>$$SysName:XML</SVEXPORTFORMAT></STATICVARIABLES><FETCHLIST><FETCH>NAME</FETCH></FETCHLIST></DESC></BODY></ENVELOPE>";
        new CreateSOinTally() {
            @Override
            public void onPostExecute(String result) {
                // The checks are done, however long they took; an authorized user may go on
                if (IsUserAuthorized) {
                    IsProcessComplete = true;
                    MNotify.setText("You can proceed now ....");
                }
                Document xmlDOMDoc = ParseTallyData.vCreateDom(result);
                NodeList NameList = xmlDOMDoc.getElementsByTagName("NAME");
                Node CCurItem = NameList.item(0);
                // Only the first NAME element is used; when there is none the method returns
                // before writing, so any PartyLedgerName from an earlier run stays.
                if (CCurItem == null) {
                    return;
                }
                String SitemName = CCurItem.getTextContent();

                final SharedPreferences SfPartyLedgerName = getSharedPreferences("ConnSettings",MODE_PRIVATE);
                SharedPreferences.Editor editConnSettings = SfPartyLedgerName.edit();
                // Stored in the same ConnSettings file as ConnUrl and LOGINUSER, committed
                // synchronously.
                editConnSettings.putString("PartyLedgerName",SitemName);
                editConnSettings.commit();

            }
        }.execute(GetLedName, seconn);
    }
}
