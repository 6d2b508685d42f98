/*
 * Displays a fixed screen inflated from the activity_about_software layout, with no logic beyond
 * that.
 */
package a.ascenttally;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class AboutSoftware extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_software);
    }
}
