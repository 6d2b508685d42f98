/*
 * Shows each string of the list in its own row, with a description field and a button. Tapping a
 * row's button shows a toast and copies that row's string into the row's description field.
 */
package a.ascenttally;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class ItemAdapter extends ArrayAdapter <String>{
    private int res;
    private LayoutInflater inflater;
    boolean[] CheckBoxstate;
    private static AlertDialog UAD;
    private ArrayList TallyitemList;

    public ItemAdapter(Context context, ArrayList objects) {
        super(context, R.layout.row, objects);
        TallyitemList = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent){
        // Each call inflates a new row and doesn't use convertView, so text typed into VDesc isn't
        // kept when the row is redrawn.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.row, parent, false);
        TextView VItemName = (TextView) view.findViewById(R.id.RProductName);
        EditText VDesc = (EditText) view.findViewById(R.id.RDesc);
        Button VSave = (Button) view.findViewById(R.id.Rbutton);

        VItemName.setText(getItem(position));

        VSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Toast.makeText(getContext(),"Item",Toast.LENGTH_LONG).show();
                VDesc.setText(getItem(position));
            }
        });

        return view;
        }
}
