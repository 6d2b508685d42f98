/*
 * Lets the user type the Tally connection URL and saves it under "ConnUrl" in the private
 * "ConnSettings" preferences, where the report screens read it. A toast confirms each save.
 */
package a.ascenttally;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class ConnectionSettings extends Activity  {
    private EditText EDConnText;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connection_settings);
        Utilities.setApplicationContext(ConnectionSettings.this);
        EDConnText=(EditText)findViewById(R.id.conneditText);
        Button SSettings = (Button)findViewById(R.id.SaveSettings);
        SSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences SfSaveSettings = ConnectionSettings.this.getSharedPreferences("ConnSettings", MODE_PRIVATE);
                SharedPreferences.Editor editConnSettings = SfSaveSettings.edit();
                // The text is saved exactly as typed, with no trimming and no check that it forms
                // a URL.
                editConnSettings.putString("ConnUrl",EDConnText.getText().toString());
                // commit writes synchronously, so a report screen opened right after the toast
                // already reads the new value.
                editConnSettings.commit();
                testToast(view);
            }
        });
    }

    private void testToast(View pView) {
        Utilities.showToast("Settings Stored Suceessfully");
    }

}
