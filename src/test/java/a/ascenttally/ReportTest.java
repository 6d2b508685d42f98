/*
 * Opens each customer report from CustomerReports and compares the rows its list shows with what
 * the TallyServer holds for the signed-in party. open waits for the report's public mProgress
 * dialog to close, and then rows reads the laid-out rows field by field. Other tests cover a party
 * with no rows, a party name that contains an ampersand, a stopped server and a screen destroyed
 * while its request is still held.
 */
package a.ascenttally;

import static a.ascenttally.TallyStandIn.runUntil;
import static a.ascenttally.TallyStandIn.startedFor;
import static a.ascenttally.TallyStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    /**
     * Column order for the voucher registers: date, voucher type, stock item, quantity and amount.
     */
    private static final int[] VOUCHER_ROW = {R.id.Vchtvdate, R.id.VchtvType, R.id.VchtvSI, R.id.VchtvQty, R.id.VchtvAmount};

    @Rule
    public TallyStandIn tally = new TallyStandIn();

    @Test
    public void pendingOrdersOfTheParty() throws Exception {
        tally.signedInAs("buyer@example.com", "Sharma Stores");
        assertEquals(Arrays.asList(
                "12-Nov-2026 | Sales Order | Marie 200g | 40 | 1000",
                "12-Nov-2026 | Sales Order | Assam Tea 250g | 5 | 600"),
                rows(open(R.id.POrdersButton, PendingOrderRegister.class), VOUCHER_ROW));
    }

    @Test
    public void confirmedOrdersOfTheParty() throws Exception {
        tally.signedInAs("buyer@example.com", "Sharma Stores");
        assertEquals(Arrays.asList("02-Nov-2026 | Sales Order | Turmeric 100g | 20 | 700"),
                rows(open(R.id.COrdersButton, ConfirmOrderRegister.class), VOUCHER_ROW));
    }

    @Test
    public void returnsOfTheParty() throws Exception {
        tally.signedInAs("gupta@example.com", "Gupta Traders");
        assertEquals(Arrays.asList("18-Nov-2026 | Credit Note | Salt Crackers 150g | 4 | 120"),
                rows(open(R.id.ReturnRegButton, ReturnRegister.class), VOUCHER_ROW));
    }

    @Test
    public void outstandingBillsOfTheParty() throws Exception {
        tally.signedInAs("buyer@example.com", "Sharma Stores");
        // Bill columns are date, bill name, opening amount, closing amount and due date, the last
        // one with its Due on prefix.
        assertEquals(Arrays.asList(
                "05-Oct-2026 | INV-101 | 12000 | 4500 | Due on : 04-Nov-2026",
                "20-Nov-2026 | INV-117 | 8600 | 8600 | Due on : 20-Dec-2026"),
                rows(open(R.id.OSButton, CustomerOutstandings.class),
                        R.id.OsBillDate, R.id.OsBillName, R.id.OSopAmount, R.id.OSClAmount, R.id.OsBillDueDate));
    }

    @Test
    public void partyWithoutRowsGetsAnEmptyList() throws Exception {
        tally.signedInAs("buyer@example.com", "DEMOPARTY");
        PendingOrderRegister report = (PendingOrderRegister) open(R.id.POrdersButton, PendingOrderRegister.class);

        // The adapter has no rows and the loading dialog is closed, so an empty answer still ends
        // the load.
        assertEquals(0, ((ListView) report.findViewById(R.id.FSListView)).getAdapter().getCount());
        assertFalse(report.mProgress.isShowing());
    }

    @Test
    public void partyNameWithAnAmpersand() throws Exception {
        // Both reports still return this party's rows even though its name holds an ampersand.
        tally.signedInAs("rao@example.com", "Rao & Sons");
        assertEquals(Arrays.asList("09-Nov-2026 | Sales Order | Marie 200g | 10 | 250"),
                rows(open(R.id.COrdersButton, ConfirmOrderRegister.class), VOUCHER_ROW));
        assertEquals(Arrays.asList("08-Nov-2026 | INV-112 | 2500 | 2500 | Due on : 08-Dec-2026"),
                rows(open(R.id.OSButton, CustomerOutstandings.class),
                        R.id.OsBillDate, R.id.OsBillName, R.id.OSopAmount, R.id.OSClAmount, R.id.OsBillDueDate));
    }

    @Test
    public void noServerGivesAnEmptyList() throws Exception {
        tally.signedInAs("buyer@example.com", "Sharma Stores");
        // With the server stopped before the report opens, the request fails, the loading dialog
        // still closes and the list stays empty.
        tally.server.stop();
        PendingOrderRegister report = (PendingOrderRegister) open(R.id.POrdersButton, PendingOrderRegister.class);

        assertEquals(0, ((ListView) report.findViewById(R.id.FSListView)).getAdapter().getCount());
    }

    @Test
    public void screenLeftWhileLoadingClosesItsDialog() throws Exception {
        tally.signedInAs("buyer@example.com", "Sharma Stores");
        for (Class<? extends Activity> screen : Arrays.asList(ConfirmOrderRegister.class, CustomerOutstandings.class)) {
            // Each pass holds the screen's request, destroys the screen, then releases the request
            // and waits for its toast, so the result arrives after the screen is gone.
            CountDownLatch held = TallyStandIn.holdRequests();
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
            // getField only finds public fields, so mProgress has to stay public for this lookup
            // to work.
            ProgressDialog loading = (ProgressDialog) screen.getField("mProgress").get(controller.get());
            controller.pause().stop().destroy();
            // Leaving the screen has already dismissed the loading dialog while the request is
            // still held.
            assertFalse(loading.isShowing());

            int toasts = ShadowToast.shownToastCount();
            held.countDown();
            // A new toast shows that the held task finished and reported after its screen was
            // destroyed.
            runUntil(() -> ShadowToast.shownToastCount() > toasts);
        }
    }

    /** Opens the report from CustomerReports' button and waits until its loading dialog closes. */
    private static Activity open(int button, Class<? extends Activity> screen) throws Exception {
        CustomerReports reports = Robolectric.setupActivity(CustomerReports.class);
        reports.findViewById(button).performClick();
        // Built from the intent the button started, so the report sees the same extras a real tap
        // would give it.
        Activity report = Robolectric.buildActivity(screen, startedFor(reports, screen)).setup().get();
        ProgressDialog loading = (ProgressDialog) screen.getField("mProgress").get(report);
        // The dialog closing marks the end of the load; the extra idle then lets the list lay out
        // its rows.
        runUntil(() -> !loading.isShowing());
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return report;
    }

    /** The list's rows as shown, their fields joined by " | ". */
    private static List<String> rows(Activity report, int... fields) {
        ListView list = report.findViewById(R.id.FSListView);
        List<String> shown = new ArrayList<>();
        // Counts the list's child views, not its adapter items, so only the rows the list has laid
        // out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            List<String> texts = new ArrayList<>();
            for (int field : fields) {
                texts.add(text(row, field));
            }
            shown.add(String.join(" | ", texts));
        }
        return shown;
    }
}
