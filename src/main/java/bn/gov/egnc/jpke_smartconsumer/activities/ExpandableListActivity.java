/*
 * Fetches price lists from the server and shows them as expandable groups in a RecyclerView. Which
 * list is shown depends on a list-type string, or on a selected product, passed in the launching
 * Intent. onCreate reads those extras and calls loadData, which sets the title and starts one
 * asynchronous Retrofit request. Each callback hides the progress wheel and, on response code
 * "101", stores every group's children as its hidden children and installs a new
 * ProductListAdapter. Search queries go through matching methods that fill a second RecyclerView
 * while the main one is hidden, and onBackPressed undoes that swap. Row clicks from every adapter
 * come back through onItemClick, which picks the next screen from the clicked object's class.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.adapter.ProductListAdapter;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.data.ApiService;
import bn.gov.egnc.jpke_smartconsumer.objects.CarPrices;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceControlledItems;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as the click listener for every adapter it creates, so each load and search method
 * registers this same instance after installing its adapter.
 */
public class ExpandableListActivity extends AppCompatActivity implements ProductListAdapter.OnItemClickListener {

    /**
     * Built once in onCreate before loadData runs; every load and search method sends its request
     * through it.
     */
    private ApiService apiService;

    /**
     * Compared against the string resources price_comparison, car_prices and
     * price_controlled_items. It is null when the activity is opened for a single product, and
     * loadData then uses selectedProduct instead.
     */
    private String listType;
    /**
     * Read from the intent_item extra and only used when listType is null. Its id selects what
     * loadProductItems fetches, and its category, icon and name are copied onto every item loaded
     * for it.
     */
    private PriceControlledItems.Product selectedProduct;
    /**
     * True only when the launching Intent has the notification extra set; it makes the home button
     * start MainActivity before this screen finishes.
     */
    private boolean notification;

    /**
     * recyclerView holds the browse list and searchRecyclerView the search results. onBackPressed
     * treats recyclerView being GONE as the sign that the search view is in front.
     */
    private RecyclerView recyclerView, searchRecyclerView;
    private FloatingSearchView searchView;
    private ProgressWheel progressWheel;
    private ImageView refreshButton;
    private LinearLayout filterLayout;

    /**
     * Kept as a field because both button callbacks dismiss it through
     * ExpandableListActivity.this.dialog rather than through their own parameter; a new dialog
     * replaces it each time the filter row is tapped.
     */
    MaterialDialog dialog;
    /**
     * Holds the dialog_filter layout of the most recently opened filter dialog.
     */
    View dialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exp_list);
        // Must exist before loadData is called at the end of onCreate, and before the refresh
        // button or a search can fire a request.
        apiService = ApiClient.createService(ApiService.class);

        Toolbar toolbar = findViewById(R.id.toolbar);
        searchView = findViewById(R.id.floating_search_view);
        recyclerView = findViewById(R.id.recycler_view);
        searchRecyclerView = findViewById(R.id.recycler_view_search);
        progressWheel = findViewById(R.id.progress_wheel);
        refreshButton = findViewById(R.id.btn_refresh);
        filterLayout = findViewById(R.id.filterLayout);

        setSupportActionBar(toolbar);
        // getSupportActionBar returns the toolbar installed on the line above, so the up arrow
        // shown here is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button is shown only by failure handlers and showError. Swapping it
                // for the progress wheel before calling loadData repeats the same request for the
                // current listType or selectedProduct.
                refreshButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                loadData();
            }
        });

        // setup search view
        searchView.setDimBackground(false);
        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // not required
            }

            @Override
            public void onSearchAction(String query) {
                // An empty query does nothing, so the browse list stays visible. A non-empty query
                // hides the browse list and shows the wheel, and the search callback later reveals
                // searchRecyclerView on success.
                if (!query.equals("")) {
                    recyclerView.setVisibility(View.GONE);
                    progressWheel.setVisibility(View.VISIBLE);

                    // Dispatch follows listType: price comparison, car prices and price-controlled
                    // items each have their own search endpoint and result shape.
                    if (listType.equals(getString(R.string.price_comparison))) {
                        searchPriceComparison(query);
                    } else if (listType.equals(getString(R.string.car_prices))) {
                        searchCarPrices(query);
                    } else if (listType.equals(getString(R.string.price_controlled_items))) {
                        searchPriceControlledItems(query);
                    }
                }
            }
        });

        filterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // autoDismiss(false) stops the buttons from closing the dialog on their own, so
                // each callback dismisses it explicitly.
                dialog = new MaterialDialog.Builder(v.getContext())
                        .autoDismiss(false)
                        .customView(R.layout.dialog_filter, true)
                        .title("Filter")
                        .positiveText("Confirm")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                ExpandableListActivity.this.dialog.dismiss();
                            }
                        })
                        .negativeText("Cancel")
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                ExpandableListActivity.this.dialog.dismiss();
                            }
                        })
                        .show();
                // getCustomView returns the inflated dialog_filter layout, which exists only once
                // show() has built the dialog, so the checkboxes are looked up after show().
                dialogView = dialog.getCustomView();
                CheckBox checkS1 = dialogView.findViewById(R.id.checkBoxS1);
                CheckBox checkS2 = dialogView.findViewById(R.id.checkBoxS2);
                CheckBox checkS3 = dialogView.findViewById(R.id.checkBoxS3);
                CheckBox checkS4 = dialogView.findViewById(R.id.checkBoxS4);
            }
        });

        // setup recyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Each RecyclerView gets its own LinearLayoutManager because a layout manager can be
        // attached to only one RecyclerView at a time.
        searchRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        // load list from passed in intent
        listType = getIntent().getStringExtra(getString(R.string.intent_exp_list));
        // getSerializableExtra returns null when the extra is absent, so a list-type launch leaves
        // selectedProduct null.
        selectedProduct = (PriceControlledItems.Product) getIntent().getSerializableExtra(getString(R.string.intent_item));
        // A missing extra defaults to false, so the home button just finishes unless the launcher
        // set this flag.
        notification = getIntent().getBooleanExtra("notification", false);

        // Called only after the three extras above are read, because loadData branches entirely on
        // listType and selectedProduct.
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The info menu is inflated only for price comparison and price-controlled items. Car
        // prices returns true with no items, and a null listType falls back to the default menu
        // handling.
        if (listType != null) {
            if (listType.equals(getString(R.string.price_comparison)) ||
                    listType.equals(getString(R.string.price_controlled_items))) {

                getMenuInflater().inflate(R.menu.info, menu);
            }
        } else {
            return super.onCreateOptionsMenu(menu);
        }

        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new Intent so that later getIntent calls see it; the fields read in
        // onCreate keep their values and no request is started here.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // For example, with notification true, pressing up starts MainActivity and then
            // finishes this screen; with it false, finish alone returns to whatever was below.
            if(notification) { // opened from a notification: go to the main activity when leaving
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
            }
            finish();
            return true;
        } else if (id == R.id.action_info) {
            Intent i = null;
            // Price comparison opens WebActivity and price-controlled items open InfoActivity. Any
            // other type consumes the click without opening anything, which keeps i non-null
            // below. Both targets receive listType under intent_origin.
            if (listType.equals(getString(R.string.price_comparison))) {
                i = new Intent(this, WebActivity.class);
            } else if (listType.equals(getString(R.string.price_controlled_items))) {
                i = new Intent(this, InfoActivity.class);
            } else {
                // no action
                return true;
            }

            // pass on the list type
            i.putExtra(getString(R.string.intent_origin), listType);
            startActivity(i);
            return true;
        }

        // Items other than home and info are handed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses exactly one request from the launch extras. A set listType takes priority. Otherwise
     * a non-null selectedProduct switches to single-product mode, which hides the search and
     * filter controls. When both are null, nothing is requested or titled.
     */
    private void loadData() {
        if (listType != null) {
            if (listType.equals(getString(R.string.price_comparison))) {
                // Each branch sets the action bar title before the request starts, so the title is
                // right even while the wheel is spinning or after a failure.
                getSupportActionBar().setTitle(R.string.price_comparison);
                loadPriceComparison();
            } else if (listType.equals(getString(R.string.car_prices))) {
                getSupportActionBar().setTitle(R.string.car_prices);
                loadCarPrices();
            } else if (listType.equals(getString(R.string.price_controlled_items))) {
                getSupportActionBar().setTitle(getString(R.string.price_controlled_items));
                loadPriceControlledItems();
            }
        } else {
            if (selectedProduct != null) {
                searchView.setVisibility(View.GONE);
                // In single-product mode the title is the product's own name instead of a string
                // resource.
                getSupportActionBar().setTitle(selectedProduct.getName());
                loadProductItems();
                filterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fetches every price comparison category using a Request with no fields set, and shows each
     * category as a group whose hidden children are its product categories.
     */
    private void loadPriceComparison() {
        Call<PriceComparison> call = apiService.getCompareCategories(new Request());
        call.enqueue(new Callback<PriceComparison>() {
            @Override
            public void onFailure(Call<PriceComparison> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceComparison> call, Response<PriceComparison> response) {
                // The wheel is hidden for every response, successful or not, before the body is
                // examined.
                progressWheel.setVisibility(View.GONE);

                // get Price Comparison
                if (response.isSuccessful()) {
                    PriceComparison priceComparison = response.body();

                    String responseCode = priceComparison.getResponseCode();
                    // Every response code is passed to showResponseError first. Only "101" goes on
                    // to build the list, and any other code leaves recyclerView with its previous
                    // adapter, or none.
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();

                            List<PriceComparison.Category> categoryList = priceComparison.getCategories();

                            for (int i = 0; i < categoryList.size(); i++) {
                                PriceComparison.Category expandGroupItem = categoryList.get(i);
                                // Each category's product categories are stored as its hidden
                                // children, and the category itself is one top-level entry. So 3
                                // categories with 4, 2 and 5 product categories give an adapter
                                // list of 3 entries.
                                expandGroupItem.setHiddenChildren(expandGroupItem.getProductCategories());
                                expandGroupList.add(expandGroupItem);
                            }

                            // initialise recycler view for category via list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            // A new adapter replaces any earlier one, so reloading after a refresh
                            // replaces the rows instead of appending to them.
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            break;
                    }

                } else {
                    // A non-2xx HTTP status gives a general error toast and shows the refresh
                    // button. Unlike onFailure, no network error is shown.
                    showError();
                }
            }
        });
    }
    /**
     * Same flow as loadPriceComparison, but the groups are car brands and their hidden children
     * are car models, which onItemClick opens in CarDetailActivity.
     */
    private void loadCarPrices() {
        Call<CarPrices> call = apiService.getCarCategories(new Request());
        call.enqueue(new Callback<CarPrices>() {
            @Override
            public void onFailure(Call<CarPrices> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<CarPrices> call, Response<CarPrices> response) {
                progressWheel.setVisibility(View.GONE);

                // get Car Prices
                if (response.isSuccessful()) {
                    CarPrices carPrices = response.body();

                    String responseCode = carPrices.getResponseCode();
                    // Only response code "101" fills the list; other codes stop after
                    // showResponseError.
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();

                            List<CarPrices.Brand> carBrandList = carPrices.getBrands();

                            for (int i = 0; i < carBrandList.size(); i++) {
                                CarPrices.Brand expandGroupItem = carBrandList.get(i);
                                // Each brand keeps its own car models as hidden children, so one
                                // entry per brand reaches the adapter.
                                expandGroupItem.setHiddenChildren(expandGroupItem.getCarModels());
                                expandGroupList.add(expandGroupItem);
                            }

                            // initialise recycler view for car brand list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            break;
                    }

                } else {
                    showError();
                }
            }
        });
    }
    /**
     * Fetches the price-controlled categories and shows each as a group of products, after
     * filtering out one category by name.
     */
    private void loadPriceControlledItems() {
        Call<PriceControlledItems> call = apiService.getControlCategories(new Request());
        call.enqueue(new Callback<PriceControlledItems>() {
            @Override
            public void onFailure(Call<PriceControlledItems> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceControlledItems> call, Response<PriceControlledItems> response) {
                // As in the other callbacks, the wheel is hidden before the body or the response
                // code is looked at.
                progressWheel.setVisibility(View.GONE);

                // get Price Controlled Items
                if (response.isSuccessful()) {
                    PriceControlledItems priceControlledItems = response.body();

                    String responseCode = priceControlledItems.getResponseCode();
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();

                            // do not show 'Motor Vehicles' category from the list retrieved
                            List<PriceControlledItems.Category> categoryList = priceControlledItems.getCategories();

                            for (int i = 0; i < categoryList.size(); i++) {
                                PriceControlledItems.Category category = categoryList.get(i);

                                // An exact, case-sensitive name match. For categories A, Motor
                                // Vehicles and B, only A and B become groups. A name differing
                                // only in case or spacing is kept.
                                if (!category.getName().equals("Motor Vehicles")) {
                                    // add category to general list
                                    ArrayList<PriceControlledItems.Product> productList = category.getProducts();

                                    // We want the category icon to appear in the nested recyclerView, so we need to add the category name
                                    // and icon manually to each nested product
                                    ArrayList<PriceControlledItems.Product> nestedProductList = new ArrayList<>();
                                    // Every product is tagged with its category name and icon
                                    // drawable. A child row then carries them itself, and they
                                    // travel with the product when onItemClick opens it in a new
                                    // ExpandableListActivity, where loadProductItems copies them
                                    // onto each item.
                                    for (int j = 0; j < productList.size(); j++) {
                                        PriceControlledItems.Product nestedProduct = productList.get(j);
                                        nestedProduct.setCategory(category.getName());
                                        // getIconDrawable is given this activity, so the drawable
                                        // is resolved against its context.
                                        nestedProduct.setCategoryIcon(category.getIconDrawable(ExpandableListActivity.this));
                                        nestedProductList.add(nestedProduct);
                                    }

                                    // The new list holds the same product objects as the response,
                                    // now carrying category name and icon.
                                    category.setHiddenChildren(nestedProductList);
                                    expandGroupList.add(category);
                                }
                            }

                            // initialise recycler view for category list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            // Installed only after the whole loop, so the adapter never sees a
                            // category without its children set.
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            break;
                    }

                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Requests the brands and items of selectedProduct by sending its id as subcatId. Each brand
     * becomes a group whose hidden children are its items.
     */
    private void loadProductItems() {
        Request productRequest = new Request();
        productRequest.setSubcatId(selectedProduct.getId());
        Call<PriceControlledItems.Product> call = apiService.getControlItems(productRequest);
        call.enqueue(new Callback<PriceControlledItems.Product>() {
            @Override
            public void onFailure(Call<PriceControlledItems.Product> call, Throwable t) {
                // Same recovery as the list loads: hide the wheel and offer the refresh button,
                // which calls loadData and so repeats this product request.
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceControlledItems.Product> call, Response<PriceControlledItems.Product> response) {
                progressWheel.setVisibility(View.GONE);

                // get retrieved product
                if (response.isSuccessful()) {
                    PriceControlledItems.Product productItems = response.body();

                    String responseCode = productItems.getResponseCode();
                    // Only "101" builds the brand groups; any other code leaves the list empty,
                    // since no adapter has been set in this mode.
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();

                            List<PriceControlledItems.Brand> brandList = productItems.getBrands();
                            List<PriceControlledItems.Item> itemList;
                            List<PriceControlledItems.Item> nestedItemList;
                            for (int i = 0; i < brandList.size(); i++) {
                                PriceControlledItems.Brand brand = brandList.get(i);
                                itemList = brand.getItems();
                                // A fresh list per brand keeps each brand's children separate. For
                                // example, brands with 2 and 3 items give two groups holding 2 and
                                // 3 children.
                                nestedItemList = new ArrayList<>();

                                // fill nestedItemList with each item in the brand
                                for (int j = 0; j < itemList.size(); j++) {
                                    PriceControlledItems.Item nestedItem = itemList.get(j);
                                    // Category, icon and product name come from selectedProduct,
                                    // which the previous list filled in, and the brand name from
                                    // the enclosing brand. An item opened in ItemDetailActivity
                                    // thus carries its whole path.
                                    nestedItem.setCategory(selectedProduct.getCategory());
                                    nestedItem.setCategoryIcon(selectedProduct.getCategoryIcon());
                                    nestedItem.setProduct(selectedProduct.getName());
                                    nestedItem.setBrand(brand.getName());
                                    nestedItemList.add(nestedItem);
                                }

                                brand.setHiddenChildren(nestedItemList);
                                expandGroupList.add(brand);
                            }

                            // initialise recycler view for brand (item) list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            recyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            break;
                    }

                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Sends the query in the search field and shows the matching car brands in searchRecyclerView,
     * with the same brand-to-models grouping as loadCarPrices.
     */
    private void searchCarPrices(String query) {
        Request searchRequest = new Request();
        searchRequest.setSearch(query);
        final Call<CarPrices> request = apiService.searchCar(searchRequest);
        request.enqueue(new Callback<CarPrices>() {
            @Override
            public void onFailure(Call<CarPrices> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onResponse(Call<CarPrices> call, Response<CarPrices> response) {
                // The wheel is hidden first; recyclerView stays hidden whatever happens, until
                // onBackPressed restores it.
                progressWheel.setVisibility(View.GONE);

                // get Car Prices
                if (response.isSuccessful()) {
                    CarPrices carPrices = response.body();

                    String responseCode = carPrices.getResponseCode();
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();

                            List<CarPrices.Brand> carBrandList = carPrices.getBrands();

                            for (int i = 0; i < carBrandList.size(); i++) {
                                CarPrices.Brand expandGroupItem = carBrandList.get(i);
                                expandGroupItem.setHiddenChildren(expandGroupItem.getCarModels());
                                expandGroupList.add(expandGroupItem);
                            }

                            // initialise search recycler view for car brand list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            searchRecyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            // searchRecyclerView becomes visible only on a "101" response, after
                            // its adapter and listener are in place.
                            searchRecyclerView.setVisibility(View.VISIBLE);
                            break;
                    }

                } else {
                    showError();
                }
            }
        });
    }
    /**
     * The search response is a single Category, not a full PriceComparison. Its product categories
     * become the groups, each with its products as hidden children.
     */
    private void searchPriceComparison(String query) {
        Request searchRequest = new Request();
        searchRequest.setSearch(query);
        final Call<PriceComparison.Category> request = apiService.searchCompare(searchRequest);
        request.enqueue(new Callback<PriceComparison.Category>() {
            @Override
            public void onFailure(Call<PriceComparison.Category> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceComparison.Category> call, Response<PriceComparison.Category> response) {
                progressWheel.setVisibility(View.GONE);

                // get Price Comparison
                if (response.isSuccessful()) {
                    PriceComparison.Category category = response.body();

                    String responseCode = category.getResponseCode();
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();
                            List<PriceComparison.ProductCategory> searchProductCat = category.getProductCategories();

                            for (int i = 0; i < searchProductCat.size(); i++) {
                                PriceComparison.ProductCategory expandGroupItem = searchProductCat.get(i);
                                expandGroupItem.setHiddenChildren(expandGroupItem.getProducts());
                                // Marks each product category as a search result, a flag the
                                // browse path in loadPriceComparison never sets.
                                expandGroupItem.setSearch(true);
                                expandGroupList.add(expandGroupItem);
                            }

                            // initialise search recycler view for product category list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            // Results go to searchRecyclerView, so the browse adapter in
                            // recyclerView stays untouched and reappears intact on back.
                            searchRecyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            searchRecyclerView.setVisibility(View.VISIBLE);
                            break;
                    }

                } else {
                    showError();
                }
            }
        });
    }
    /**
     * Sends the query and shows matching brands with their items in searchRecyclerView. Because no
     * product was selected here, item details are taken from each brand group.
     */
    private void searchPriceControlledItems(String query) {
        Request searchRequest = new Request();
        searchRequest.setSearch(query);
        final Call<PriceControlledItems.Product> request = apiService.searchControl(searchRequest);
        request.enqueue(new Callback<PriceControlledItems.Product>() {
            @Override
            public void onFailure(Call<PriceControlledItems.Product> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceControlledItems.Product> call, Response<PriceControlledItems.Product> response) {
                // As in the other searches, the wheel is hidden before the body is checked.
                progressWheel.setVisibility(View.GONE);

                // get Price Controlled Items
                if (response.isSuccessful()) {
                    PriceControlledItems.Product product = response.body();

                    String responseCode = product.getResponseCode();
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            // define an expandable list of type expandGroup
                            List<Object> expandGroupList = new ArrayList<>();

                            List<PriceControlledItems.Brand> searchBrands = product.getBrands();
                            List<PriceControlledItems.Item> itemList;
                            List<PriceControlledItems.Item> nestedItemList;
                            for (int i = 0; i < searchBrands.size(); i++) {
                                PriceControlledItems.Brand expandGroupItem = searchBrands.get(i);
                                itemList = expandGroupItem.getItems();
                                nestedItemList = new ArrayList<>();

                                // fill nestedItemList with each item in the brand
                                for (int j = 0; j < itemList.size(); j++) {
                                    PriceControlledItems.Item nestedItem = itemList.get(j);
                                    // Category, icon drawable and the product field all come from
                                    // the brand group itself, the product field receiving the
                                    // brand's getName().
                                    nestedItem.setCategory(expandGroupItem.getCategory());
                                    nestedItem.setCategoryIcon(expandGroupItem.getIconDrawable(ExpandableListActivity.this));
                                    nestedItem.setProduct(expandGroupItem.getName());

                                    nestedItemList.add(nestedItem);
                                }

                                // Each brand's tagged items become its hidden children, one group
                                // per brand, as in loadProductItems.
                                expandGroupItem.setHiddenChildren(nestedItemList);
                                expandGroupList.add(expandGroupItem);
                            }

                            // initialise search recycler view for brand (item) list
                            ProductListAdapter mAdapter = new ProductListAdapter(ExpandableListActivity.this, expandGroupList);
                            searchRecyclerView.setAdapter(mAdapter);
                            mAdapter.setOnItemClickListener(ExpandableListActivity.this);
                            searchRecyclerView.setVisibility(View.VISIBLE);
                            break;
                    }

                } else {
                    showError();
                }
            }
        });
    }

    /**
     * Shared by every non-2xx response. It toasts a generic message and shows the refresh button,
     * which calls loadData and so retries the browse request even when a search failed.
     */
    private void showError() {
        Toast.makeText(ExpandableListActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
        refreshButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onItemClick(Object object) {
        Intent intent;
        if (object instanceof CarPrices.CarModel) {
            intent = new Intent(this, CarDetailActivity.class);
            intent.putExtra(getString(R.string.intent_car_model), (CarPrices.CarModel) object);

        } else if (object instanceof PriceComparison.ProductCategory) {
            intent = new Intent(this, RecyclerViewActivity.class);
            intent.putExtra(getString(R.string.intent_product_category), (PriceComparison.ProductCategory) object);

        } else if (object instanceof PriceComparison.Product) {
            intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra(getString(R.string.intent_product), (PriceComparison.Product) object);

        } else if (object instanceof PriceControlledItems.Product) {
            // A controlled product reopens this activity with only intent_item set. listType is
            // therefore null there, and loadData takes the single-product path using this
            // product's id.
            intent = new Intent(this, ExpandableListActivity.class);
            intent.putExtra(getString(R.string.intent_item), (PriceControlledItems.Product) object);

        } else if (object instanceof PriceControlledItems.Item) {
            intent = new Intent(this, ItemDetailActivity.class);
            intent.putExtra(getString(R.string.intent_item), (PriceControlledItems.Item) object);

        } else if (object instanceof PriceControlledItems.Category) {
            // A controlled category opens this activity as the car prices list, not as its own
            // category. It starts the activity itself and returns early, skipping the shared
            // startActivity below.
            intent = new Intent(this, ExpandableListActivity.class);
            intent.putExtra(getString(R.string.intent_exp_list), getString(R.string.car_prices));
            startActivity(intent);
            return;
        } else {
            // invalid object
            return;
        }
        // Reached only by the branches that built an intent without starting it.
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // if the search list is visible when 'back' is pressed, only close the search list rather than go to previous activity
        if (recyclerView.getVisibility() == View.GONE) {
            searchRecyclerView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            searchView.clearQuery();
        } else
            super.onBackPressed();
    }
}
