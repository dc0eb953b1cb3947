/*
 * Shows one of several lists in a single RecyclerView, choosing the content from the extras of the
 * starting intent. Sales discounts, product comparisons and sales vendors come from the API.
 * Complaint history comes from the local database, and the hotlines are built in code. Every list
 * is wrapped in a MixedListAdapter, and this activity handles item clicks. A click on a sales
 * category opens this same activity again with that category as an extra, and the new screen then
 * loads the category's vendors. A click on a vendor opens a branches dialog.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.adapter.MixedListAdapter;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.data.ApiService;
import bn.gov.egnc.jpke_smartconsumer.data.DatabaseHelper;
import bn.gov.egnc.jpke_smartconsumer.dialogs.BranchesDialogFragment;
import bn.gov.egnc.jpke_smartconsumer.objects.Hotline;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;
import bn.gov.egnc.jpke_smartconsumer.objects.SalesDiscounts;
import bn.gov.egnc.jpke_smartconsumer.ui.DividerItemDecoration;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RecyclerViewActivity extends AppCompatActivity implements MixedListAdapter.OnItemClickListener {

    private ApiService apiService;
    /**
     * When set, this string picks one of three lists and wins over the two category fields.
     */
    private String listType;
    private boolean fromNotification;
    /**
     * Set when the screen should show the products compared in one category; used only when
     * listType is absent.
     */
    private PriceComparison.ProductCategory productCategory;
    /**
     * Set when this screen is reopened for a clicked sales category; it leads to the vendor list.
     */
    private SalesDiscounts.Category salesCategory;
    private RecyclerView recyclerView;
    private ProgressWheel progressWheel;
    private TextView errorText;
    private ImageView refreshButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recycler_view);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiService = ApiClient.createService(ApiService.class);

        // All three extras are read together, and any of them may be missing; loadContent checks
        // them in a fixed order.
        listType = getIntent().getStringExtra(getString(R.string.intent_simple_list));
        productCategory = (PriceComparison.ProductCategory) getIntent().getSerializableExtra(getString(R.string.intent_product_category));
        salesCategory = (SalesDiscounts.Category) getIntent().getSerializableExtra(getString(R.string.intent_sales_discounts));
        // True when the screen was opened from a notification; the up button then leads to
        // MainActivity.
        fromNotification = getIntent().getBooleanExtra("notification", false);

        progressWheel = findViewById(R.id.progress_wheel);
        errorText = findViewById(R.id.tv_error);
        refreshButton = findViewById(R.id.btn_refresh);
        // Refresh runs the same dispatch again, so it reloads whichever list the intent chose.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadContent();
            }
        });

        DividerItemDecoration itemDecor = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0);
        itemDecor.setDrawEnabled(true);

        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(itemDecor);

        loadContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    private void loadContent() {
        // Compares against localized string resources, so the caller must send the same resource
        // string. For example, a listType equal to the sales_discounts string shows the
        // categories, and another value that matches none of the three shows nothing.
        if (listType != null) {
            if (listType.equals(getString(R.string.sales_discounts))) {
                getSupportActionBar().setTitle(R.string.sales_discounts);
                loadSalesDiscounts();
            } else if (listType.equals(getString(R.string.complaint_history))) {
                getSupportActionBar().setTitle(R.string.complaint_history);
                loadComplaintHistory();
            } else if (listType.equals(getString(R.string.useful_contacts))) {
                getSupportActionBar().setTitle(R.string.useful_contacts);
                loadHotlines();
            }
        } else if (productCategory != null) {
            getSupportActionBar().setTitle(productCategory.getCategoryName());
            loadProductCategory(productCategory.getId());
        } else if (salesCategory != null) {
            getSupportActionBar().setTitle(salesCategory.getName());
            loadSalesVendors(salesCategory.getId());
        }
    }

    private void loadComplaintHistory() {
        errorText.setVisibility(View.GONE);
        // Read from the local database with no network call, so no refresh button is ever shown
        // for this list.
        List complaints = DatabaseHelper.getInstance(this).getComplaints();


        if (complaints.size() == 0) {
            // no complaints stored yet
            errorText.setVisibility(View.VISIBLE);
        } else {
            ArrayList<Object> complaintsList = new ArrayList<>();

            for (int i = 0; i < complaints.size(); i++) {
                complaintsList.add(complaints.get(i));
            }

            // No click listener is set, so complaint rows do not reach onItemClick.
            MixedListAdapter adapter = new MixedListAdapter(this, complaintsList);
            recyclerView.setAdapter(adapter);
        }

        progressWheel.setVisibility(View.GONE);
    }

    private void loadProductCategory(String categoryId) {
        // Each network loader hides refresh and shows the wheel, then sends the request
        // asynchronously. On failure it brings refresh back; on an HTTP error it shows a toast and
        // refresh.
        refreshButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);

        Request request = new Request();
        request.setSubcatId(categoryId);

        apiService.getCompareItems(request).enqueue(new Callback<PriceComparison.ProductCategory>() {
            @Override
            public void onFailure(Call<PriceComparison.ProductCategory> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceComparison.ProductCategory> call, Response<PriceComparison.ProductCategory> response) {
                // The wheel is hidden on any response, before the body is checked.
                progressWheel.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    PriceComparison.ProductCategory data = response.body();
                    String responseCode = data.getResponseCode();

                    // Called for every response code. The list is built only for "101"; any other
                    // code leaves the current adapter in place.
                    ApiClient.showResponseError(responseCode);

                    switch (responseCode) {
                        case "101":
                            // The items are copied into a list of Object because MixedListAdapter
                            // takes mixed item types.
                            ArrayList<Object> items = new ArrayList<>();
                            List<PriceComparison.Product> products = data.getProducts();

                            for (int i = 0; i < products.size(); i++) {
                                items.add(products.get(i));
                            }

                            MixedListAdapter adapter = new MixedListAdapter(RecyclerViewActivity.this, items);
                            // Product clicks lead to the product detail screen through
                            // onItemClick.
                            adapter.setListener(RecyclerViewActivity.this);
                            recyclerView.setAdapter(adapter);
                            break;
                    }
                } else {
                    showError();
                }
            }
        });
    }

    private void loadSalesDiscounts() {
        refreshButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);

        Request request = new Request();

        // The request has no subcategory id, so it asks for all sale categories.
        apiService.getSaleCategories(request).enqueue(new Callback<SalesDiscounts>() {
            @Override
            public void onFailure(Call<SalesDiscounts> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<SalesDiscounts> call, Response<SalesDiscounts> response) {
                progressWheel.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    SalesDiscounts data = response.body();
                    String responseCode = data.getResponseCode();

                    ApiClient.showResponseError(responseCode);

                    switch (responseCode) {
                        case "101":
                            ArrayList<Object> items = new ArrayList<>();
                            // Each category becomes a clickable row that reopens this activity for
                            // that category.
                            List categories = data.getCategories();

                            for (int i = 0; i < categories.size(); i++) {
                                items.add(categories.get(i));
                            }

                            MixedListAdapter adapter = new MixedListAdapter(RecyclerViewActivity.this, items);
                            adapter.setListener(RecyclerViewActivity.this);
                            recyclerView.setAdapter(adapter);
                            break;
                    }
                } else {
                    showError();
                }
            }
        });
    }

    private void loadSalesVendors(String categoryId) {
        refreshButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);

        Request request = new Request();
        // The clicked category's id selects which vendors the server returns.
        request.setSubcatId(categoryId);

        apiService.getSaleItems(request).enqueue(new Callback<SalesDiscounts.Category>() {
            @Override
            public void onFailure(Call<SalesDiscounts.Category> call, Throwable t) {
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<SalesDiscounts.Category> call, Response<SalesDiscounts.Category> response) {
                progressWheel.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    SalesDiscounts.Category data = response.body();
                    String responseCode = data.getResponseCode();

                    ApiClient.showResponseError(responseCode);

                    switch (responseCode) {
                        case "101":
                            ArrayList<Object> items = new ArrayList<>();
                            // Each vendor row opens the branches dialog when clicked.
                            List vendors = data.getVendors();

                            for (int i = 0; i < vendors.size(); i++) {
                                items.add(vendors.get(i));
                            }

                            MixedListAdapter adapter = new MixedListAdapter(RecyclerViewActivity.this, items);
                            adapter.setListener(RecyclerViewActivity.this);
                            recyclerView.setAdapter(adapter);
                            break;
                    }
                } else {
                    showError();
                }
            }
        });
    }

    private void loadHotlines() {
        ArrayList<Object> hotlines = new ArrayList<>();

        // Each entry is a new Hotline object, and the variable is reused to build the next one.
        // The list is fixed and is shown in the order it is added.
        Hotline hotline = new Hotline();
        hotline.setTitle("Ministry of Health");
        hotline.setSubtitle("Darussalam Line");
        hotline.setTelNo("123");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Issue Pertaining to Halal and Haram");
        hotline.setSubtitle("Bahagian Kawalan Makanan Halal, Jabatan Hal Ehwal Syari'ah");
        hotline.setTelNo("+6732380429");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Food Safety and Quality Issue");
        hotline.setSubtitle("Bahagian Kawalan Kualiti & Keselamatan Makanan, Perkhidmatan Kesihatan Awam");
        hotline.setTelNo("+6732331110");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Cosmetics, Medical and Pharmaceuticals Complaints");
        hotline.setSubtitle("Bahagian Penguatkuasaan Farmasi, Jabatan Perkhidmatan Farmasi");
        hotline.setTelNo("+6732393298");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Insurance, Banking and Finance");
        hotline.setSubtitle("Financial Consumer Issues Unit, Autoriti Monetari Brunei Darussalam");
        hotline.setTelNo("+6732388388");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Telecommunication Issues");
        hotline.setSubtitle("Authority for Info-Communications Technology Industry (AiTi), Kementerian Perhubungan");
        hotline.setTelNo("+6732323232");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Construction Issues");
        hotline.setSubtitle("Autoriti Kawalan Bangunan dan Industri Pembinaan, Kementerian Pembangunan");
        hotline.setTelNo("+6732380429");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Employment Issues");
        hotline.setSubtitle("Jabatan Buruh, Kementerian Hal Ehwal Dalam Negeri");
        hotline.setTelNo("+6732381848");
        hotlines.add(hotline);

        hotline = new Hotline();
        hotline.setTitle("Other Transactions (Not exceeding BND$10,000)");
        hotline.setSubtitle("Small Claims Tribunal, Jabatan Kehakiman Negara");
        hotline.setTelNo("+6732232979");
        hotlines.add(hotline);

        // The listener lets a hotline tap open the dialer.
        MixedListAdapter adapter = new MixedListAdapter(RecyclerViewActivity.this, hotlines);
        adapter.setListener(RecyclerViewActivity.this);
        recyclerView.setAdapter(adapter);

        progressWheel.setVisibility(View.GONE);
    }

    private void showError() {
        Toast.makeText(this, R.string.error_general, Toast.LENGTH_LONG).show();
        // Only the refresh button is shown; the wheel was already hidden by the caller.
        refreshButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // A screen opened from a notification starts MainActivity before it finishes.
                // Without this, closing the screen would leave for whatever was beneath it rather
                // than the main screen.
                if (fromNotification) {
                    startActivity(new Intent(this, MainActivity.class));
                }

                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(Object object) {
        // Stays null for item types with no action, so such taps do nothing.
        Intent intent = null;
        Bundle bundle;

        if (object instanceof PriceComparison.Product) {
            intent = new Intent(this, ProductDetailActivity.class);
            intent.putExtra(getString(R.string.intent_product), (PriceComparison.Product) object);
        } else if (object instanceof SalesDiscounts.Category) {
            // Starts a new instance of this activity with only the category extra. listType is
            // then null, so loadContent goes to loadSalesVendors.
            intent = new Intent(this, RecyclerViewActivity.class);
            intent.putExtra(getString(R.string.intent_sales_discounts), (SalesDiscounts.Category) object);
        } else if (object instanceof SalesDiscounts.Vendor) {
            bundle = new Bundle();
            // The vendor goes in under the same key as the sales category extra; the dialog reads
            // it from its arguments.
            bundle.putSerializable(getString(R.string.intent_sales_discounts), (SalesDiscounts.Vendor) object);

            BranchesDialogFragment branchesDialogFragment = new BranchesDialogFragment();
            branchesDialogFragment.setArguments(bundle);
            branchesDialogFragment.show(getSupportFragmentManager(), null);
            // The dialog is shown here, so there is no intent to start.
            return;
        } else if (object instanceof Hotline) {
            Hotline hotline = (Hotline) object;
            // ACTION_DIAL only fills in the number in the dialer, so the user still places the
            // call and no call permission is needed.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + hotline.getTelNo()));
        }

        if (intent != null) {
            startActivity(intent);
        }
    }
}
