/*
 * Shows one price-controlled item passed in the launching intent and fetches its brand entries
 * from the API into a divided vertical list. onCreate reads the serialized item, fills the header
 * views from it and starts loadBrands. loadBrands sends a request keyed by the item id; when it
 * completes, it hides the progress wheel and either builds a MixedListAdapter or offers the
 * refresh button. The refresh button's handler swaps itself for the progress wheel before
 * retrying, so only one of the two is visible while a retried request is pending.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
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
import bn.gov.egnc.jpke_smartconsumer.objects.PriceControlledItems;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;
import bn.gov.egnc.jpke_smartconsumer.ui.DividerItemDecoration;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ItemDetailActivity extends AppCompatActivity {
    /**
     * Item read from the intent; its id keys the brand request, and its brand, category, product,
     * name and icon fill the title and header.
     */
    private PriceControlledItems.Item item;
    private RecyclerView recyclerView;
    private ApiService apiService;
    private ProgressWheel progressWheel;
    private ImageView refreshButton;

    private void loadBrands() {
        Request request = new Request();
        request.setItemId(item.getId());
        // enqueue runs the call asynchronously, and Retrofit on Android delivers both callbacks on
        // the main thread, which is why they can touch views directly.
        apiService.getControlItem(request).enqueue(new Callback<PriceControlledItems.Brand>() {
            @Override
            public void onFailure(Call<PriceControlledItems.Brand> call, Throwable e) {
                // On a network failure the wheel is replaced by the refresh button so the user can
                // try again.
                ApiClient.showNetworkError(e);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onResponse(Call<PriceControlledItems.Brand> call, Response<PriceControlledItems.Brand> response) {
                progressWheel.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    PriceControlledItems.Brand brand = response.body();
                    String responseCode = brand.getResponseCode();
                    // showResponseError is called for every code before the switch; only code 101
                    // builds the list, and any other code leaves the list as it was and the
                    // refresh button hidden.
                    ApiClient.showResponseError(responseCode);
                    switch (responseCode) {
                        case "101":
                            ArrayList<Object> itemList = new ArrayList<>();
                            List<PriceControlledItems.Item> items = brand.getItems();
                            // Each item is added once, and a second time when its 10kg retail
                            // price is nonzero, so the adapter gets two consecutive entries for
                            // it. For example, three items of which one has a nonzero 10kg price
                            // give four entries.
                            for (int i = 0; i < items.size(); i++) {
                                PriceControlledItems.Item item = items.get(i);
                                itemList.add(item);
                                if (item.getRetailPrice10kg() != 0) {
                                    itemList.add(item);
                                }
                            }
                            // A new adapter replaces any earlier one, so a retry rebuilds the list
                            // instead of appending to it.
                            MixedListAdapter adapter = new MixedListAdapter(ItemDetailActivity.this, itemList);
                            recyclerView.setAdapter(adapter);
                            break;
                    }
                } else {
                    // A non-2xx HTTP status shows a generic error toast and offers the refresh
                    // button for a retry.
                    Toast.makeText(ItemDetailActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_detail);

        Intent intent = getIntent();
        // The launching intent must carry the item as a serializable extra; it is read before any
        // view setup because the title and header views are filled from it.
        item = (PriceControlledItems.Item) intent.getSerializableExtra(getString(R.string.intent_item));
        apiService = ApiClient.createService(ApiService.class);

        // Allow home button to act as a 'go-up' button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(item.getBrand());

        ImageView categoryIconImageView = findViewById(R.id.iv_item_category);
        TextView breadcrumbTextView = findViewById(R.id.tv_item_breadcrumb);
        TextView itemNameTextView = findViewById(R.id.tv_item_name);
        recyclerView = findViewById(R.id.recycler_view);
        progressWheel = findViewById(R.id.progress_wheel);
        refreshButton = findViewById(R.id.btn_refresh);

        categoryIconImageView.setImageResource(item.getCategoryIcon());
        breadcrumbTextView.setText(item.getCategory() + " > " + item.getProduct());
        itemNameTextView.setText(item.getName());

        DividerItemDecoration divider = new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, 0);
        divider.setDrawEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(divider);

        // The first load starts here on creation; later loads come only from the refresh button,
        // which becomes visible after a network failure or an HTTP error.
        loadBrands();

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hiding the button first means it cannot be tapped again to start a second
                // request while this one is pending.
                refreshButton.setVisibility(View.GONE);
                progressWheel.setVisibility(View.VISIBLE);
                loadBrands();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This only replaces what getIntent() returns; the item and the list loaded in onCreate
        // stay as they are.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
