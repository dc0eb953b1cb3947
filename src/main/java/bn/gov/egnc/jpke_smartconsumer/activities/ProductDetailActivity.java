/*
 * Shows one product's prices at each vendor. onCreate reads the product passed in the intent,
 * binds the views and calls loadProduct, which fetches the vendor list, shows the average price
 * and fills the recycler with a MixedListAdapter. The vendors field filled by that response is
 * shared with sortVendors, which re-sorts it by the sortField and sortOrder pair and rebuilds the
 * adapter; the sort dialog opened from onClick sets that pair. Tapping a vendor row comes back
 * through onItemClick, which asks before looking up the vendor's place and opening a map at its
 * coordinates. A failed load hides the progress wheel and shows a refresh button that repeats the
 * load.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.adapter.MixedListAdapter;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.data.ApiService;
import bn.gov.egnc.jpke_smartconsumer.objects.Place;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;
import bn.gov.egnc.jpke_smartconsumer.ui.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProductDetailActivity extends AppCompatActivity implements MixedListAdapter.OnItemClickListener {

    /**
     * These views are looked up in onCreate with findViewById; the sorting and sort_layout fields
     * further down are filled instead by the generated binding.
     */
    private ImageView productImage;
    private ImageView refreshButton;
    private RecyclerView vendorRecycler;
    private ProgressWheel progressWheel;
    private TextView priceFrom;
    /**
     * Created once in onCreate and used both for the product request and for the place lookups.
     */
    private ApiService productApi;
    /**
     * Product passed in the intent; its id is the request key for the first load and for each
     * retry.
     */
    PriceComparison.Product product;

    /**
     * Requests the product's vendor prices by item id and fills the screen when the response code
     * is "101". The refresh handler shows the progress wheel before calling this again, and both
     * callbacks hide it.
     */
    private void loadProduct(String itemId) {

        Request request = new Request();
        request.setItemId(itemId);

        productApi.getCompareItem(request).enqueue(new Callback<PriceComparison.Product>() {
            @Override
            public void onFailure(Call<PriceComparison.Product> call, Throwable t) {

                // On a network failure the wheel is hidden and the refresh button is offered for a
                // retry.
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceComparison.Product> call, Response<PriceComparison.Product> response) {

                progressWheel.setVisibility(View.GONE);
                if (response.isSuccessful()) {

                    PriceComparison.Product item = response.body();
                    String responseCode = item.getResponseCode();
                    // Every response code goes to showResponseError, but only "101" fills the
                    // screen below; any other code leaves the screen as it was.
                    ApiClient.showResponseError(responseCode);

                    switch (responseCode) {
                        case "101":

                            ArrayList<Object> mixedList = new ArrayList<Object>();

                            // Kept in the field so that sortVendors can later re-sort this same
                            // list.
                            vendors = item.getVendors();
                            try {
                                // Starts in name-ascending order, which matches the default
                                // sortField 0 and sortOrder 0 and the label set in onCreate. A
                                // failure while sorting is ignored, and the list then keeps the
                                // server's order.
                                Collections.sort(vendors, PriceComparison.Vendor.SortNameAscending);
                            }
                            catch(Exception e) { }
                            // Sum over all vendors for the average. For example, prices 1.00, 2.00
                            // and 4.50 add up to 7.50, which over 3 vendors gives 2.50.
                            double totalPrice = 0;
                            for (int i = 0; i < vendors.size(); i++) {

                                PriceComparison.Vendor vendor = vendors.get(i);
                                // Each vendor becomes one row; the list is typed Object because
                                // the adapter takes a mixed list.
                                mixedList.add(vendor);
                                totalPrice = totalPrice + vendor.getPrice();
                            }
                            // Rounded half up to two decimals, so 10 / 3 = 3.333… becomes 3.33.
                            // The Double prints without trailing zeros, so 2.50 shows as "$2.5".
                            // Without vendors there is no average to show.
                            if (!vendors.isEmpty()) {
                                BigDecimal bd = new BigDecimal(totalPrice / vendors.size());
                                bd = bd.setScale(2, RoundingMode.HALF_UP);
                                Double averagePrice = bd.doubleValue();
                                priceFrom.setText("$" + averagePrice);
                                priceFrom.setVisibility(View.VISIBLE);
                            }

                            // The icon comes from the loaded item, not from the product passed in
                            // the intent.
                            productImage.setImageResource(item.getIconDrawable(ProductDetailActivity.this));

                            // A new adapter is set on each load and replaces any earlier rows;
                            // this activity receives the row clicks.
                            MixedListAdapter adapter = new MixedListAdapter(ProductDetailActivity.this, mixedList);
                            adapter.setListener(ProductDetailActivity.this);
                            vendorRecycler.setAdapter(adapter);
                            break;
                    }
                } else {

                    // An HTTP error status shows a general message and offers the refresh button.
                    Toast.makeText(ProductDetailActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onItemClick(Object object) {

        if (object instanceof PriceComparison.Vendor) {

            PriceComparison.Vendor vendor = (PriceComparison.Vendor) object;

            if(vendor.getPlaceId() != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Dialog);
                builder.setMessage(R.string.alert_maps);
                builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {

                        // The place-details request is built from string resources plus the
                        // vendor's place id, and it only starts once the user confirms.
                        Call<Place> placesCall = productApi.getPlace(getString(R.string.place_details_url) + getString(R.string.google_key) + "&placeid=" + vendor.getPlaceId());
                        placesCall.enqueue(new Callback<Place>() {

                            @Override
                            public void onFailure(Call<Place> call, Throwable t) {

                                //do nothing
                            }

                            @Override
                            public void onResponse(Call<Place> call, Response<Place> response) {

                                // An answer without a result (the place was not found) shows
                                // nothing, like a failed lookup.
                                if (response.isSuccessful() && response.body().getResult() != null) {

                                    Place place = response.body();
                                    // The coordinates are read through result, then geometry, then
                                    // location.
                                    Place.Location coOrds = place.getResult().getGeometry().getLocation();

                                    // The query carries the latitude and longitude, for example
                                    // "geo:0,0?q=1.5,2.5" for latitude 1.5 and longitude 2.5.
                                    Uri gmmIntentUri = Uri.parse("geo:0,0?q=" + coOrds.getLat() + "," + coOrds.getLng());
                                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                    // Restricts the view intent to a single maps app package
                                    // instead of letting the system choose one.
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                    startActivity(mapIntent);
                                }
                            }
                        });
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int id) {

                                // Cancel only closes the dialog, so no lookup is made.
                                dialog.cancel();
                            }
                        });

                builder.show();

            } else {

                Toast.makeText(this, R.string.error_place_id, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Vendor list from the last successful load. It stays null until then, which is why the sort
     * dialog checks it.
     */
    List<PriceComparison.Vendor> vendors;
    /**
     * 0 sorts by name, 1 sorts by price.
     */
    int sortField = 0;
    /**
     * 0 is ascending, 1 is descending.
     */
    int sortOrder = 0;
    /**
     * Sorts vendors in place with the comparator for the current field and order, updates the sort
     * label, then rebuilds the adapter from the reordered list. Exactly one branch runs while both
     * values are 0 or 1. Requires vendors to be non-null.
     */
    public void sortVendors() {

        if(sortField == 0 && sortOrder == 0) {
            Collections.sort(vendors, PriceComparison.Vendor.SortNameAscending);
            // R.string.sort is a format string that takes the field word and the order word;
            // Html.fromHtml renders any markup it contains.
            String html = getResources().getString(R.string.sort, "Name", "Ascending" );
            sorting.setText(Html.fromHtml(html));
        }
        if(sortField == 0 && sortOrder == 1) {
            Collections.sort(vendors, PriceComparison.Vendor.SortNameDescending);
            String html = getResources().getString(R.string.sort, "Name", "Descending" );
            sorting.setText(Html.fromHtml(html));
        }
        if(sortField == 1 && sortOrder == 0) {
            Collections.sort(vendors,  PriceComparison.Vendor.SortPriceAscending);
            String html = getResources().getString(R.string.sort, "Price", "Ascending" );
            sorting.setText(Html.fromHtml(html));
        }
        if(sortField == 1 && sortOrder == 1) {
            Collections.sort(vendors, PriceComparison.Vendor.SortPriceDescending);
            String html = getResources().getString(R.string.sort, "Price", "Descending" );
            sorting.setText(Html.fromHtml(html));
        }

        // The adapter gets a new list copied from the sorted vendors in their new order.
        ArrayList<Object> mixedList = new ArrayList<Object>();
        for (int i = 0; i < vendors.size(); i++) {
            PriceComparison.Vendor vendor = vendors.get(i);
            mixedList.add(vendor);
        }
        MixedListAdapter adapter = new MixedListAdapter(ProductDetailActivity.this, mixedList);
        adapter.setListener(ProductDetailActivity.this);
        vendorRecycler.setAdapter(adapter);
    }

    /**
     * Opens the sort dialog when the bound sort layout is tapped. The check boxes exist only after
     * show() inflates the custom view, so they are looked up after it and then pre-checked from
     * sortField and sortOrder.
     */
    @OnClick(R.id.sort_layout)
    public void onClick( View view ) {

        if (view.getId() == R.id.sort_layout) {
            MaterialDialog.Builder sortDialogBuilder = new MaterialDialog.Builder(this);
            // With auto-dismiss off, each button handler has to dismiss the dialog itself.
            sortDialogBuilder.autoDismiss(false);
            sortDialogBuilder.customView(R.layout.dialog_sort, true);
            sortDialogBuilder.title("Sort");
            sortDialogBuilder.positiveText("Confirm");
            sortDialogBuilder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    // The boxes are read only on confirm, so cancelling leaves the current sort
                    // unchanged. If the name box is unchecked, the sort is by price even when
                    // neither field box is checked; the same applies to the order boxes. Until
                    // the vendors have loaded, confirming changes nothing.
                    if (vendors != null) {
                        if (sortByNameBox.isChecked() == true)
                            sortField = 0;
                        else sortField = 1;
                        if (ascendingBox.isChecked() == true)
                            sortOrder = 0;
                        else sortOrder = 1;
                        sortVendors();
                    }
                    // The dialog is dismissed in every case, whether or not the vendors had
                    // loaded.
                    sortDialog.dismiss();
                }
            });
            sortDialogBuilder.negativeText("Cancel");
            sortDialogBuilder.onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    sortDialog.dismiss();
                }
            });
            // sortDialog is assigned here, before any button can be pressed, so the button
            // callbacks above can use it.
            sortDialog = sortDialogBuilder.show();
            dialogView = sortDialog.getCustomView();
            sortByNameBox = dialogView.findViewById(R.id.checkBoxS1);
            sortByPriceBox = dialogView.findViewById(R.id.checkBoxS2);
            ascendingBox = dialogView.findViewById(R.id.checkBoxS3);
            descendingBox = dialogView.findViewById(R.id.checkBoxS4);

            // Pre-checks the boxes from the current sort so the dialog opens on the active choice.
            if(sortField == 0)
                sortByNameBox.setChecked(true);
            else sortByPriceBox.setChecked(true);
            if(sortOrder == 0)
                ascendingBox.setChecked(true);
            else descendingBox.setChecked(true);

            // These listeners make each pair act like radio buttons: checking one box unchecks the
            // other. Unchecking a box directly does not check its partner, so both boxes of a pair
            // can end up unchecked.
            sortByNameBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ) {
                    if( isChecked) {
                        // Setting a box that is already checked fires no new change event, so the
                        // listeners do not call each other in a loop.
                        sortByNameBox.setChecked( true );
                        sortByPriceBox.setChecked( false );
                    }
                }
            });
            sortByPriceBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked ) {
                    if( isChecked) {
                        sortByPriceBox.setChecked( true );
                        sortByNameBox.setChecked( false );
                    }
                }
            });
            ascendingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        ascendingBox.setChecked(true);
                        descendingBox.setChecked(false);
                    }
                }
            });
            descendingBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    if (isChecked) {
                        descendingBox.setChecked(true);
                        ascendingBox.setChecked(false);
                    }
                }
            });
        }
    }
    /**
     * Dialog check boxes, found again each time the sort dialog opens.
     */
    public CheckBox sortByNameBox;
    public CheckBox sortByPriceBox;
    public CheckBox ascendingBox;
    public CheckBox descendingBox;
    /**
     * The current sort dialog, which its button callbacks use to dismiss it.
     */
    MaterialDialog sortDialog;
    View dialogView;
    /**
     * Filled by ButterKnife.bind in onCreate; a click on this layout runs onClick.
     */
    @BindView(R.id.sort_layout)
    LinearLayout sort_layout;
    @BindView(R.id.sorting)
    TextView sorting;

    /**
     * Sets up the screen from the product in the intent and starts the first load.
     * ButterKnife.bind must come after setContentView so that sorting exists before its label is
     * set.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_detail);

        ButterKnife.bind(this);

        // The intent must carry the product as a Serializable under the intent_product key; its
        // name and weight form the title.
        product =
                (PriceComparison.Product)
                        getIntent().getSerializableExtra(getString(R.string.intent_product));

        String productTitleText = product.getProductName() + " " + product.getItemWeight();

        productApi = ApiClient.createService(ApiService.class);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(productTitleText);

        productImage        = findViewById(R.id.iv_product_img);
        TextView productTitle  = findViewById(R.id.tv_product_title);
        priceFrom           = findViewById(R.id.tv_price_from);
        vendorRecycler      = findViewById(R.id.recycler_view);
        progressWheel       = findViewById(R.id.progress_wheel);
        refreshButton       = findViewById(R.id.btn_refresh);

        // The starting label matches the name-ascending order applied on each load.
        String html = getResources().getString(R.string.sort, "Name", "Ascending" );
        sorting.setText(Html.fromHtml(html));
        productTitle.setText(productTitleText);

        // A vertical list with a divider drawn between rows.
        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0);
        divider.setDrawEnabled(true);
        vendorRecycler.setLayoutManager(new LinearLayoutManager(this));
        vendorRecycler.addItemDecoration(divider);

        loadProduct(product.getId());

        // Retry hides the button, shows the wheel and reloads; the callbacks in loadProduct
        // reverse this.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                loadProduct(product.getId());
            }
        });
    }

    /**
     * Only replaces the stored intent; the product already shown is not reloaded.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    /**
     * The action bar's up arrow closes the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
