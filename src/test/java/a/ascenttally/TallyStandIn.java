package a.ascenttally;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import tally.TallyServer;

/** Starts the Tally stand-in for a test and points the app at it, as Connection settings would. */
public class TallyStandIn extends ExternalResource {
    TallyServer server;

    @Override
    protected void before() throws Exception {
        server = TallyServer.start(0, Path.of("stubs/server/tally/company.xml"));
        RuntimeEnvironment.getApplication().getSharedPreferences("ConnSettings", 0).edit()
                .putString("ConnUrl", server.url()).commit();
    }

    /** Stores the signed-in account and its party ledger, as the start-up check does. */
    void signedInAs(String account, String partyLedger) {
        RuntimeEnvironment.getApplication().getSharedPreferences("ConnSettings", 0).edit()
                .putString("LOGINUSER", account).putString("PartyLedgerName", partyLedger).commit();
    }

    /**
     * Asserts the last voucher Tally kept: its type, "(optional)" when it is, and party, then each
     * line as "item | quantity | rate | amount".
     */
    void assertLastVoucher(String type, String party, String... lines) {
        List<TallyServer.Voucher> kept = server.vouchers();
        TallyServer.Voucher last = kept.get(kept.size() - 1);
        List<String> sent = new ArrayList<>();
        for (TallyServer.Line line : last.lines) {
            sent.add(String.join(" | ", line.item, line.quantity, line.rate, line.amount));
        }
        assertEquals(type + " for " + party, last.type + (last.optional ? " (optional)" : "") + " for " + last.party);
        assertEquals(Arrays.asList(lines), sent);
    }

    @Override
    protected void after() {
        server.stop();
    }

    /**
     * Launches the app through its launcher intent and answers the account picker with the given
     * account. Requests to Tally wait until the account is chosen, as they would behind a user
     * who picks it at once.
     */
    static MainActivity launchSignedIn(String account) {
        // A fresh start: the checks of an earlier launch are not known to the new process
        MainActivity.IsUserAuthorized = false;
        MainActivity.IsProcessComplete = false;
        CountDownLatch chosen = holdRequests();
        Application phone = RuntimeEnvironment.getApplication();
        Intent launcher = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        MainActivity main = controller.get();
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        controller.pause();
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, account));
        controller.resume();
        chosen.countDown();
        return main;
    }

    /** Holds the app's requests to Tally until the returned latch is counted down. */
    static CountDownLatch holdRequests() {
        CountDownLatch held = new CountDownLatch(1);
        ShadowPausedAsyncTask.overrideExecutor(task -> new Thread(() -> {
            try {
                held.await();
            } catch (InterruptedException e) {
                return;
            }
            task.run();
        }).start());
        return held;
    }

    /** Runs the main looper until the condition holds, while the app's background work goes on. */
    static void runUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The intent that the activity started for the given screen, skipping the account picker. */
    static Intent startedFor(Activity activity, Class<?> screen) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(screen.getName())) {
                return intent;
            }
        }
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    /** Taps the row, types its quantity in the dialog that opens, saves. */
    static void setQuantity(ListView list, int row, String quantity) {
        shadowOf(list).performItemClick(row);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.DQty)).setText(quantity);
        dialog.findViewById(R.id.DSaveData).performClick();
        ShadowLooper.idleMainLooper();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
