/*
 * Robolectric tests for sales and discounts, consumer protection, web pages, useful contacts and
 * competition. Screens are built with intents whose extras name the list or origin. Tests wait for
 * adapters set by asynchronous loads from the test server and read rows through ListRows. Sales
 * categories lead to vendors and then to a branches dialog. The home pager counts whole days
 * against the current clock. The ordinal date formatter is checked on its own, and web pages are
 * checked by the URL the WebView last loaded.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import bn.gov.egnc.jpke_smartconsumer.activities.CompetitionActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.InfoActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.MainActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.WebActivity;
import bn.gov.egnc.jpke_smartconsumer.ui.OrdinalDateFormatter;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 8 and 9: sales and discounts, consumer protection, web pages, useful contacts, competition. */
@RunWith(RobolectricTestRunner.class)
public class SalesAndInfoTest {
    @Rule
    public final TestServer api = new TestServer();

    /**
     * The extra's key is the text of a string resource, so callers pass a resource id such as
     * R.string.intent_simple_list.
     */
    private static <T extends android.app.Activity> T open(Class<T> screen, int key, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra(RuntimeEnvironment.getApplication().getString(key), value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Rows are only readable once the asynchronous load has set the adapter.
     */
    private static RecyclerView loaded(android.app.Activity activity) {
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void salesCategoriesLeadToVendorsAndTheirBranches() {
        RecyclerViewActivity categories = open(RecyclerViewActivity.class, R.string.intent_simple_list, "Sales & Discounts");
        assertEquals("Sales & Discounts", categories.getSupportActionBar().getTitle());
        RecyclerView list = loaded(categories);
        // Each category row shows letter, name and its number of vendors, here 2 each.
        assertEquals(List.of("E | Electronics | 2", "F | Fashion | 2"), ListRows.texts(list));
        ListRows.find(list, "Fashion").performClick();

        RecyclerViewActivity vendors = Screens.follow(categories, RecyclerViewActivity.class);
        assertEquals("Fashion", vendors.getSupportActionBar().getTitle());
        RecyclerView vendorList = loaded(vendors);
        // Each vendor row shows name, type and sale period, with ordinal days as in the formatter
        // test.
        assertEquals(List.of("Seri Fashion House | Clothing | 21st December to 2nd January",
                "Kasut Store | Footwear | 15th December to 28th December"), ListRows.texts(vendorList));
        ListRows.find(vendorList, "Seri Fashion House").performClick();
        // Runs the click's posted work so the branches dialog is the latest dialog.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog branches = ShadowDialog.getLatestDialog();
        assertEquals("Seri Fashion House", ((TextView) branches.findViewById(R.id.tv_company_name)).getText().toString());
        // Each branch row reads place, address and phone number.
        assertEquals(List.of("The Mall Gadong | Level 1, The Mall | +6732450004", "Tutong | Jalan Enche Awang | +6734220005"),
                ListRows.texts(branches.findViewById(R.id.recycler_view)));
        branches.findViewById(R.id.btn_negative).performClick();
        assertFalse(branches.isShowing());
    }

    @Test
    public void ordinalDatesTakeTheirSuffixes() {
        OrdinalDateFormatter formatter = OrdinalDateFormatter.getInstance();
        formatter.setWithOrdinal(true);
        // 11, 12 and 13 take "th" although they end in 1, 2 and 3, while 21 to 23 take "st", "nd"
        // and "rd". The leading zero is dropped.
        String[] days = {"01", "02", "03", "04", "11", "12", "13", "21", "22", "23"};
        String[] shown = {"1st", "2nd", "3rd", "4th", "11th", "12th", "13th", "21st", "22nd", "23rd"};
        for (int i = 0; i < days.length; i++) {
            // The expected text is the suffixed day followed by what the " MMMM" pattern gives,
            // e.g. "21st" then " March".
            assertEquals(shown[i] + " March", formatter.formatDate("2026-03-" + days[i] + " 10:00:00", "yyyy-MM-dd HH:mm:ss", " MMMM"));
        }
        // The mode is set on the instance, so each assertion depends on the last setWithOrdinal
        // call.
        formatter.setWithOrdinal(false);
        assertEquals("05/03/2026", formatter.formatDate("2026-03-05 10:00:00", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        // a date that does not parse is shown as it came
        assertEquals("soon", formatter.formatDate("soon", "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
    }

    @Test
    public void salesPagerCountsDaysToTheStartOrTheEnd() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager sales = home.findViewById(R.id.view_pager_sales);
        // The pager's pages are attached after the adapter is set, so the test waits until both
        // children exist.
        TestServer.await(() -> sales.getAdapter() != null && sales.getChildCount() == 2);
        // whole days from now: to the end of the sale that has started, to the start of the other
        String started = "Sale Happening Now | Bright Electronics | " + daysUntil("2035-12-31T23:59:59") + " | days left";
        // The expected counts are computed when the test runs, so they match the app only if both
        // sides land on the same side of a whole-day boundary.
        String upcoming = "Upcoming Sale | Seri Fashion House | " + daysUntil("2034-06-01T00:00:00") + " | more days";
        assertEquals(List.of(started, upcoming), List.of(ListRows.textsOf(sales.getChildAt(0)), ListRows.textsOf(sales.getChildAt(1))));
    }

    private static long daysUntil(String localTime) {
        // Reads the time as local time in the default zone. toDays truncates, so 10.9 days gives
        // 10.
        return Duration.between(ZonedDateTime.now(), LocalDateTime.parse(localTime).atZone(ZoneId.systemDefault())).toDays();
    }

    @Test
    public void consumerProtectionOpensItsThreePages() {
        InfoActivity info = open(InfoActivity.class, R.string.intent_origin, "Consumer Protection");
        assertEquals("Consumer Protection", info.getSupportActionBar().getTitle());
        int[] buttons = {R.id.btn_about, R.id.btn_faq, R.id.btn_links};
        String[] pages = {"get_about_protection", "get_about_protection_faq", "get_about_protection_links"};
        for (int i = 0; i < buttons.length; i++) {
            info.findViewById(buttons[i]).performClick();
            WebActivity web = Screens.follow(info, WebActivity.class);
            // Each button opens a web screen whose URL ends with that button's page path.
            assertEquals("http://localhost:8089/" + pages[i], shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        }
    }

    @Test
    public void webActivityLoadsAUrlAndAPdfThroughTheViewer() {
        WebActivity page = web("Know your rights", "http://localhost:8089/get_about_protection");
        assertEquals("Know your rights", page.getSupportActionBar().getTitle());
        assertEquals("http://localhost:8089/get_about_protection", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        // A PDF address is not loaded directly but appended, unencoded, to the document viewer's
        // address.
        WebActivity pdf = web("Order", "http://localhost:8089/files/order.pdf");
        assertEquals("https://drive.google.com/viewerng/viewer?embedded=true&url=http://localhost:8089/files/order.pdf",
                shadowOf((WebView) pdf.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    private static WebActivity web(String title, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("origin", title).putExtra("url", url);
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    @Test
    public void usefulContactsDialTheirNumbers() {
        RecyclerViewActivity contacts = open(RecyclerViewActivity.class, R.string.intent_simple_list, "Useful Contacts");
        assertEquals("Useful Contacts", contacts.getSupportActionBar().getTitle());
        RecyclerView list = contacts.findViewById(R.id.recycler_view);
        // The adapter is read without waiting, so this list is ready right after setup. The count
        // covers all 9 items, not only the attached rows.
        assertEquals(9, list.getAdapter().getItemCount());
        // The call button sits inside the found row, and tapping it starts a dial intent without
        // placing a call.
        ListRows.find(list, "Telecommunication Issues").findViewById(R.id.btn_call).performClick();
        Intent dial = shadowOf(contacts).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+6732323232", dial.getData().toString());
    }

    @Test
    public void competitionShowsThreeTabs() {
        CompetitionActivity competition = Robolectric.buildActivity(CompetitionActivity.class).setup().get();
        assertEquals("Competition", competition.getSupportActionBar().getTitle());
        TabLayout tabs = competition.findViewById(R.id.tabLayout);
        // Three tabs are counted, but only the first two titles are checked.
        assertEquals(3, tabs.getTabCount());
        assertEquals("About", tabs.getTabAt(0).getText().toString());
        assertEquals("FAQ", tabs.getTabAt(1).getText().toString());
    }
}
