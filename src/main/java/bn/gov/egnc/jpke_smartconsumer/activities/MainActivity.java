/*
 * Hosts the main screen: a toolbar, a navigation drawer and a fragment container. It routes drawer
 * choices and HomeFragment's grid, category and "more" callbacks to the matching activity or
 * fragment. Most routes go through three helpers that start ExpandableListActivity,
 * RecyclerViewActivity or InfoActivity with a label string as the extra. On the first launch,
 * onCreate also calls subscribeTopics, which matches push-notification topic subscriptions to the
 * user's settings and records that it ran in a separate preferences file.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.fragments.HomeFragment;
import bn.gov.egnc.jpke_smartconsumer.fragments.SettingsFragment;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity
        implements HomeFragment.OnGridMenuClickListener, HomeFragment.OnCategorySelectedListener, HomeFragment.OnHomeActionListener {
    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;

    /**
     * Private "prefs_file" store used here only for the subscribed flag. The topic toggles live in
     * the default shared preferences instead, which isTopicEnabled reads.
     */
    private SharedPreferences preferences;

    /**
     * A topic with no stored value counts as enabled, because the default passed to getBoolean is
     * true.
     */
    private boolean isTopicEnabled(String topic) {
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean(topic, true);
    }

    private void setupDrawer() {
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                // Toggle the item's checked state
                if (item.isChecked()) {
                    item.setChecked(false);
                } else {
                    item.setChecked(true);
                }

                // The drawer closes before any action runs, for every item, including ids that
                // match no case.
                drawerLayout.closeDrawers();
                switch (item.getItemId()) {
                    case R.id.navigation_home:
                        // Change toolbar title to app name
                        getSupportActionBar().setTitle(R.string.app);

                        // Change fragment to HomeFragment
                        FragmentTransaction homeTransaction = getSupportFragmentManager().beginTransaction();
                        // Replacing the container's fragment swaps out whatever it held, such as
                        // SettingsFragment; the title is reset first so that it matches.
                        homeTransaction.replace(R.id.container, new HomeFragment());
                        homeTransaction.commit();

                        return true;
                    case R.id.navigation_sales_discounts:
                        openSimpleList(getString(R.string.sales_discounts));
                        return true;
                    case R.id.navigation_car_prices:
                        openExpandableList(getString(R.string.car_prices));
                        return true;
                    case R.id.navigation_price_controlled_items:
                        openExpandableList(getString(R.string.price_controlled_items));
                        return true;
                    case R.id.navigation_consumer_protection:
                        openConsumerProtection();
                        return true;
                    case R.id.navigation_price_comparison:
                        openExpandableList(getString(R.string.price_comparison));
                        return true;
                    case R.id.navigation_complaint:
                        Intent complaintIntent = new Intent(MainActivity.this, ComplaintActivity.class);
                        startActivity(complaintIntent);
                        return true;
                    case R.id.navigation_settings:
                        // Change toolbar title to settings
                        getSupportActionBar().setTitle(R.string.settings);

                        // Change fragment to SettingsFragment
                        FragmentTransaction settingsTransaction = getSupportFragmentManager().beginTransaction();
                        // Settings are shown as a fragment inside this activity, not as a separate
                        // screen, so the drawer stays available.
                        settingsTransaction.replace(R.id.container, new SettingsFragment());
                        settingsTransaction.commit();

                        return true;
                }
                // An id that matches no case returns false, so the navigation view treats the
                // selection as unhandled.
                return false;
            }
        });

        // Passing 0 instead of the real slide offset to the base class keeps the toolbar's drawer
        // icon from animating while the drawer moves.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, 0);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
        // syncState brings the toggle icon into line with the drawer's current open or closed
        // state after the listener is attached.
        drawerToggle.syncState();
    }

    private void openConsumerProtection() {
        Intent intent = new Intent(this, InfoActivity.class);
        intent.putExtra(getString(R.string.intent_origin), getString(R.string.consumer_protection));
        startActivity(intent);
    }

    /**
     * The label selects what the target screen shows. ExpandableListActivity receives car prices,
     * price-controlled items or price comparison, while RecyclerViewActivity receives sales
     * discounts under its own extra key.
     */
    private void openExpandableList(String itemString) {
        Intent intent = new Intent(this, ExpandableListActivity.class);
        intent.putExtra(getString(R.string.intent_exp_list), itemString);
        startActivity(intent);
    }

    private void openSimpleList(String itemString) {
        Intent intent = new Intent(this, RecyclerViewActivity.class);
        intent.putExtra(getString(R.string.intent_simple_list), itemString);
        startActivity(intent);
    }

    private void subscribeTopics() {
        System.out.println("MainActivity");

        // One Timer thread runs the four delayed tasks in order, 500 ms apart, so the requests
        // after the first topic are spread over two seconds instead of being issued together.
        Timer timer = new Timer();

        System.out.println("Subscribing to general...");
        // Preference keys use underscores and topic names do not; for example, the car_prices
        // setting controls the carprices topic. A disabled setting unsubscribes from the topic
        // rather than just skipping it.
        if (isTopicEnabled("general")) {
            FirebaseMessaging.getInstance().subscribeToTopic("general");
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("general");
        }

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Subscribing to car prices...");
                if (isTopicEnabled("car_prices")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("carprices");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("carprices");
                }
            }
        }, 500);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Subscribing to sales discounts...");
                if (isTopicEnabled("sales_discounts")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("salesdiscounts");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("salesdiscounts");
                }
            }
        }, 1000);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Subscribing to price control...");
                if (isTopicEnabled("price_control")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("pricecontrol");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("pricecontrol");
                }
            }
        }, 1500);

        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                System.out.println("Subscribing to price compare...");
                if (isTopicEnabled("price_comparison")) {
                    FirebaseMessaging.getInstance().subscribeToTopic("pricecompare");
                } else {
                    FirebaseMessaging.getInstance().unsubscribeFromTopic("pricecompare");
                }
            }
        }, 2000);

        // The flag is written as soon as the tasks are scheduled, before the delayed ones have
        // run, and commit writes it synchronously. onCreate skips this method on later launches
        // for as long as the flag stays true.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("subscribed", true);
        editor.commit();
    }

    @Override
    public void onMoreRequested() {
        // HomeFragment's "more" action always opens the sales-discounts list.
        openSimpleList(getString(R.string.sales_discounts));
    }

    @Override
    public void onCategorySelected(String header, String uri, String topic) {
        // The topic must be non-null. An unrecognised non-empty topic leaves selected at -1, and
        // nothing opens.
        if (!topic.equals("")) {
            // The first switch maps the topic string to an index and the second opens the screen
            // for that index. For example, "pricecontrol" gives 2, which opens the
            // price-controlled-items expandable list.
            int selected = -1;
            switch (topic) {
                case "carprices":
                    selected = 0;
                    break;
                case "salesdiscounts":
                    selected = 1;
                    break;
                case "pricecontrol":
                    selected = 2;
                    break;
                case "pricecompare":
                    selected = 3;
                    break;
            }
            switch (selected) {
                case 0:
                    openExpandableList(getString(R.string.car_prices));
                    break;
                case 1:
                    openSimpleList(getString(R.string.sales_discounts));
                    break;
                case 2:
                    openExpandableList(getString(R.string.price_controlled_items));
                    break;
                case 3:
                    openExpandableList(getString(R.string.price_comparison));
                    break;
            }
        } else {
            // With an empty topic the category opens WebActivity instead, with header as the
            // origin label and uri under the URL extra.
            Intent intent = new Intent(this, WebActivity.class);
            intent.putExtra(getString(R.string.intent_origin), header);
            intent.putExtra(getString(R.string.intent_url), uri);
            startActivity(intent);
        }
    }

    @Override
    public void onGridItemClicked(int itemNumber) {
        Intent intent;
        // Grid positions 0 to 6 each map to one screen; any other number does nothing.
        switch (itemNumber) {
            case 0:
                openExpandableList(getString(R.string.price_comparison));
                break;
            case 1:
                openSimpleList(getString(R.string.sales_discounts));
                break;
            case 2:
                openExpandableList(getString(R.string.car_prices));
                break;
            case 3:
                openConsumerProtection();
                break;
            case 4:
                openExpandableList(getString(R.string.price_controlled_items));
                break;
            case 5:
                intent = new Intent(this, ComplaintActivity.class);
                startActivity(intent);
                break;
            case 6:
                intent = new Intent(this, CompetitionActivity.class);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        toolbar = findViewById(R.id.toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);

        setSupportActionBar(toolbar);
        // The title is set only after setSupportActionBar, because getSupportActionBar returns the
        // toolbar only from that point on.
        getSupportActionBar().setTitle(R.string.app);

        // Load default preference values from preferences.xml
        androidx.preference.PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        setupDrawer();

        preferences = getSharedPreferences("prefs_file", MODE_PRIVATE);

        // Defaults are loaded above before this check, so isTopicEnabled inside subscribeTopics
        // sees the values from preferences.xml and not only its fallback of true.
        if (!preferences.getBoolean("subscribed", false)) {
            subscribeTopics();
        }

        // On recreation the fragment manager restores the existing fragment, so a new HomeFragment
        // is added only on a fresh start, which keeps a duplicate from being placed over it.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, new HomeFragment());
            transaction.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time this activity returns to the foreground, Home is marked as the checked drawer
        // item.
        navigationView.setCheckedItem(R.id.navigation_home);
    }
}
