// Host stand-in: starts the app the way a phone would, with Robolectric as the Android host.
// The phone's Connection settings point at the Tally stand-in (-Dtally.url), the phone holds the
// Google account given by -Daccount, which the account picker returns, and MainActivity is
// launched through its launcher intent. It prints what the screen shows until the start-up
// checks end. Run only by stubs/host/run-app, not by the test suite.
package a.ascenttally;

import static a.ascenttally.TallyStandIn.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("ConnSettings", 0).edit()
                .putString("ConnUrl", System.getProperty("tally.url")).commit();
        MainActivity main = TallyStandIn.launchSignedIn(System.getProperty("account"));
        System.out.println("TvMessage: " + text(main, R.id.TvMessage));
        String[] shown = {""};
        TallyStandIn.runUntil(() -> {
            String now = text(main, R.id.MNotifications);
            if (!now.equals(shown[0])) {
                System.out.println("MNotifications: " + now);
                shown[0] = now;
            }
            return now.equals("You can proceed now ....") || now.equals("Try after some time ....");
        });
    }
}
