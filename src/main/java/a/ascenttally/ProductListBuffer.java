/*
 * Activity that shows the activity_product_list_buffer layout and does nothing further when
 * created.
 */
package a.ascenttally;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListView;
import android.widget.TextView;

public class ProductListBuffer extends FragmentActivity{
	
	aScentExpandAdapter adapter;
	ExpandableListView Exp_list;
	TextView ActData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list_buffer);
	}

}
