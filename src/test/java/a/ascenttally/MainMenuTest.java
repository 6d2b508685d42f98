/*
 * Drives MainActivity's options menu, ReportSelection's About button and the back key under
 * Robolectric, and checks that each one starts the expected screen or saves its setting. Each test
 * builds the started screen from the intent its opener recorded, so that screen runs with the same
 * extras a real tap would give it. No TallyServer is started for these tests.
 */
package a.ascenttally;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    @Test
    public void connectionSettingsSavesTheTypedUrl() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.conn_settings);
        // startedFor pulls the intent MainActivity recorded for the menu click, and it throws if
        // no recorded intent names ConnectionSettings.
        ConnectionSettings settings = Robolectric.buildActivity(ConnectionSettings.class,
                TallyStandIn.startedFor(main, ConnectionSettings.class)).setup().get();

        ((EditText) settings.findViewById(R.id.conneditText)).setText("http://127.0.0.1:9000/");
        settings.findViewById(R.id.SaveSettings).performClick();
        // Runs the work the click posted to the main looper before the preference is read back.
        ShadowLooper.idleMainLooper();

        // Reads the URL back from the ConnSettings store; the default would come back if nothing
        // had been written.
        assertEquals("http://127.0.0.1:9000/", settings.getSharedPreferences("ConnSettings", 0)
                .getString("ConnUrl", "Set Connection"));
    }

    @Test
    public void aboutOpensFromTheMenuAndFromReportSelection() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(R.id.about);
        AboutSoftware about = Robolectric.buildActivity(AboutSoftware.class,
                TallyStandIn.startedFor(main, AboutSoftware.class)).setup().get();
        assertAboutShown(about);

        ReportSelection selection = Robolectric.setupActivity(ReportSelection.class);
        selection.findViewById(R.id.AboutButton).performClick();
        assertNotNull(TallyStandIn.startedFor(selection, AboutSoftware.class));
    }

    @Test
    public void backThanksTheUserAndCloses() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.onBackPressed();

        assertTrue(main.isFinishing());
        assertEquals("Thank You for using our Application", ShadowToast.getTextOfLatestToast());
    }

    private static void assertAboutShown(AboutSoftware about) {
        String text = about.getString(R.string.about_text);
        TextView shown = null;
        android.view.ViewGroup root = about.findViewById(android.R.id.content);
        android.view.ViewGroup layout = (android.view.ViewGroup) root.getChildAt(0);
        // Every child of the layout is cast to TextView, so a child that is not a TextView fails
        // with a cast error rather than the assertion below; the last matching child wins.
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (text.contentEquals(((TextView) layout.getChildAt(i)).getText())) {
                shown = (TextView) layout.getChildAt(i);
            }
        }
        assertNotNull("activity_about_software shows the about text", shown);
    }
}
