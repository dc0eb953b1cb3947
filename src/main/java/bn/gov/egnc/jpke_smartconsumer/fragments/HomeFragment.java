/*
 * Builds the home screen: a banner carousel, a pager of upcoming sales that advances by itself,
 * and a grid of feature buttons. The host context must implement all three listener interfaces,
 * since onAttach casts it to each one. Clicks on buttons, banners and sales are forwarded to the
 * host through these interfaces. After the activity is created, two independent requests fetch
 * banners and sales. Each callback checks that the fragment is still attached and fills its pager
 * only on the "101" response code. The sales callback also starts a Timer whose ticks are posted
 * to the main thread to page through the sales until onDestroyView cancels it.
 */
package bn.gov.egnc.jpke_smartconsumer.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.WebActivity;
import bn.gov.egnc.jpke_smartconsumer.adapter.BannerPagerAdapter;
import bn.gov.egnc.jpke_smartconsumer.adapter.BannerPagerAdapter.OnBannerClickListener;
import bn.gov.egnc.jpke_smartconsumer.adapter.SalesPagerAdapter;
import bn.gov.egnc.jpke_smartconsumer.adapter.SalesPagerAdapter.OnSaleClickListener;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.data.ApiService;
import bn.gov.egnc.jpke_smartconsumer.objects.Banner;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;
import bn.gov.egnc.jpke_smartconsumer.objects.Sale;
import bn.gov.egnc.jpke_smartconsumer.ui.EaseInOutQuintInterpolator;
import bn.gov.egnc.jpke_smartconsumer.ui.FixedDurationScroller;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.relex.circleindicator.CircleIndicator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HomeFragment extends Fragment implements View.OnClickListener, OnBannerClickListener,
    OnSaleClickListener {

    /**
     * Set by the sales callback and read by the auto-advance runnable, which uses its size to know
     * when to wrap.
     */
    private List<Sale> sales;
    private OnGridMenuClickListener gridMenuListener;
    private OnCategorySelectedListener selectionListener;
    private OnHomeActionListener homeListener;
    private ProgressWheel progressWheel;
    private ViewPager bannerPager;
    private ViewPager salesPager;
    private CircleIndicator indicator;
    private Button priceComparisonButton;
    private Button salesDiscountsButton;
    private Button carPricesButton;
    private Button consumerProtectionButton;
    private Button priceControlledItemsButton;
    private Button complaintButton;
    private Button competitionButton;
    /**
     * Implemented by the host, which receives the index (0 to 6) of the grid button pressed, in
     * the order mapped in onClick.
     */
    public interface OnGridMenuClickListener {
        public void onGridItemClicked(int position);
    }

    /**
     * Receives a banner's title, URL and in-app value unchanged.
     */
    public interface OnCategorySelectedListener {
        public void onCategorySelected(String header, String uri, String topic);
    }

    /**
     * Called when any sale page is tapped; no sale details are passed along.
     */
    public interface OnHomeActionListener {
        public void onMoreRequested();
    }

    /**
     * Index of the next sale page to show; the runnable shows this page and then increments the
     * index.
     */
    private int currentSalePage = 0;

    /**
     * Advances the sales pager of this fragment's view; it stops when the view is destroyed.
     */
    private Timer swipeTimer;

    /**
     * Both requests start here, after the activity exists, because their callbacks use getActivity
     * and the views bound in onCreateView.
     */
    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            loadBanners();
            loadSales();
        }
        else {
            showNetworkError();
        }
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Without this, the timer thread would keep posting page changes to a pager whose view has
        // been destroyed.
        if (swipeTimer != null) swipeTimer.cancel();
    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);

        try {
            // All three casts must succeed; if the host lacks any of the interfaces, a
            // ClassCastException is rethrown with the host's description.
            gridMenuListener = (OnGridMenuClickListener) context;
            selectionListener = (OnCategorySelectedListener) context;
            homeListener = (OnHomeActionListener) context;
        }
        catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                + " must implement OnGridMenuClickListener");
        }
    }

    /**
     * Banner taps reach the host as a category selection.
     */
    @Override public void onBannerClick(String title, String url, String inApp) {
        selectionListener.onCategorySelected(title, url, inApp);
    }

    @Override public void onSaleClick() {
        homeListener.onMoreRequested();
    }

    /**
     * Buttons are compared by identity with the stored views, and any other view is ignored; for
     * example, tapping the car prices button sends 2.
     */
    @Override public void onClick(View view) {
        if (view.equals(priceComparisonButton)) {
            gridMenuListener.onGridItemClicked(0);
        }
        else if (view.equals(salesDiscountsButton)) {
            gridMenuListener.onGridItemClicked(1);
        }
        else if (view.equals(carPricesButton)) {
            gridMenuListener.onGridItemClicked(2);
        }
        else if (view.equals(consumerProtectionButton)) {
            gridMenuListener.onGridItemClicked(3);
        }
        else if (view.equals(priceControlledItemsButton)) {
            gridMenuListener.onGridItemClicked(4);
        }
        else if (view.equals(complaintButton)) {
            gridMenuListener.onGridItemClicked(5);
        }
        else if (view.equals(competitionButton)) {
            gridMenuListener.onGridItemClicked(6);
        }
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the home menu does not appear.
        setHasOptionsMenu(true);
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        // Every grid button is wired to this fragment, so one onClick handles all seven.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        LinearLayout bottomGridContainer = view
            .findViewById(R.id.bottom_grid_container);
        progressWheel = view.findViewById(R.id.progress_wheel);
        bannerPager = view.findViewById(R.id.view_pager);
        salesPager = view.findViewById(R.id.view_pager_sales);
        indicator = view.findViewById(R.id.indicator);
        priceComparisonButton = view.findViewById(R.id.btn_price_comparison);
        salesDiscountsButton = view.findViewById(R.id.btn_sales_discounts);
        carPricesButton = view.findViewById(R.id.btn_car_prices);
        consumerProtectionButton = view.findViewById(R.id.btn_consumer_protection);
        priceControlledItemsButton = view.findViewById(R.id.btn_price_controlled_items);
        complaintButton = view.findViewById(R.id.btn_complaint);
        competitionButton = view.findViewById(R.id.btn_competition);

        priceComparisonButton.setOnClickListener(this);
        salesDiscountsButton.setOnClickListener(this);
        carPricesButton.setOnClickListener(this);
        consumerProtectionButton.setOnClickListener(this);
        priceControlledItemsButton.setOnClickListener(this);
        complaintButton.setOnClickListener(this);
        competitionButton.setOnClickListener(this);

        return view;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Opens the about page in WebActivity, passing the about_cad string as the origin
            // extra.
            case R.id.action_info:
                Intent intentAbout = new Intent(getActivity(), WebActivity.class);
                intentAbout.putExtra(getString(R.string.intent_origin),
                    getString(R.string.about_cad));
                startActivity(intentAbout);
                return true;
            case R.id.action_directory:
                // Opens the useful contacts list in RecyclerViewActivity through the simple-list
                // extra.
                Intent intentDirectory = new Intent(getActivity(), RecyclerViewActivity.class);
                intentDirectory.putExtra(getString(R.string.intent_simple_list),
                    getString(R.string.useful_contacts));
                startActivity(intentDirectory);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadBanners()
    {
        // Each load builds its own service proxy and sends a newly constructed Request.
        ApiService apiService = ApiClient.createService(ApiService.class);
        Request request = new Request();

        apiService.getBanners(request)
            .enqueue(new Callback<Banner>() {
                // The progress wheel is hidden on a transport failure as well, so it does not keep
                // spinning.
                @Override public void onFailure(Call<Banner> call, Throwable t) {
                    ApiClient.showNetworkError(t);
                    progressWheel.setVisibility(View.GONE);
                }

                @Override public void onResponse(Call<Banner> call, Response<Banner> response) {
                    // The response can arrive after the fragment is detached; in that case
                    // getActivity returns null and all view work is skipped.
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            Banner body = response.body();
                            String responseCode = body.getResponseCode();
                            // A toast appears only for the mapped error codes. The switch below
                            // acts on "101" alone, so any other code leaves the banner pager
                            // without an adapter and the progress wheel visible.
                            ApiClient.showResponseError(responseCode);

                            switch (responseCode) {
                                case "101":
                                    List<Banner> banners = body.getBanners();
                                    if (getActivity() != null) {
                                        BannerPagerAdapter adapter = new BannerPagerAdapter(getActivity(), banners);
                                        adapter.setOnBannerClickListener(HomeFragment.this);
                                        bannerPager.setAdapter(adapter);
                                        indicator.setViewPager(bannerPager);
                                    }
                                    progressWheel.setVisibility(View.GONE);
                                    break;
                            }
                        }
                        else {
                            // An unsuccessful HTTP status gets the generic message instead of the
                            // exception-based messages.
                            showNetworkError();
                        }
                    }
                }
            });
    }

    private void loadSales()
    {
        ApiService apiService = ApiClient.createService(ApiService.class);
        Request request = new Request();

        apiService.getUpcomingSales(request)
            .enqueue(new Callback<Sale>() {
                @Override
                public void onFailure(Call<Sale> call, Throwable t)
                {
                    // Only a toast is shown here; the sales pager is made visible only on success.
                    ApiClient.showNetworkError(t);
                }

                @Override
                public void onResponse(Call<Sale> call, Response<Sale> response)
                {
                    if (getActivity() != null) {
                        if (response.isSuccessful()) {
                            Sale body = response.body();
                            String responseCode = body.getResponseCode();
                            ApiClient.showResponseError(responseCode);

                            switch (responseCode) {
                                case "101":
                                    // Stored in the field so the timer's runnable can wrap using
                                    // the list's size.
                                    sales = body.getSales();
                                    if (getActivity() != null) {
                                        SalesPagerAdapter adapter = new SalesPagerAdapter(getActivity(), sales);
                                        adapter.setOnSaleClickListener(HomeFragment.this);
                                        salesPager.setAdapter(adapter);
                                        salesPager.setVisibility(View.VISIBLE);
                                    }

                                    try {
                                        // Swap the pager's private scroller, then auto-advance the pages on a timer
                                        Field mScroller = salesPager.getClass()
                                            .getDeclaredField("mScroller");
                                        mScroller.setAccessible(true);
                                        FixedDurationScroller scroller = new FixedDurationScroller(
                                            salesPager.getContext(),
                                            new EaseInOutQuintInterpolator());
                                        // The replacement scroller, built with
                                        // EaseInOutQuintInterpolator, drives the animated
                                        // setCurrentItem calls made by the runnable.
                                        mScroller.set(salesPager, scroller);
                                        // Created inside onResponse, which Retrofit on Android
                                        // runs on the main thread, so posted runnables touch the
                                        // pager on that thread and not on the Timer's thread.
                                        final Handler handler = new Handler();
                                        final Runnable runnable = new Runnable() {
                                            @Override public void run() {
                                                // Wraps once every page has been shown. With 3
                                                // sales, ticks show pages 0, 1 and 2; the counter
                                                // then equals 3, resets to 0, and page 0 comes next.
                                                if (currentSalePage == sales.size())
                                                    currentSalePage = 0;
                                                salesPager.setCurrentItem(currentSalePage++, true);
                                            }
                                        };
                                        // Kept in a field so onDestroyView can cancel it.
                                        swipeTimer = new Timer();
                                        // The first tick comes after 3500 ms, then one every 6000
                                        // ms. The TimerTask only posts the runnable, because the
                                        // Timer's own thread must not touch views.
                                        swipeTimer.schedule(new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.post(runnable);
                                            }
                                        }, 3500, 6000);
                                    }
                                    catch (NoSuchFieldException
                                        | IllegalArgumentException
                                        | IllegalAccessException e)
                                    {
                                        // do nothing
                                    }
                                    break;
                            }
                        }
                        else {
                            showNetworkError();
                        }
                    }
                }
            });
    }

    /**
     * Uses the generic message with the activity context; it is called when the HTTP status is not
     * successful.
     */
    private void showNetworkError() {
        Toast toast = Toast.makeText(getActivity(), R.string.error_general, Toast.LENGTH_LONG);
        toast.show();
    }
}
