/*
 * Posts an XML request to a URL on a background thread and returns the reply body as text.
 * doInBackground takes the XML and the URL, in that order, and passes them to loadFromNetwork.
 * That method sends the request through downloadUrl and reads the reply with SreadIt. Any
 * IOException on the way, such as a malformed URL, a timeout or an HTTP error status, becomes the
 * string "connection_error". Callers subclass this and override onPostExecute to use the result;
 * the base version only logs it.
 */
package a.ascenttally;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

//It will Establish Connection with Tally and Return Messages
public class CreateSOinTally extends AsyncTask<String, Void, String> {
    private String verURL=null;
    private String verRequest=null;
    private static Activity vAppContext = null;
    static Activity getApplicationContext() {
        return vAppContext;
    }

    @Override
    protected String doInBackground(String... params) {
        // Fewer than two arguments throw ArrayIndexOutOfBoundsException here, since only
        // IOException is caught.
        String ParamXml = params[0];
        String ParamUrl = params[1];
        try {
            return loadFromNetwork(ParamXml,ParamUrl);
        } catch (IOException e) {
            return "connection_error";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        Log.i("res", result);
    }
    private String loadFromNetwork(String SXml, String urlString) throws IOException {
        InputStream stream = null;
        String str ="";
        try {
            stream = downloadUrl(SXml, urlString);
            str = SreadIt(stream);
        } finally {
            if (stream != null) {
                stream.close();
            }
        }
        return str;
    }

    private InputStream downloadUrl(String SXml, String urlString) throws IOException {
        URL url = new URL(urlString);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Reads stall out after 10 seconds and connecting after 15. Either limit throws
        // SocketTimeoutException, an IOException, which ends as "connection_error".
        conn.setReadTimeout(10000);
        conn.setConnectTimeout(15000);
        conn.setRequestMethod("POST");
        // Enables a request body; getOutputStream fails without it.
        conn.setDoOutput(true);

        DataOutputStream wr = new DataOutputStream (conn.getOutputStream());
        // Sent as UTF-8, so names in any script reach the server unchanged.
        wr.write(SXml.getBytes("UTF-8"));
        wr.flush();
        wr.close();

        // Finishes the request and returns the body. For an HTTP error status this throws an
        // IOException instead.
        return conn.getInputStream();
    }


    private  String SreadIt(InputStream stream)  throws IOException, UnsupportedEncodingException {
        // No charset is given, so the reply is decoded with the platform default, which is UTF-8
        // on Android.
        BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();

        try {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line gets a '\n', so "\r\n" endings become "\n" and a last line without a
                // line break gains one.
                sb.append(line).append('\n');
            }
        }

        catch (IOException e) {
            // A reply cut short is no reply: the caller turns this into "connection_error"
            throw e;
        }
        finally {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }
}
