package a.ascenttally;

/**
 * Sends the stock item report request, the one LoadProductData sends, to the URL it is given.
 */
public class ProcessRequest extends CreateSOinTally {

    @Override
    protected String doInBackground(String... urls) {
        return super.doInBackground(LoadProductData.STOCKiTEMDataRequestXML, urls[0]);
    }
}
