/*
 * Launches MainActivity through launchSignedIn, which answers the account picker, and follows the
 * start-up check shown in MNotifications. A registered account gets its party ledger stored and
 * may open ReportSelection. An unregistered account or a stopped server is reported there instead.
 * One test delays the checks past the wait to show the screen still lets the user proceed once
 * they finish.
 */
package a.ascenttally;

import static a.ascenttally.TallyStandIn.launchSignedIn;
import static a.ascenttally.TallyStandIn.runUntil;
import static a.ascenttally.TallyStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
    @Rule
    public TallyStandIn tally = new TallyStandIn();

    @Test
    public void registeredAccountMayTakeOrders() throws Exception {
        MainActivity main = launchSignedIn("buyer@example.com");
        assertEquals("Welcome \nbuyer@example.com", text(main, R.id.TvMessage));

        runUntil(() -> text(main, R.id.MNotifications).equals("You can proceed now ...."));
        // The check stores the account's party ledger for later orders and reports.
        assertEquals("Sharma Stores", main.getSharedPreferences("ConnSettings", 0)
                .getString("PartyLedgerName", null));

        main.findViewById(R.id.MakeOrder).performClick();
        TallyStandIn.startedFor(main, ReportSelection.class);
    }

    @Test
    public void checksSlowerThanTheWaitStillLetTheUserProceed() throws Exception {
        MainActivity main = launchSignedIn("buyer@example.com");
        // One deadline is shared by every delayed task, so they all run about ten seconds from
        // now, not ten seconds each.
        long late = System.currentTimeMillis() + 10000;
        // Replaces the executor that launchSignedIn set; tasks submitted from here on sleep until
        // the deadline before they run.
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                Thread.sleep(Math.max(0, late - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start());

        // The wait gives up first and asks the user to try later; runUntil's thirty-second limit
        // covers the ten-second delay before the later message.
        runUntil(() -> text(main, R.id.MNotifications).equals("Try after some time ...."));
        runUntil(() -> text(main, R.id.MNotifications).equals("You can proceed now ...."));
        main.findViewById(R.id.MakeOrder).performClick();
        TallyStandIn.startedFor(main, ReportSelection.class);
    }

    @Test
    public void unregisteredAccountIsTurnedAway() throws Exception {
        // Only ramgupta@example.com, which holds this name, is registered
        MainActivity main = launchSignedIn("gupta@example.com");

        runUntil(() -> text(main, R.id.MNotifications).contains("Your id is Not registered with App"));
        runUntil(() -> text(main, R.id.MNotifications).equals("Try after some time ...."));
        // Clears the intents started so far, such as the account picker, so any intent found next
        // must come from the button.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.MakeOrder).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void noServerAtTheSavedUrl() throws Exception {
        // The server is stopped before launch, so the first check finds nothing at the saved URL.
        tally.server.stop();
        MainActivity main = launchSignedIn("buyer@example.com");

        runUntil(() -> text(main, R.id.MNotifications).contains("Tally is not Running on Server"));
        assertTrue(text(main, R.id.MNotifications).startsWith("Error..!"));
    }
}
