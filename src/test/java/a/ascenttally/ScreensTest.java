/*
 * Checks the LoadSO quick order, the Navigation order list, the LoadProductData category browser
 * and the ProductListBuffer layout. Each screen loads from the TallyServer, so the tests wait for
 * an adapter or a closed dialog before acting. items reads an adapter's entries with getItem, so
 * the lists compared against them must hold plain strings.
 */
package a.ascenttally;

import static a.ascenttally.TallyStandIn.runUntil;
import static a.ascenttally.TallyStandIn.setQuantity;
import static a.ascenttally.TallyStandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Rule
    public TallyStandIn tally = new TallyStandIn();

    @Before
    public void signIn() {
        tally.signedInAs("buyer@example.com", "Sharma Stores");
    }

    @Test
    public void quickOrderSendsTheCheckedItems() throws Exception {
        LoadSO quick = Robolectric.setupActivity(LoadSO.class);
        ListView list = quick.findViewById(R.id.FSListView);
        runUntil(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Marie 200g", "Cream Roll 100g", "Salt Crackers 150g", "Assam Tea 250g",
                "Green Tea 100g", "Turmeric 100g", "Chilli & Garlic 100g"), items(list.getAdapter()));

        // Taps rows 1, 2, 2 and 5; row 2 is tapped twice and drops out, so only rows 1 and 5 are
        // sent.
        shadowOf(list).performItemClick(1);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(2);
        shadowOf(list).performItemClick(5);
        quick.findViewById(R.id.sobutton).performClick();

        runUntil(() -> "SO Successfully Updated in Tally".equals(ShadowToast.getTextOfLatestToast()));
        // The quick order goes to DEMOPARTY at one unit and a rate of 1.00 each, whichever party
        // is signed in.
        tally.assertLastVoucher("Sales Order", "DEMOPARTY",
                "Cream Roll 100g | 1 nos | 1.00/nos | 1.00", "Turmeric 100g | 1 nos | 1.00/nos | 1.00");

        // The list now holds just the items sent; its second row is sent next
        assertEquals(Arrays.asList("Cream Roll 100g", "Turmeric 100g"), items(list.getAdapter()));
        shadowOf(list).performItemClick(1);
        quick.findViewById(R.id.sobutton).performClick();
        // Waits until the newest voucher has a single line, which tells this send apart from the
        // earlier two-line one.
        runUntil(() -> tally.server.vouchers().get(tally.server.vouchers().size() - 1).lines.size() == 1);
        tally.assertLastVoucher("Sales Order", "DEMOPARTY", "Turmeric 100g | 1 nos | 1.00/nos | 1.00");
    }

    @Test
    public void orderListMarksAddedItemsAndSendsThem() throws Exception {
        Navigation screen = Robolectric.setupActivity(Navigation.class);
        runUntil(() -> !screen.mProgress.isShowing());
        Spinner categories = screen.findViewById(R.id.CatSpinner);
        assertEquals(Arrays.asList("Biscuits", "Tea", "Spices", "Dry Fruits"), items(categories.getAdapter()));
        // Index 1 picks the second category.
        categories.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = screen.findViewById(R.id.FSListView);
        // The list scrolls to the chosen category's first item, position 3, so the child views
        // below are counted from there.
        assertEquals(3, list.getFirstVisiblePosition());
        // Row 4 gets quantity 3; row 3 gets 2 and then a blank, which leaves it unmarked, as child
        // 0's ADD shows.
        setQuantity(list, 4, "3");
        setQuantity(list, 3, "2");
        setQuantity(list, 3, "");
        assertEquals("Green Tea 100g", text(list.getChildAt(1), R.id.RItemName));
        // Child 1 is list position 4, the row that kept its quantity.
        assertEquals("Added", text(list.getChildAt(1), R.id.RCheckItem));
        assertEquals("ADD", text(list.getChildAt(0), R.id.RCheckItem));

        screen.findViewById(R.id.sobutton).performClick();
        runUntil(screen::isFinishing);
        // After sending, the screen starts a share intent and finishes.
        assertEquals(Intent.ACTION_SEND, shadowOf(screen).getNextStartedActivity().getAction());
        // Only the marked row is sent: 3 × 150 = 450.
        tally.assertLastVoucher("Sales Order", "Sharma Stores", "Green Tea 100g | 3 | 150 | 450");
    }

    @Test
    public void orderListSendsNothingWhenNothingIsAdded() throws Exception {
        int before = tally.server.vouchers().size();
        Navigation screen = Robolectric.setupActivity(Navigation.class);
        runUntil(() -> !screen.mProgress.isShowing());

        screen.findViewById(R.id.sobutton).performClick();
        // With no row marked, the send only shows a toast; the sleep and idle below give any stray
        // request time to arrive before the count is compared.
        assertEquals("No Data Entered", ShadowToast.getTextOfLatestToast());
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, tally.server.vouchers().size());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void productCategoriesShowTheirItems() throws Exception {
        LoadProductData screen = Robolectric.setupActivity(LoadProductData.class);
        ListView list = screen.findViewById(R.id.ProductListView);
        runUntil(() -> list.getAdapter() != null);
        assertEquals(Arrays.asList("Biscuits", "Tea", "Spices", "Dry Fruits"), items(list.getAdapter()));

        shadowOf(list).performItemClick(1);
        // Tapping a category replaces the adapter's entries with that category's items.
        assertEquals(Arrays.asList("Assam Tea 250g", "Green Tea 100g"), items(list.getAdapter()));
    }

    @Test
    public void productListBufferOpensItsLayout() {
        ProductListBuffer screen = Robolectric.setupActivity(ProductListBuffer.class);
        ViewGroup content = screen.findViewById(android.R.id.content);
        // The first view under the content frame is the ExpandableListView from
        // ProductListBuffer's layout.
        assertTrue(content.getChildAt(0) instanceof ExpandableListView);
    }

    private static List<Object> items(Adapter adapter) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i));
        }
        return items;
    }
}
