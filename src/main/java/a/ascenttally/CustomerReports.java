/*
 * Acts as a menu of four buttons. Each button opens one report screen for the current party:
 * pending orders, confirmed orders, returns or outstandings. Every screen is started with
 * startActivityForResult and request code 0.
 */
package a.ascenttally;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class CustomerReports extends AppCompatActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_reports);
        Button CustomerPOrderReports = (Button)findViewById(R.id.POrdersButton);
        CustomerPOrderReports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // view.getContext() is the activity that hosts the button, so the new screen
                // starts from this one.
                Intent CReportsintent = new Intent(view.getContext(),PendingOrderRegister.class);
                // All four buttons share request code 0, so a returned result could not tell which
                // report sent it.
                startActivityForResult(CReportsintent, 0);

            }
        });

        Button CustomerCOrderReports = (Button)findViewById(R.id.COrdersButton);
        CustomerCOrderReports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent CReportsintent = new Intent(view.getContext(),ConfirmOrderRegister.class);
                startActivityForResult(CReportsintent, 0);

            }
        });

        Button CustomerReturnReports = (Button)findViewById(R.id.ReturnRegButton);
        CustomerReturnReports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                Intent CReportsintent = new Intent(view.getContext(),ReturnRegister.class);
                startActivityForResult(CReportsintent, 0);

            }
        });


        Button CustomerOSReports = (Button)findViewById(R.id.OSButton);
        CustomerOSReports.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                // CustomerOutstandings itself reads the saved URL and the party, so nothing is
                // passed in the Intent.
                Intent CReportsintent = new Intent(view.getContext(),CustomerOutstandings.class);
                startActivityForResult(CReportsintent, 0);

            }
        });
    }
}
