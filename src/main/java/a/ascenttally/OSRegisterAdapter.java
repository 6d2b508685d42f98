/*
 * Binds a list of string maps to list rows. getView either reuses a recycled row and the
 * ViewHolder in its tag, or inflates layoutID and caches its five TextViews, then fills them from
 * the map at that position. The inflater comes from the Activity stored statically by
 * setApplicationContext, so that call must come before the list first needs a new row.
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

import java.util.ArrayList;
import java.util.HashMap;

public class OSRegisterAdapter extends ArrayAdapter<HashMap<String,String>> {

    int layoutID;
    ViewHolder viewHolder;
    ArrayList<HashMap<String, String>> TallyData;
    Context context;
    private static AlertDialog UAD;
    private static Activity vAppContext=null;

    /**
     * Shared by all instances; while it is null, getView fails whenever a new row has to be
     * inflated.
     */
    static void setApplicationContext(Activity pAppContext)
    {   vAppContext=pAppContext;    }
    static Activity getApplicationContext()
    {   return vAppContext; }


    public OSRegisterAdapter(Context context, int layoutID, ArrayList<HashMap<String, String>> objects) {
        super(context, layoutID, objects);
        this.layoutID = layoutID;
        // The list is kept by reference, the same one passed to ArrayAdapter, so getView's
        // positions match the adapter's count.
        this.TallyData = objects;
        this.context=context;
    }

    /**
     * Holds a row's text views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    static final class ViewHolder {
        TextView OsBDate,OsBName,OsOpening,OsClosing,OsDueOn;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View CustomeView = convertView;
        final ViewHolder viewHolder;

        // convertView is null when the list has no recycled row to give; otherwise its tag already
        // holds the ViewHolder set below.
        if( CustomeView == null) {
            //Inflate a new row view
            LayoutInflater inflate = getApplicationContext().getLayoutInflater();
            //The parent supplies layout params without the row being attached to it
            CustomeView = inflate.inflate(layoutID, parent,false);
            //Cache the row's text views
            viewHolder = new ViewHolder();
            viewHolder.OsBDate = (TextView) CustomeView.findViewById(R.id.OsBillDate);
            viewHolder.OsBName=(TextView) CustomeView.findViewById(R.id.OsBillName);
            viewHolder.OsOpening=(TextView) CustomeView.findViewById(R.id.OSopAmount);
            viewHolder.OsClosing=(TextView) CustomeView.findViewById(R.id.OSClAmount);
            viewHolder.OsDueOn=(TextView) CustomeView.findViewById(R.id.OsBillDueDate);
            CustomeView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) CustomeView.getTag();

        //This is used to update the data to the view fields that is initialized

       final HashMap<String, String> CurrentDataSource = TallyData.get(position);
        // A missing key gives null, which the TextView shows as empty.
        viewHolder.OsBDate.setText(CurrentDataSource.get("DATE"));
        viewHolder.OsBName.setText(CurrentDataSource.get("BILLNAME"));
        viewHolder.OsOpening.setText(CurrentDataSource.get("OPENINGBALANCE"));
        viewHolder.OsClosing.setText(CurrentDataSource.get("CLOSINGBALANCE"));
        // Concatenation turns a missing DUEON into the text Due on : null.
        viewHolder.OsDueOn.setText("Due on : "+CurrentDataSource.get("DUEON"));
        return CustomeView;
    }

}
