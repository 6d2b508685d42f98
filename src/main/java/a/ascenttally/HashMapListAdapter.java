/*
 * Binds a list of string maps, one per tally item, to list rows: each row's text fields are filled
 * from fixed keys, and its add label and colour come from the ISCHECKED value. New rows are
 * inflated through a statically stored Activity, which must be set with setApplicationContext
 * before the first row that has no recycled view is built. A ViewHolder tagged on each row spares
 * repeated view lookups.
 */
package a.ascenttally;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class HashMapListAdapter extends ArrayAdapter<HashMap<String, String>> {

    int layoutID;
    boolean[] CheckBoxstate;
    ArrayList<HashMap<String, String>> TallyData;
    Context context;
    ViewHolder viewHolder;
    /**
     * Shared by every adapter instance; getView calls getLayoutInflater on it when inflating, so
     * it must be non-null by then.
     */
    private static Activity vAppContext = null;
    private static AlertDialog UAD;

    static void setApplicationContext(Activity pAppContext) {
        vAppContext = pAppContext;
    }

    static Activity getApplicationContext() {
        return vAppContext;
    }

    public HashMapListAdapter(Context context, int resource,
                              ArrayList<HashMap<String, String>> objects) {
        super(context, resource, objects);
        CheckBoxstate = new boolean[objects.size()];
        layoutID = resource;
        // Only the list reference is stored, so getView reads whatever the caller's list holds at
        // each position when the row is drawn.
        TallyData = objects;
        this.context = context;

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View CustomeView = convertView;

        final ViewHolder viewHolder;

        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views looked up once; recycled rows get the same holder back from their tag.
        if (CustomeView == null) {

            LayoutInflater inflate = getApplicationContext()
                    .getLayoutInflater();
            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the row, since the list view adds it itself.
            CustomeView = inflate.inflate(layoutID, parent, false);

            viewHolder = new ViewHolder();
            viewHolder.Sname = (TextView) CustomeView
                    .findViewById(R.id.RItemName);
            viewHolder.BcheckBox = (TextView) CustomeView
                    .findViewById(R.id.RCheckItem);

            viewHolder.VCategory = (TextView) CustomeView
                    .findViewById(R.id.RCategoryName);
            viewHolder.VRate = (TextView) CustomeView
                    .findViewById(R.id.RItemRate);
            viewHolder.VQty = (TextView) CustomeView.findViewById(R.id.RQty);
            viewHolder.VWt = (TextView) CustomeView.findViewById(R.id.Rweight);
            viewHolder.VRemarks = (TextView) CustomeView.findViewById(R.id.RRemark);


            CustomeView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) CustomeView.getTag();
        }

        final HashMap<String, String> CurrentDataSource = TallyData.get(position);

        viewHolder.Sname.setText(CurrentDataSource.get("STOCKITEMNAME"));

        viewHolder.VCategory.setText(CurrentDataSource.get("CATEGORY"));
        viewHolder.VRate.setText(CurrentDataSource.get("RATE"));
        viewHolder.VWt.setText(CurrentDataSource.get("WEIGHT"));
        viewHolder.VQty.setText(CurrentDataSource.get("QUANTITY"));
        viewHolder.VRemarks.setText(CurrentDataSource.get("REMARKS"));


        // Every map must hold ISCHECKED, because a missing key makes get return null and equals
        // would then throw; only the exact string "TRUE" shows "Added", and any other value shows
        // "ADD".
        if (CurrentDataSource.get("ISCHECKED").equals("TRUE")) {
            viewHolder.BcheckBox.setText("Added");

            // Eight hex digits are read as alpha, then red, green and blue, so each row background
            // is partly transparent.
            viewHolder.BcheckBox.setBackgroundColor(Color.parseColor("#f6f8ef02"));


        } else {
            viewHolder.BcheckBox.setText("ADD");
            viewHolder.BcheckBox.setBackgroundColor(Color.parseColor("#dcd28c79"));

        }


        return CustomeView;
    }

    /**
     * Holds one row's child views so that recycled rows skip findViewById.
     */
    static final class ViewHolder {
        TextView Sname;
        TextView BcheckBox;
        TextView VCategory;
        TextView VRate;
        TextView VQty;
        TextView VWt;
        TextView VRemarks;

    }


}
