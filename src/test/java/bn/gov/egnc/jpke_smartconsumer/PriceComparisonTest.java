/*
 * Robolectric tests that walk the price comparison screens against the local test server. They
 * cover expanding categories, a product's vendors and average price, sorting, the ask-then-open
 * flow to the maps app, grouped search results, and the info page. The helpers chain screens in
 * order: open the category list, expand a group, tap a subcategory, follow to the product list,
 * then open a product. Each hop waits for its adapter, because data arrives asynchronously. Tests
 * change what the server returns before the step whose request should see the change.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.activities.ExpandableListActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.ProductDetailActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.WebActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arlib.floatingsearchview.FloatingSearchView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 5: price comparison, from its categories to a vendor's place in the maps app. */
@RunWith(RobolectricTestRunner.class)
public class PriceComparisonTest {
    /**
     * JUnit runs this rule around every test. The screens opened here load from it, and serve and
     * serveChanged change what later requests receive.
     */
    @Rule
    public final TestServer api = new TestServer();

    private static ExpandableListActivity openComparison() {
        return Screens.expandableList("Price Comparison");
    }

    private static ProductDetailActivity openFragrantRice() {
        return openRice("Fragrant Rice 10kg");
    }

    /**
     * Groceries must be clicked first so that its Rice child row is attached and can be found.
     */
    private static RecyclerViewActivity openRiceProducts() {
        ExpandableListActivity categories = openComparison();
        RecyclerView list = categories.findViewById(R.id.recycler_view);
        ListRows.find(list, "Groceries").performClick();
        ListRows.find(list, "Rice").performClick();
        RecyclerViewActivity products = Screens.follow(categories, RecyclerViewActivity.class);
        RecyclerView productList = products.findViewById(R.id.recycler_view);
        // The adapter appears only after the asynchronous product load. Looking for rows before
        // then would find none and fail.
        TestServer.await(() -> productList.getAdapter() != null);
        return products;
    }

    private static ProductDetailActivity openProduct(RecyclerViewActivity products, String product) {
        ListRows.find(products.findViewById(R.id.recycler_view), product).performClick();
        return Screens.follow(products, ProductDetailActivity.class);
    }

    /**
     * Waits for the vendor adapter, so callers can read vendor rows and the average straight away.
     */
    private static ProductDetailActivity openRice(String product) {
        ProductDetailActivity detail = openProduct(openRiceProducts(), product);
        RecyclerView vendors = detail.findViewById(R.id.recycler_view);
        TestServer.await(() -> vendors.getAdapter() != null);
        return detail;
    }

    /**
     * Each vendor row reads letter, name, update text, price. Splitting on the escaped " | " and
     * taking index 1 gives the name, e.g. "H | Name | Last updated ... | $16.50" gives "Name".
     */
    private static List<String> vendorNames(ProductDetailActivity detail) {
        List<String> names = new ArrayList<>();
        for (String row : ListRows.texts(detail.findViewById(R.id.recycler_view))) names.add(row.split(" \\| ")[1]);
        return names;
    }

    @Test
    public void categoriesExpandAndCollapse() {
        ExpandableListActivity activity = openComparison();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // When collapsed, only group rows show, each as its initial letter and its name.
        assertEquals(List.of("G | Groceries", "H | Household"), ListRows.texts(list));
        ListRows.find(list, "Groceries").performClick();
        // A group's children are inserted directly under it. Groups open independently: opening
        // Household leaves Groceries open, and closing Groceries removes only its own children.
        assertEquals(List.of("G | Groceries", "Rice", "Cooking Oil", "H | Household"), ListRows.texts(list));
        ListRows.find(list, "Household").performClick();
        assertEquals(List.of("G | Groceries", "Rice", "Cooking Oil", "H | Household", "Detergent"), ListRows.texts(list));
        ListRows.find(list, "Groceries").performClick();
        assertEquals(List.of("G | Groceries", "H | Household", "Detergent"), ListRows.texts(list));
    }

    @Test
    public void productOpensItsVendorsWithTheAveragePrice() throws Exception {
        ProductDetailActivity detail = openFragrantRice();
        assertEquals("Fragrant Rice 10kg", detail.getSupportActionBar().getTitle());
        // (15.90 + 16.50 + 17.20) / 3 = 16.5333, rounded half up
        assertEquals("$16.53", ((TextView) detail.findViewById(R.id.tv_price_from)).getText().toString());
        // Before any sort is chosen, the label and the rows follow name ascending.
        assertEquals("Sorted by Name (Ascending)", ((TextView) detail.findViewById(R.id.sorting)).getText().toString());
        assertEquals(List.of("H | Hua Ho Kiulap | Last updated 20/11/2026 | $16.50",
                "K | Kedai Runcit Ali | Last updated 20/11/2026 | $17.20",
                "S | Supa Mart Gadong | Last updated 20/11/2026 | $15.90"), ListRows.texts(detail.findViewById(R.id.recycler_view)));

        // (9.80 + 9.20) / 2 = 9.5: the price shows without a trailing zero
        ProductDetailActivity glutinous = openRice("Glutinous Rice 5kg");
        assertEquals("$9.5", ((TextView) glutinous.findViewById(R.id.tv_price_from)).getText().toString());

        // a product that no vendor sells shows an empty list and no average
        api.serveChanged(json -> json.replaceFirst("(?s)(\"Glutinous Rice\".*?\"vendors\": \\[).*?\n       \\]", "$1]"));
        // Opening again fetches fresh data. After the change, this product's vendors array is
        // empty.
        ProductDetailActivity unsold = openRice("Glutinous Rice 5kg");
        assertEquals(List.of(), ListRows.texts(unsold.findViewById(R.id.recycler_view)));
        // With no prices, the average view is removed from the layout rather than left showing a
        // value.
        assertEquals(View.GONE, unsold.findViewById(R.id.tv_price_from).getVisibility());
    }

    @Test
    public void aReusedCategoryRowShowsItsIconWithoutTheLetter() throws Exception {
        // Once Household has this icon name, its row shows no letter, as the next assertion
        // confirms.
        api.serveChanged(json -> json.replace("household.png", "ic_cars_mini.png"));
        RecyclerView list = openComparison().findViewById(R.id.recycler_view);
        assertEquals(List.of("G | Groceries", "Household"), ListRows.texts(list));
        // The holder first shows Groceries with its letter and is then rebound to Household. Any
        // letter left from the first bind would make the text "G | Household".
        assertEquals("Household", ListRows.textsOf(ListRows.rebound(list, 0, 1)));
    }

    @Test
    public void sortDialogSortsByNameAndPriceBothWays() throws Exception {
        ProductDetailActivity detail = openFragrantRice();
        // Each pair is a field box then an order box. From the labels, S1 is name, S2 is price, S3
        // ascending and S4 descending.
        int[][] boxes = {{R.id.checkBoxS2, R.id.checkBoxS3}, {R.id.checkBoxS2, R.id.checkBoxS4},
                {R.id.checkBoxS1, R.id.checkBoxS4}, {R.id.checkBoxS1, R.id.checkBoxS3}};
        String[] labels = {"Price (Ascending)", "Price (Descending)", "Name (Descending)", "Name (Ascending)"};
        String supa = "Supa Mart Gadong", huaHo = "Hua Ho Kiulap", ali = "Kedai Runcit Ali";
        // Orders follow the prices 15.90, 16.50 and 17.20. For example, price ascending puts the
        // 15.90 vendor first and descending puts the 17.20 vendor first.
        List<List<String>> orders = List.of(List.of(supa, huaHo, ali), List.of(ali, huaHo, supa),
                List.of(supa, ali, huaHo), List.of(huaHo, ali, supa));
        for (int i = 0; i < boxes.length; i++) {
            sort(detail, boxes[i][0], boxes[i][1]);
            assertEquals("Sorted by " + labels[i], ((TextView) detail.findViewById(R.id.sorting)).getText().toString());
            assertEquals(orders.get(i), vendorNames(detail));
        }

        // while the vendors could not be loaded, a confirmed sort changes nothing
        RecyclerViewActivity products = openRiceProducts();
        // The product list is already open, so only the following vendor request fails. The
        // refresh button appearing shows that the load failed.
        api.serve(null);
        ProductDetailActivity unloaded = openProduct(products, "Fragrant Rice 10kg");
        TestServer.await(() -> unloaded.findViewById(R.id.btn_refresh).getVisibility() == View.VISIBLE);
        sort(unloaded, R.id.checkBoxS2, R.id.checkBoxS4);
        // The label stays at the default, so confirming a sort with no vendors loaded changes
        // nothing.
        assertEquals("Sorted by Name (Ascending)", ((TextView) unloaded.findViewById(R.id.sorting)).getText().toString());
    }

    /** Opens the sort dialog, checks the field and order boxes and confirms. */
    private static void sort(ProductDetailActivity detail, int field, int order) {
        detail.findViewById(R.id.sort_layout).performClick();
        // Runs the posted work from the click so the dialog exists before getLatestDialog reads
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.getCustomView().findViewById(field)).setChecked(true);
        ((CheckBox) dialog.getCustomView().findViewById(order)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Runs the work posted on confirm so the label and rows are updated before the caller
        // reads them.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void vendorTapOpensItsPlaceInMaps() throws Exception {
        ProductDetailActivity detail = openFragrantRice();
        RecyclerView vendors = detail.findViewById(R.id.recycler_view);
        ListRows.find(vendors, "Hua Ho Kiulap").performClick();
        // A vendor tap first asks through an AlertDialog, and only the positive button starts the
        // place lookup.
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The place lookup is asynchronous, so the test waits until an activity start has been
        // recorded.
        TestServer.await(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent maps = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The lookup's coordinates go into a geo URI query, and the package pins the intent to the
        // maps app.
        assertEquals("geo:0,0?q=4.8939,114.9302", maps.getData().toString());
        assertEquals("com.google.android.apps.maps", maps.getPackage());

        // a place the lookup no longer finds opens nothing
        api.serveChanged(json -> json.replace("place-huaho-kiulap", "place-huaho-moved"));
        // After the place id is renamed, the lookup for this vendor finds nothing.
        ListRows.find(vendors, "Hua Ho Kiulap").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // When nothing opens there is no event to wait for. Sleeping lets the lookup finish, and
        // idle then runs its callback. The earlier maps intent was already taken off the queue, so
        // null means no new start.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detail).getNextStartedActivity());

        // A vendor without a location shows a toast straight away instead of the confirm dialog.
        ListRows.find(vendors, "Kedai Runcit Ali").performClick();
        assertEquals("This vendor has no location yet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchShowsGroupedResultsAndBackLeavesThemFirst() {
        ExpandableListActivity activity = openComparison();
        FloatingSearchView search = activity.findViewById(R.id.floating_search_view);
        search.setText("oil");
        // The search action swaps the category list for the results list and fills it
        // asynchronously.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.recycler_view_search);
        TestServer.await(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        assertEquals(List.of("Cooking Oil"), ListRows.texts(results));
        ListRows.find(results, "Cooking Oil").performClick();
        // Clicking a result group expands it into product rows, each with its name and a
        // lowest-to-highest price range.
        assertEquals(List.of("Cooking Oil", "Palm Cooking Oil 2L | $5.60 - $5.95", "Sunflower Oil 1L | $4.30 - $4.75"),
                ListRows.texts(results));
        ListRows.find(results, "Sunflower Oil 1L").performClick();
        ProductDetailActivity detail = Screens.follow(activity, ProductDetailActivity.class);
        assertEquals("Sunflower Oil 1L", detail.getSupportActionBar().getTitle());

        // Back first closes the results, clears the query and brings the category list back,
        // without finishing the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.recycler_view).getVisibility());
        assertEquals("", search.getText().toString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void infoMenuOpensTheAboutPage() {
        ExpandableListActivity activity = openComparison();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        WebActivity web = Screens.follow(activity, WebActivity.class);
        assertEquals("Price Comparison Info", web.getSupportActionBar().getTitle());
        // The info page is loaded in the WebView of the followed activity, and the shadow reports
        // the last URL it loaded.
        assertEquals("http://localhost:8089/get_about_comparison",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
