/*
 * Drives the car-price and price-controlled-item screens under Robolectric against a local test
 * server. Each test opens an expandable list by its title, clicks rows found by their text,
 * follows the activity each click starts, and checks titles, texts and row lists. Data arrives
 * asynchronously, so every step that needs server data waits with TestServer.await before it
 * asserts. The private helpers chain these steps: openCar repeats the brand-then-model clicks,
 * search fires the keyboard search action, and typeImage reads which drawable resource the type
 * image came from.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.activities.CarDetailActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.ExpandableListActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.InfoActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.ItemDetailActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.WebActivity;

import com.arlib.floatingsearchview.FloatingSearchView;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 6 and 7: car prices and price-controlled items. */
@RunWith(RobolectricTestRunner.class)
public class CarAndPriceControlTest {
    /**
     * JUnit creates the test class anew for each test, so each test gets its own server rule, and
     * a serveChanged edit applies to that test only.
     */
    @Rule
    public final TestServer api = new TestServer();

    /**
     * Reads the current text of any TextView by id; the cast fails if the id names another kind of
     * view.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The brand is expanded first so that the model row exists to be clicked, and a visible detail
     * container marks the car's data as loaded.
     */
    private static CarDetailActivity openCar(String brand, String model) {
        ExpandableListActivity brands = Screens.expandableList("Car Prices");
        RecyclerView list = brands.findViewById(R.id.recycler_view);
        ListRows.find(list, brand).performClick();
        ListRows.find(list, model).performClick();
        CarDetailActivity car = Screens.follow(brands, CarDetailActivity.class);
        TestServer.await(() -> car.findViewById(R.id.container).getVisibility() == View.VISIBLE);
        return car;
    }

    @Test
    public void carModelShowsItsPricesDatesAgentAndTypeImage() {
        ExpandableListActivity brands = Screens.expandableList("Car Prices");
        RecyclerView list = brands.findViewById(R.id.recycler_view);
        assertEquals("Car Prices", brands.getSupportActionBar().getTitle());
        // Expanding Toyota puts its three models right after its header while Honda and Mazda stay
        // collapsed, and the expected list pins that order.
        ListRows.find(list, "Toyota").performClick();
        assertEquals(List.of("T | Toyota", "Corolla Altis 1.8", "Yaris 1.5", "Hiace Commuter", "H | Honda", "M | Mazda"),
                ListRows.texts(list));

        CarDetailActivity car = openCar("Toyota", "Corolla Altis 1.8");
        assertEquals("Corolla Altis 1.8", car.getSupportActionBar().getTitle());
        assertEquals("Car Prices > Toyota", text(car, R.id.tv_car_breadcrumb));
        assertEquals("$32,800", text(car, R.id.tv_car_price));
        // The on-road price keeps one decimal, "$34,150.5", rather than padding to cents, while
        // the list price shows no decimals.
        assertEquals("$34,150.5", text(car, R.id.tv_on_road_price));
        assertEquals("NBT Brunei", text(car, R.id.tv_car_agent));
        // Dates are shown as day-month-year separated by dashes.
        assertEquals("01-10-2026", text(car, R.id.tv_car_date_issued));
        assertEquals("15-10-2026", text(car, R.id.tv_car_date_effective));
        assertEquals("14-10-2027", text(car, R.id.tv_car_date_expired));
        assertEquals("Approved on 28-09-2026", text(car, R.id.tv_car_approved_on));
        assertEquals(R.drawable.ic_cars_sedan, typeImage(car));
        // the type is matched without regard to case: "SUV" shows the suv image
        assertEquals(R.drawable.ic_cars_suv, typeImage(openCar("Honda", "HR-V")));
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was created from, so the
     * result can be compared directly with R.drawable ids.
     */
    private static int typeImage(CarDetailActivity car) {
        return shadowOf(((ImageView) car.findViewById(R.id.iv_car_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void carSearchListsMatchingBrandsAndModels() {
        ExpandableListActivity brands = Screens.expandableList("Car Prices");
        // The query "mx" lists Mazda, and expanding it shows only the matching model.
        RecyclerView results = search(brands, "mx");
        ListRows.find(results, "Mazda").performClick();
        assertEquals(List.of("M | Mazda", "MX-5"), ListRows.texts(results));
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH as the keyboard's search key would. Results go
     * into a separate list, recycler_view_search, which is awaited until it is visible.
     */
    private static RecyclerView search(ExpandableListActivity activity, String query) {
        FloatingSearchView search = activity.findViewById(R.id.floating_search_view);
        search.setText(query);
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView results = activity.findViewById(R.id.recycler_view_search);
        TestServer.await(() -> results.getVisibility() == View.VISIBLE);
        return results;
    }

    @Test
    public void controlledCategoriesLeaveOutMotorVehiclesAndLeadToAnItemsPriceRows() {
        ExpandableListActivity categories = Screens.expandableList("Price Controlled Items");
        assertEquals("Price Controlled Items", categories.getSupportActionBar().getTitle());
        RecyclerView list = categories.findViewById(R.id.recycler_view);
        // Only two categories are listed, because the one named "Motor Vehicles" is left out of
        // the price-controlled list.
        assertEquals(List.of("F | Food", "C | Construction"), ListRows.texts(list));
        ListRows.find(list, "Food").performClick();
        ListRows.find(list, "Rice").performClick();

        // Clicking an item of an expanded category opens a second ExpandableListActivity for that
        // product, whose rows are its brands and their items.
        ExpandableListActivity product = Screens.follow(categories, ExpandableListActivity.class);
        RecyclerView brands = product.findViewById(R.id.recycler_view);
        TestServer.await(() -> brands.getAdapter() != null);
        assertEquals("Rice", product.getSupportActionBar().getTitle());
        // The product screen hides the floating search view.
        assertEquals(View.GONE, product.findViewById(R.id.floating_search_view).getVisibility());
        ListRows.find(brands, "Golden Grain").performClick();
        assertEquals(List.of("Golden Grain", "Golden Grain Fragrant Rice", "Golden Grain Glutinous Rice", "Pearl"),
                ListRows.texts(brands));
        ListRows.find(brands, "Golden Grain Fragrant Rice").performClick();

        ItemDetailActivity item = Screens.follow(product, ItemDetailActivity.class);
        RecyclerView rows = item.findViewById(R.id.recycler_view);
        TestServer.await(() -> rows.getAdapter() != null);
        assertEquals("Golden Grain", item.getSupportActionBar().getTitle());
        assertEquals("Food > Rice", text(item, R.id.tv_item_breadcrumb));
        assertEquals("Golden Grain Fragrant Rice", text(item, R.id.tv_item_name));
        // each row with a 10 kg price is listed twice: Retail/kg first, then Retail/10kg
        String updated = "Last updated 01/11/2026 by Department of Economic Planning";
        // The 5 kg row has no 10 kg price, so it appears only once.
        assertEquals(List.of("Retail/kg | " + updated + " | $1.80", "Retail/10kg | " + updated + " | $17.00",
                "Retail/kg | " + updated + " | $1.95", "Retail/10kg | " + updated + " | $18.50",
                "5 kg | " + updated + " | $8.50"), ListRows.texts(rows));
    }

    @Test
    public void priceRowsFallBackToWholesaleAndHideAMissingApprovalDate() {
        ExpandableListActivity categories = Screens.expandableList("Price Controlled Items");
        // The search matches an item name, so only the product row Rice comes back, and clicking
        // the item under it goes straight to the item detail screen.
        RecyclerView results = search(categories, "glutinous");
        assertEquals(List.of("Rice"), ListRows.texts(results));
        ListRows.find(results, "Rice").performClick();
        ListRows.find(results, "Golden Grain Glutinous Rice").performClick();
        ItemDetailActivity item = Screens.follow(categories, ItemDetailActivity.class);
        RecyclerView rows = item.findViewById(R.id.recycler_view);
        TestServer.await(() -> rows.getAdapter() != null);
        assertEquals("Food > Rice", text(item, R.id.tv_item_breadcrumb));
        // The second row has no approval date, so its "Last updated" text is hidden and only the
        // wholesale label and price remain.
        assertEquals(List.of("2 kg | Last updated 01/10/2026 by Department of Economic Planning | $4.20",
                "Wholesale per 25kg bag | $44.00"), ListRows.texts(rows));

        // a row holder that showed the undated wholesale row shows the line again when reused for a dated row
        assertEquals("2 kg | Last updated 01/10/2026 by Department of Economic Planning | $4.20",
                ListRows.textsOf(ListRows.rebound(rows, 1, 0)));
    }

    @Test
    public void aReusedCategoryRowShowsItsOwnIconAndToggle() throws Exception {
        // a category named in capitals is not left out, and never expands; Food gets an image
        api.serveChanged(json -> json.replace("Motor Vehicles", "MOTOR VEHICLES").replace("food.png", "ic_cars_mini.png"));
        RecyclerView list = Screens.expandableList("Price Controlled Items").findViewById(R.id.recycler_view);
        // Food, which now has an image, loses its letter prefix, while MOTOR VEHICLES keeps its
        // prefix and is listed last.
        assertEquals(List.of("Food", "C | Construction", "M | MOTOR VEHICLES"), ListRows.texts(list));
        // The category that never expands shows no toggle.
        assertEquals(View.GONE, list.getChildAt(2).findViewById(R.id.iv_group_toggle).getVisibility());
        // Rebinding the holder at position 2 to position 0 must replace both the text and the GONE
        // toggle, because a reused holder keeps whatever its last bind left.
        View row = ListRows.rebound(list, 2, 0);
        assertEquals("Food", ListRows.textsOf(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_group_toggle).getVisibility());
    }

    @Test
    public void infoMenuOpensInfoAndItsThreePages() {
        ExpandableListActivity categories = Screens.expandableList("Price Controlled Items");
        // The info menu item on the category screen opens InfoActivity, titled after the list.
        shadowOf(categories).clickMenuItem(R.id.action_info);
        InfoActivity info = Screens.follow(categories, InfoActivity.class);
        assertEquals("Price Controlled Items Info", info.getSupportActionBar().getTitle());
        int[] buttons = {R.id.btn_about, R.id.btn_faq, R.id.btn_links};
        String[] titles = {"About", "FAQ", "Links"};
        String[] pages = {"get_about_control", "get_about_control_faq", "get_about_control_links"};
        // The three arrays are read by the same index, so each button, its web title and its page
        // path must stay in matching order.
        for (int i = 0; i < buttons.length; i++) {
            info.findViewById(buttons[i]).performClick();
            WebActivity web = Screens.follow(info, WebActivity.class);
            assertEquals(titles[i], web.getSupportActionBar().getTitle());
            // Each page loads from the local test server at port 8089, with the page name as the
            // path.
            assertEquals("http://localhost:8089/" + pages[i], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }
}
