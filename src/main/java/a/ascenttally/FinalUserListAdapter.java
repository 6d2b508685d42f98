/*
 * Shows a list of maps, one row per map, with stock item, rate, quantity, weight and remarks. Each
 * row also shows an amount equal to quantity times rate. Rows are inflated with the layout
 * inflater of the activity held in the static vAppContext, so setApplicationContext must be called
 * before the list is drawn. Otherwise getView throws NullPointerException on the first new row.
 * Inflated rows keep a ViewHolder in their tag, so later reuse skips the lookups.
 */
package a.ascenttally;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;

public class FinalUserListAdapter extends ArrayAdapter<HashMap<String,String>>{
    int layoutID;


    public FinalUserListAdapter(Context context, int resource, ArrayList<HashMap<String,String>> objects) {
        super(context, resource, objects);
        // One flag per row present at construction, all starting false.
        this.CheckBoxstate = new boolean[objects.size()];
        this.layoutID = resource;
        // This is the same list passed to super, so rows edited in it appear after
        // notifyDataSetChanged.
        this.TallyData = objects;
        this.context=context;
    }
    ViewHolder viewHolder;
    ArrayList<HashMap<String,String>> TallyData;
    boolean CheckBoxstate[];
    Context context;
    private static Activity vAppContext = null;
    private static AlertDialog UAD;

    /**
     * Stores the activity in a static field shared by every instance of this adapter.
     */
    static void setApplicationContext(Activity pAppContext) {
        vAppContext = pAppContext;
    }

    static Activity getApplicationContext() {
        return vAppContext;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View CustomeView = convertView;
        ViewHolder viewHolder;
        if(CustomeView==null)  {
            // getApplicationContext here is this class's static method, not Context's, so it
            // returns vAppContext.
            LayoutInflater inflate = getApplicationContext().getLayoutInflater();
            // Passing parent with false applies the parent's layout params without attaching the
            // row; the ListView attaches it itself.
            CustomeView = inflate.inflate(layoutID, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.Sname = (TextView) CustomeView.findViewById(R.id.FtvItem);
            viewHolder.VRate = (TextView) CustomeView.findViewById(R.id.FtvRate);
            viewHolder.VQty = (TextView) CustomeView.findViewById(R.id.Ftvqty);
            viewHolder.VAmount = (TextView) CustomeView.findViewById(R.id.FtvAmount);
            viewHolder.VWt = (TextView) CustomeView.findViewById(R.id.FtvWt);
            viewHolder.VRemarks = (TextView) CustomeView.findViewById(R.id.FtvDesc);
            CustomeView.setTag(viewHolder);
        }
        else viewHolder=(ViewHolder)CustomeView.getTag() ;
        HashMap<String,String> CurrentDataSource = TallyData.get(position);
        viewHolder.Sname.setText(CurrentDataSource.get("STOCKITEMNAME"));
        viewHolder.VRate.setText(CurrentDataSource.get("RATE"));
        // A missing WEIGHT shows as "Wt. : null", because concatenating a null String gives
        // "null".
        viewHolder.VWt.setText("Wt. : " +CurrentDataSource.get("WEIGHT"));
        viewHolder.VQty.setText(CurrentDataSource.get("QUANTITY"));
        viewHolder.VRemarks.setText("Rem : " + CurrentDataSource.get("REMARKS"));
        // QUANTITY and RATE may have decimals, such as "2.5"; a missing key throws.
        BigDecimal iQty = new BigDecimal(CurrentDataSource.get("QUANTITY"));
        BigDecimal iRate = new BigDecimal(CurrentDataSource.get("RATE"));
        // For example, quantity "3" and rate "250" give "750", and "2" and "42.50" give "85.00".
        BigDecimal iAmt = iQty.multiply(iRate);
        viewHolder.VAmount.setText(iAmt.toString());
        return CustomeView;
    }
    /**
     * Holds the six row views looked up once when a row is inflated, so reused rows skip
     * findViewById.
     */
    static final class ViewHolder {
        TextView Sname;
        TextView VRate;
        TextView VQty;
        TextView VAmount;
        TextView VWt;
        TextView VRemarks;
    }
}
