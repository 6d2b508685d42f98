/*
 * Binds a list of string maps to list rows. Each row is either a recycled view whose tag holds a
 * ViewHolder or a fresh inflation of layoutID whose five TextViews are looked up once and cached,
 * and the fields are then set from the map at that position. Inflation uses the Activity stored
 * statically through setApplicationContext, so it has to be set before the first new row.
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

public class OrderRegisterAdapter extends ArrayAdapter<HashMap<String,String>> {

    int layoutID;
    ViewHolder viewHolder;
    ArrayList<HashMap<String, String>> TallyData;
    Context context;
    private static AlertDialog UAD;
    private static Activity vAppContext=null;

    /**
     * One value for all instances; if it is still null, inflating a new row in getView fails.
     */
    static void setApplicationContext(Activity pAppContext)
    {   vAppContext=pAppContext;    }
    static Activity getApplicationContext()
    {   return vAppContext; }


    public OrderRegisterAdapter(Context context, int layoutID, ArrayList<HashMap<String, String>> objects) {
        super(context, layoutID, objects);
        this.layoutID = layoutID;
        // Same list object as the one given to ArrayAdapter, so positions in getView line up with
        // the adapter's count.
        this.TallyData = objects;
        this.context=context;
    }

    /**
     * Caches the row's text views so findViewById runs only when a row is inflated, not on each
     * rebind.
     */
    static final class ViewHolder {
        TextView VDate,VType,VItem,VQty,VAmount;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View CustomeView = convertView;
        final ViewHolder viewHolder;

        // A null convertView means no recycled row is available; a recycled one carries its
        // ViewHolder in its tag.
        if( CustomeView == null) {
            //Inflate a new row view
            LayoutInflater inflate = getApplicationContext().getLayoutInflater();
            //The parent supplies layout params without the row being attached to it
            CustomeView = inflate.inflate(layoutID, parent,false);
            //Cache the row's text views
            viewHolder = new ViewHolder();
            viewHolder.VDate = (TextView) CustomeView.findViewById(R.id.Vchtvdate);
            viewHolder.VType=(TextView) CustomeView.findViewById(R.id.VchtvType);
            viewHolder.VItem=(TextView) CustomeView.findViewById(R.id.VchtvSI);
            viewHolder.VQty=(TextView) CustomeView.findViewById(R.id.VchtvQty);
            viewHolder.VAmount=(TextView) CustomeView.findViewById(R.id.VchtvAmount);

            CustomeView.setTag(viewHolder);
        }
        else
            viewHolder = (ViewHolder) CustomeView.getTag();

        //This is used to update the data to the view fields that is initialized

        HashMap<String, String> CurrentDataSource = TallyData.get(position);
        // The keys are fixed, and a missing one gives null, which the TextView shows as empty.
        viewHolder.VDate.setText(CurrentDataSource.get("DATE"));
        viewHolder.VType.setText(CurrentDataSource.get("VTYPE"));
        viewHolder.VItem.setText(CurrentDataSource.get("STOCKITEMNAME"));
        viewHolder.VQty.setText(CurrentDataSource.get("QUANTITY"));
        viewHolder.VAmount.setText(CurrentDataSource.get("AMOUNT"));
        return CustomeView;
    }

}
