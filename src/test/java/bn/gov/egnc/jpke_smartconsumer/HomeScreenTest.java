/*
 * Drives the main screen under Robolectric against the local test server: startup, the drawer, the
 * seven grid buttons, the banner and sales pagers, the home menu, the settings switches and the
 * error messages. Navigation is checked by reading the next intent the activity started, both its
 * target class and the string extra keyed by a string resource. Topic subscriptions are checked
 * through messages logged under the "FirebaseMessaging" tag. Topic subscriptions and the sales
 * pager run on timers, so those tests sleep in real time and then run the main looper.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import bn.gov.egnc.jpke_smartconsumer.activities.CompetitionActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.ComplaintActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.ExpandableListActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.InfoActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.MainActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.WebActivity;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.fragments.HomeFragment;
import bn.gov.egnc.jpke_smartconsumer.fragments.SettingsFragment;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 4 and 12: start, drawer, grid, banners, sales pager, home menu, settings, errors. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public final TestServer api = new TestServer();
    /**
     * Set by startHome or by a test itself, and next and opened read from whichever activity it
     * holds.
     */
    private MainActivity activity;

    /**
     * Banners and sales are loaded from the server, so home counts as ready only once both pagers
     * have adapters.
     */
    private MainActivity startHome() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager banners = activity.findViewById(R.id.view_pager);
        ViewPager sales = activity.findViewById(R.id.view_pager_sales);
        TestServer.await(() -> banners.getAdapter() != null && sales.getAdapter() != null);
        return activity;
    }

    /**
     * Each call consumes one recorded start, and null means no activity was started since the last
     * read.
     */
    private Intent next() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The next screen started, which must be of the given class, and its string extra under key. */
    private String opened(Class<?> screen, int key) {
        Intent intent = next();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A key of 0 means the screen takes no extra worth reading, so null is returned after the
        // class check.
        return key == 0 ? null : intent.getStringExtra(activity.getString(key));
    }

    private List<String> topicLog() {
        List<String> topics = new ArrayList<>();
        // Each log message records one subscription change, such as "subscribe general", in the
        // order the changes were made.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseMessaging")) topics.add(item.msg);
        return topics;
    }

    /** Lets the topic timers of screens started before this test run out, then clears the log. */
    private static void quietTopicLog() throws InterruptedException {
        // 2.5 s is past the last topic timer at 2 s, so entries from earlier activities are all
        // written before the log is cleared.
        Thread.sleep(2500);
        ShadowLog.clear();
    }

    @Test
    public void appStartsOnHomeWithItsSevenGridButtonsAndSubscribesItsTopics() throws Exception {
        // Quieting first keeps subscriptions from earlier tests' activities out of this test's
        // log.
        quietTopicLog();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        int[] ids = {R.id.btn_price_comparison, R.id.btn_sales_discounts, R.id.btn_car_prices,
                R.id.btn_consumer_protection, R.id.btn_price_controlled_items, R.id.btn_complaint, R.id.btn_competition};
        for (int id : ids) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertEquals("Smart Consumer", activity.getSupportActionBar().getTitle());
        Thread.sleep(3000); // the topics after "general" follow on a timer, the last at 2 s
        assertEquals(List.of("subscribe general", "subscribe carprices", "subscribe salesdiscounts",
                "subscribe pricecontrol", "subscribe pricecompare"), topicLog());
    }

    @Test
    public void homeShowsTheBannersAndSalesOfTheServersDataFile() throws Exception {
        api.serveChanged(json -> json.replace("Bright Electronics", "Changed Traders"));
        startHome();
        ViewPager banners = activity.findViewById(R.id.view_pager);
        ViewPager sales = activity.findViewById(R.id.view_pager_sales);
        // Each of the six banners in the data file gets a page.
        assertEquals(6, banners.getAdapter().getCount());
        // the sale that has ended is left out
        assertEquals(2, sales.getAdapter().getCount());
        assertEquals(View.VISIBLE, sales.getVisibility());
        TextView company = sales.getChildAt(0).findViewById(R.id.tv_company_name);
        assertEquals("Changed Traders", company.getText().toString());
        // The progress wheel is hidden once both pagers are filled.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_wheel).getVisibility());
    }

    @Test
    public void drawerItemsOpenTheirScreens() {
        startHome();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        // performIdentifierAction runs the drawer's item-selection handling the way a tap would.
        drawer.getMenu().performIdentifierAction(R.id.navigation_sales_discounts, 0);
        assertEquals("Sales & Discounts", opened(RecyclerViewActivity.class, R.string.intent_simple_list));
        drawer.getMenu().performIdentifierAction(R.id.navigation_car_prices, 0);
        assertEquals("Car Prices", opened(ExpandableListActivity.class, R.string.intent_exp_list));
        drawer.getMenu().performIdentifierAction(R.id.navigation_price_controlled_items, 0);
        assertEquals("Price Controlled Items", opened(ExpandableListActivity.class, R.string.intent_exp_list));
        drawer.getMenu().performIdentifierAction(R.id.navigation_consumer_protection, 0);
        assertEquals("Consumer Protection", opened(InfoActivity.class, R.string.intent_origin));
        drawer.getMenu().performIdentifierAction(R.id.navigation_price_comparison, 0);
        assertEquals("Price Comparison", opened(ExpandableListActivity.class, R.string.intent_exp_list));
        drawer.getMenu().performIdentifierAction(R.id.navigation_complaint, 0);
        // The complaint screen gets no title extra, so only its class is checked.
        opened(ComplaintActivity.class, 0);

        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        // The fragment replacement is committed through the main looper, so the looper is run
        // before the container is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SettingsFragment);
        assertEquals("Settings", activity.getSupportActionBar().getTitle());
        drawer.getMenu().performIdentifierAction(R.id.navigation_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals("Smart Consumer", activity.getSupportActionBar().getTitle());
        // Settings and Home swap fragments inside the same activity, so none of these drawer
        // actions started a new screen.
        assertNull(next());
    }

    @Test
    public void gridButtonsOpenTheirScreens() {
        startHome();
        activity.findViewById(R.id.btn_price_comparison).performClick();
        assertEquals("Price Comparison", opened(ExpandableListActivity.class, R.string.intent_exp_list));
        activity.findViewById(R.id.btn_sales_discounts).performClick();
        assertEquals("Sales & Discounts", opened(RecyclerViewActivity.class, R.string.intent_simple_list));
        activity.findViewById(R.id.btn_car_prices).performClick();
        assertEquals("Car Prices", opened(ExpandableListActivity.class, R.string.intent_exp_list));
        activity.findViewById(R.id.btn_consumer_protection).performClick();
        assertEquals("Consumer Protection", opened(InfoActivity.class, R.string.intent_origin));
        activity.findViewById(R.id.btn_price_controlled_items).performClick();
        assertEquals("Price Controlled Items", opened(ExpandableListActivity.class, R.string.intent_exp_list));
        activity.findViewById(R.id.btn_complaint).performClick();
        opened(ComplaintActivity.class, 0);
        activity.findViewById(R.id.btn_competition).performClick();
        opened(CompetitionActivity.class, 0);
    }

    @Test
    public void homeMenuBannersAndSalePageOpenTheirScreens() {
        startHome();
        shadowOf(activity).clickMenuItem(R.id.action_info);
        assertEquals("About Us", opened(WebActivity.class, R.string.intent_origin));
        shadowOf(activity).clickMenuItem(R.id.action_directory);
        assertEquals("Useful Contacts", opened(RecyclerViewActivity.class, R.string.intent_simple_list));

        ViewPager banners = activity.findViewById(R.id.view_pager);
        String[] lists = {"Car Prices", "Sales & Discounts", "Price Controlled Items", "Price Comparison"};
        for (int page = 0; page < 6; page++) {
            // instantiateItem builds each page's view directly, so banners that are off screen can
            // be clicked too.
            View banner = (View) banners.getAdapter().instantiateItem(banners, page);
            banner.findViewById(R.id.iv_pager_item).performClick();
            // Banner 1 opens the simple sales list and banners 0, 2 and 3 open expandable lists.
            // The lists array is indexed by page, so its order must match the banners.
            if (page == 1) {
                assertEquals(lists[page], opened(RecyclerViewActivity.class, R.string.intent_simple_list));
            } else if (page < 4) {
                assertEquals(lists[page], opened(ExpandableListActivity.class, R.string.intent_exp_list));
            } else {
                // a banner with no in-app topic opens its url in WebActivity, titled by the banner
                Intent web = next();
                assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
                assertEquals(page == 4 ? "Know your rights" : "Price Control Order 2026",
                        web.getStringExtra(activity.getString(R.string.intent_origin)));
                assertEquals(page == 4 ? "http://localhost:8089/get_about_protection"
                                : "http://localhost:8089/files/price-control-order-2026.pdf",
                        web.getStringExtra(activity.getString(R.string.intent_url)));
            }
        }

        ViewPager sales = activity.findViewById(R.id.view_pager_sales);
        // The first sales page opens the whole sales list rather than a single sale.
        sales.getChildAt(0).findViewById(R.id.container).performClick();
        assertEquals("Sales & Discounts", opened(RecyclerViewActivity.class, R.string.intent_simple_list));
    }

    @Test
    public void salesPagerAdvancesByItselfUntilHomeIsReplaced() throws Exception {
        startHome();
        ViewPager sales = activity.findViewById(R.id.view_pager_sales);
        assertEquals(0, sales.getCurrentItem());
        // the timer shows page 0 after 3.5 s, then the next page every 6 s: page 1 from 9.5 s to 15.5 s
        Thread.sleep(12000);
        // Sleeping 12 s lands inside the 9.5 to 15.5 s window, 2.5 s after it opens and 3.5 s
        // before it closes, and running the looper applies any queued page change.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, sales.getCurrentItem());

        // the drawer's home entry puts a new home screen in place; the old one's timer stops
        Set<Thread> timers = timerThreads();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The wait ends once a thread from the snapshot is no longer among the live timers, that
        // is, once an old timer has stopped.
        TestServer.await(() -> !timerThreads().containsAll(timers));
    }

    /**
     * java.util.Timer names its threads "Timer-" plus a number by default, so this collects the
     * live timer threads for the snapshot taken before home is replaced.
     */
    private static Set<Thread> timerThreads() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-") && thread.isAlive()) timers.add(thread);
        }
        return timers;
    }

    @Test
    public void settingsSwitchesUnsubscribeAndSubscribeTheirTopics() throws Exception {
        startHome();
        // Waits until home's startup subscriptions are finished and cleared, so they do not mix
        // with the switch clicks.
        quietTopicLog();
        NavigationView drawer = activity.findViewById(R.id.navigation_view);
        drawer.getMenu().performIdentifierAction(R.id.navigation_settings, 0);
        shadowOf(Looper.getMainLooper()).idle();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        RecyclerView list = settings.getListView();
        // The titles and topics are read by the same index, so their orders must match.
        String[] titles = {"General announcements", "Car Prices", "Sales & Discounts", "Price Controlled Items", "Price Comparison"};
        String[] topics = {"general", "carprices", "salesdiscounts", "pricecontrol", "pricecompare"};
        for (int i = 0; i < titles.length; i++) {
            ShadowLog.clear();
            // Two clicks turn a switch off and back on, so each topic is logged as unsubscribed
            // and then subscribed, leaving the settings as they began.
            ListRows.find(list, titles[i]).performClick();
            ListRows.find(list, titles[i]).performClick();
            assertEquals(List.of("unsubscribe " + topics[i], "subscribe " + topics[i]), topicLog());
        }
    }

    @Test
    public void serverDownShowsTheNetworkErrorAndRefreshRetries() throws Exception {
        // Serving null leaves no server to answer, so the list's request fails.
        api.serve(null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RecyclerViewActivity.class)
                .putExtra("simple_list", "Sales & Discounts");
        RecyclerViewActivity list = Robolectric.buildActivity(RecyclerViewActivity.class, intent).setup().get();
        View refresh = list.findViewById(R.id.btn_refresh);
        // The refresh button appears only after the failed load, and the toast checked next is the
        // network error message.
        TestServer.await(() -> refresh.getVisibility() == View.VISIBLE);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        // Serving the default data again lets refresh load the two current sales and hide the
        // button.
        api.serve(new File(ApiServer.defaultDataFile()));
        refresh.performClick();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        TestServer.await(() -> rows.getAdapter() != null);
        assertEquals(2, rows.getAdapter().getItemCount());
        assertEquals(View.GONE, refresh.getVisibility());
    }

    @Test
    public void responseCodesShowTheirMessages() throws Exception {
        // showResponseError turns server codes into toasts. Code 101 shows none, which is checked
        // after resetting the toasts so that an earlier toast cannot pass the null check.
        ApiClient.showResponseError("201");
        assertEquals("Some required information is missing", ShadowToast.getTextOfLatestToast());
        ApiClient.showResponseError("301");
        assertEquals("The request carried no API key", ShadowToast.getTextOfLatestToast());
        ApiClient.showResponseError("302");
        assertEquals("The API key was not accepted", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ApiClient.showResponseError("101");
        assertNull(ShadowToast.getLatestToast());
        // Network errors are told apart by exception type, so an unknown host and a timeout get
        // different messages.
        ApiClient.showNetworkError(new UnknownHostException());
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        ApiClient.showNetworkError(new SocketTimeoutException());
        assertEquals("The server took too long to answer", ShadowToast.getTextOfLatestToast());

        // a server that expects another key answers 302, and home shows its message
        api.serveChanged(json -> json.replace("smartconsumer-local-key", "another-key"));
        // The server's data carries the key it expects, so changing that key makes the app's
        // requests come back with 302.
        ShadowToast.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // In this setup, starting home gives two toasts, and waiting for both makes sure the
        // latest toast checked is the last one shown.
        TestServer.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("The API key was not accepted", ShadowToast.getTextOfLatestToast());
    }
}
