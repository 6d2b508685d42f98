/*
 * Menu screen whose four buttons each open another activity: new order, return order, customer
 * reports and the about screen. Every launch uses startActivityForResult with request code 0, and
 * this class defines no onActivityResult, so returned results are not handled here.
 */
package a.ascenttally;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

public class ReportSelection extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_selection);

		//Making order button function
		Button MakeOrder = (Button)findViewById(R.id.Orderbutton);
		MakeOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Tabintent = new Intent(v.getContext(), InsertData.class);
				startActivityForResult(Tabintent, 0);
			}
		});

		//Making Return Order button function
		Button ReturnOrder = (Button)findViewById(R.id.ReturnButton);
		ReturnOrder.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ReturnOrder here names the activity class, not the local Button of the same
				// name, because Java reads the name before .class as a type; CustomerReports.class
				// below resolves the same way.
				Intent Returnintent = new Intent(v.getContext(), ReturnOrder.class);
				startActivityForResult(Returnintent, 0);
			}
		});


		//Customer reports button function
		Button CustomerReports = (Button)findViewById(R.id.ReportButton);
		CustomerReports.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent CReportsintent = new Intent(v.getContext(), CustomerReports.class);
				startActivityForResult(CReportsintent, 0);
			}
		});



		//About Application button function
		Button AboutApp = (Button)findViewById(R.id.AboutButton);
		AboutApp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent Aboutintent = new Intent(v.getContext(), AboutSoftware.class);
				startActivityForResult(Aboutintent, 0);

			}
		});

	}
}
