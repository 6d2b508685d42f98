/*
 * Exercises the order and return screens against the TallyServer that the TallyStandIn rule
 * starts. open reaches each screen through ReportSelection and waits for its items to load,
 * addProduct fills the add dialog, and setQuantity edits a row. Each test then checks rows,
 * totals, toasts and the last voucher the server kept. An invalid entry raises a toast and leaves
 * the list unchanged, and a send with nothing in it adds no voucher.
 */
package a.ascenttally;

import static a.ascenttally.TallyStandIn.runUntil;
import static a.ascenttally.TallyStandIn.setQuantity;
import static a.ascenttally.TallyStandIn.startedFor;
import static a.ascenttally.TallyStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OrderTest {
    @Rule
    public TallyStandIn tally = new TallyStandIn();

    @Before
    public void signIn() {
        // Every test here orders for this account's party ledger, and the vouchers are checked
        // against that party.
        tally.signedInAs("buyer@example.com", "Sharma Stores");
    }

    @Test
    public void salesOrderReachesTally() throws Exception {
        Activity order = open(R.id.Orderbutton, InsertData.class);
        addProduct(order, "Biscuits", "Cream Roll 100g", "3", "2 kg", "fresh stock");
        addProduct(order, "Tea", "Green Tea 100g", "2", "", "");
        addProduct(order, "Spices", "Turmeric 100g", "1", "", "");
        addProduct(order, "Spices", "Chilli & Garlic 100g", "2", "", "");
        ListView rows = order.findViewById(R.id.FSListView);
        // The long press is consumed, so it opens no edit dialog as well
        assertTrue(rows.getOnItemLongClickListener().onItemLongClick(rows, null, 2, 2));
        // Confirming the dialog removes row 2, the third product added, which leaves three rows.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Row 0 goes from 3 to 4; the blank entry that follows is refused with a toast and keeps
        // 4, so the row shows 4 × 20 = 80.
        setQuantity(rows, 0, "4");
        setQuantity(rows, 0, "");
        assertEquals("Quantity Not Entered \n\n Data not Saved", ShadowToast.getTextOfLatestToast());

        assertEquals(3, rows.getAdapter().getCount());
        View first = rows.getChildAt(0);
        assertEquals("Cream Roll 100g", text(first, R.id.FtvItem));
        assertEquals("80", text(first, R.id.FtvAmount));
        assertEquals("Wt. : 2 kg", text(first, R.id.FtvWt));
        assertEquals("Rem : fresh stock", text(first, R.id.FtvDesc));
        // Row 2 is now the last product added: 2 × 42.50 = 85.00.
        assertEquals("85.00", text(rows.getChildAt(2), R.id.FtvAmount));
        assertEquals("Totals ( 3 ) ", text(order, R.id.ToFtvItem));
        // The totals add up the kept rows: quantity 4 + 2 + 2 = 8, and amount 80 + 300 + 85.00 =
        // 465.00.
        assertEquals("8", text(order, R.id.TOFtvqty));
        assertEquals("465.00", text(order, R.id.TOFtvAmount));

        order.findViewById(R.id.SendOrder).performClick();
        // The screen finishes itself after a successful send, so this waits for the background
        // request to complete.
        runUntil(order::isFinishing);
        assertEquals("SO Successfully Updated in Tally", ShadowToast.getTextOfLatestToast());
        tally.assertLastVoucher("Sales Order (optional)", "Sharma Stores", "Cream Roll 100g | 4 | 20 | 80",
                "Green Tea 100g | 2 | 150 | 300", "Chilli & Garlic 100g | 2 | 42.50 | 85.00");
    }

    @Test
    public void returnOrderReachesTally() throws Exception {
        Activity returns = open(R.id.ReturnButton, ReturnOrder.class);
        addProduct(returns, "Tea", "Assam Tea 250g", "2", "", "");
        // Passing null skips the item spinner, so the save is refused and no row is added.
        addProduct(returns, "Dry Fruits", null, "1", "", "");
        assertEquals("Item Not Selected \n\n Data not Saved", ShadowToast.getTextOfLatestToast());
        setQuantity(returns.findViewById(R.id.FSListView), 0, "");
        assertEquals("Quantity Not Entered \n\n Data not Saved", ShadowToast.getTextOfLatestToast());

        returns.findViewById(R.id.SendOrder).performClick();
        runUntil(returns::isFinishing);
        assertEquals("Return Entry Successfully Updated in Tally", ShadowToast.getTextOfLatestToast());
        // A return is kept as a credit note whose line amount is negative: 2 × 120 gives -240.
        tally.assertLastVoucher("Credit Note (optional)", "Sharma Stores", "Assam Tea 250g | 2 | 120 | -240");
    }

    @Test
    public void addWaitsForTallysItems() throws Exception {
        // Requests started from here on wait on this latch, so the screen's item load cannot
        // finish yet.
        CountDownLatch held = TallyStandIn.holdRequests();
        ReturnOrder.StockCategoryList = null; // as on the app's first start
        ReturnOrder returns = Robolectric.setupActivity(ReturnOrder.class);
        returns.mProgress.cancel();
        returns.findViewById(R.id.AddProduct).performClick();
        // Pressed before the items arrive, Add shows a waiting toast.
        assertEquals("Wait a moment....", ShadowToast.getTextOfLatestToast());

        // Releasing the latch lets the held load finish; its success toast signals this, and after
        // it Add opens its dialog.
        held.countDown();
        runUntil(() -> "Data Loaded....Add Products".equals(ShadowToast.getTextOfLatestToast()));
        addProduct(returns, "Biscuits", "Marie 200g", "1", "", "");
        assertEquals(1, ((ListView) returns.findViewById(R.id.FSListView)).getAdapter().getCount());
    }

    @Test
    public void nothingIsSentWithoutQuantitiesOrRows() throws Exception {
        // The server's voucher count before the attempts; it must be unchanged at the end.
        int before = tally.server.vouchers().size();
        Activity order = open(R.id.Orderbutton, InsertData.class);
        // A blank quantity is refused with a toast.
        addProduct(order, "Biscuits", "Marie 200g", "", "", "");
        assertEquals("Quantity Not Entered \n\n Data not Saved", ShadowToast.getTextOfLatestToast());
        addProduct(order, "Dry Fruits", null, "3", "", "");
        assertEquals("Item Not Selected \n\n Data not Saved", ShadowToast.getTextOfLatestToast());

        order.findViewById(R.id.SendOrder).performClick();
        assertEquals("No Data Entered", ShadowToast.getTextOfLatestToast());
        // Gives any request that a send might have started time to reach the server before the
        // count is compared.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, tally.server.vouchers().size());
        assertFalse(order.isFinishing());
    }

    @Test
    public void refusedImportLeavesTheOrderOpen() throws Exception {
        // Signing in as this account with the Default ledger makes the send fail, as the toast
        // checked below shows.
        tally.signedInAs("nobody@example.com", "Default");
        int before = tally.server.vouchers().size();
        Activity order = open(R.id.Orderbutton, InsertData.class);
        addProduct(order, "Biscuits", "Marie 200g", "5", "", "");

        order.findViewById(R.id.SendOrder).performClick();
        runUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Unfortunatly SO was not Updated"));
        // A failed send leaves the screen open and adds no voucher.
        assertFalse(order.isFinishing());
        assertEquals(before, tally.server.vouchers().size());
    }

    /** Opens the order screen from ReportSelection's button and waits for Tally's items. */
    private static Activity open(int button, Class<? extends Activity> screen) throws Exception {
        ReportSelection selection = Robolectric.setupActivity(ReportSelection.class);
        selection.findViewById(button).performClick();
        // The screen is built from the intent ReportSelection recorded, so it gets the same extras
        // a real tap would.
        Activity opened = Robolectric.buildActivity(screen, startedFor(selection, screen)).setup().get();
        // The Data Loaded toast marks that the categories and items have arrived from the server.
        runUntil(() -> "Data Loaded....Add Products".equals(ShadowToast.getTextOfLatestToast()));
        return opened;
    }

    /** Add product: picks the category and item (null: none) in the dialog's spinners, types the quantity, saves. */
    private static void addProduct(Activity screen, String category, String item, String quantity,
            String weight, String remarks) {
        screen.findViewById(R.id.AddProduct).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // select idles the looper after each choice, so the category spinner's listeners run
        // before the item is looked up.
        select(dialog.findViewById(R.id.SiCategoryspinner), category);
        if (item != null) {
            select(dialog.findViewById(R.id.Stockitemspinner), item);
        }
        ((EditText) dialog.findViewById(R.id.FQty)).setText(quantity);
        ((EditText) dialog.findViewById(R.id.Fweight)).setText(weight);
        ((EditText) dialog.findViewById(R.id.FDesc)).setText(remarks);
        // FDone checks the entries; when the quantity is blank or no item is chosen, it shows a
        // toast and adds no row.
        dialog.findViewById(R.id.FDone).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Picks the entry equal to choice. Idling first lets a pending adapter fill the spinner, and
     * an entry that is not offered fails the test.
     */
    private static void select(Spinner spinner, String choice) {
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < spinner.getCount(); i++) {
            if (choice.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(choice + " is not offered");
    }
}
