/*
 * Shows the full price record of one car model passed in through the launching Intent. onCreate
 * reads the serialized model, finds the views, then calls loadCarDetail. That call is also made by
 * the refresh button, and it requests the record by the model's id and fills the views when the
 * reply arrives. The model from the intent supplies only the toolbar title and the id; every
 * displayed field comes from the server reply. While a request is in flight the refresh button is
 * hidden and the progress wheel shown, and the button reappears only after an unsuccessful HTTP
 * reply or a network failure.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.data.ApiClient;
import bn.gov.egnc.jpke_smartconsumer.data.ApiService;
import bn.gov.egnc.jpke_smartconsumer.ui.OrdinalDateFormatter;
import bn.gov.egnc.jpke_smartconsumer.objects.CarPrices;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;

import com.pnikosis.materialishprogress.ProgressWheel;

import java.text.DecimalFormat;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarDetailActivity extends AppCompatActivity
{
    /**
     * Read once in onCreate and used for the toolbar title and as the id of every request.
     */
    private CarPrices.CarModel carModel;
    private ImageView refreshButton, carTypeImage;
    private ProgressWheel progressWheel;
    private TextView modelNameText, priceText, descriptionText, agentText, dateIssuedText, dateEffectiveText, dateExpiredText, approvedOnText, breadcrumbText, onRoadPriceText;
    private LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);
        // The intent must carry a CarModel under this string-resource key, because the next lines
        // dereference it at once.
        carModel = (CarPrices.CarModel) getIntent().getSerializableExtra(getString(R.string.intent_car_model));
        // Toolbar init
        getSupportActionBar().setTitle(carModel.getModelName());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        refreshButton = findViewById(R.id.btn_refresh);
        progressWheel = findViewById(R.id.progress_wheel);
        container = findViewById(R.id.container);
        carTypeImage = findViewById(R.id.iv_car_type);
        breadcrumbText = findViewById(R.id.tv_car_breadcrumb);
        modelNameText = findViewById(R.id.tv_car_model);
        priceText = findViewById(R.id.tv_car_price);
        descriptionText = findViewById(R.id.tv_car_description);
        agentText = findViewById(R.id.tv_car_agent);
        dateIssuedText = findViewById(R.id.tv_car_date_issued);
        dateEffectiveText = findViewById(R.id.tv_car_date_effective);
        dateExpiredText = findViewById(R.id.tv_car_date_expired);
        approvedOnText = findViewById(R.id.tv_car_approved_on);
        onRoadPriceText = findViewById(R.id.tv_on_road_price);

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCarDetail();
            }
        });

        // fetch records
        loadCarDetail();
    }

    /**
     * Only replaces what getIntent() returns; carModel keeps the value read in onCreate, so the
     * screen keeps showing the first model.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            // The up arrow enabled in onCreate closes this screen and returns to whatever started
            // it.
            case android.R.id.home:
                    finish();
                    return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each call sends a new request built only from the model's id; repeated taps cannot overlap,
     * because the refresh button is hidden here until a reply or failure shows it again.
     */
    private void loadCarDetail() {
        refreshButton.setVisibility(View.GONE);
        progressWheel.setVisibility(View.VISIBLE);
        Request request = new Request();
        request.setItemId(carModel.getId());
        Log.e("TAG", "getCarDetail: " + carModel.getId());
        ApiClient.createService(ApiService.class).getCarItem(request).enqueue(new Callback<CarPrices.CarModel>() {
            @Override
            public void onResponse(Call<CarPrices.CarModel> call, Response<CarPrices.CarModel> response) {
                // The wheel is hidden for every HTTP reply, successful or not.
                progressWheel.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Log.e("TAG", "1");
                    CarPrices.CarModel result = response.body();
                    String responseCode = result.getResponseCode();
                    ApiClient.showResponseError(responseCode);

                    // Only the code "101" fills the views; any other code leaves the container as
                    // it was and the refresh button hidden, so the user cannot retry from this
                    // screen.
                    switch (responseCode) {
                        case "101":

                            OrdinalDateFormatter dateFormatter = OrdinalDateFormatter.getInstance();
                            // Ordinal suffixes are turned off before the four dates are converted
                            // from the server's year-month-day-time pattern to a day-month-year
                            // string.
                            dateFormatter.setWithOrdinal(false);
                            String dateIssued = dateFormatter.formatDate(result.getDatePriceIssued(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");
                            String dateEffective = dateFormatter.formatDate(result.getDatePriceEffective(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");
                            String dateExpired = dateFormatter.formatDate(result.getDatePriceExpired(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");
                            String approvedOn = dateFormatter.formatDate(result.getDatePriceApproved(), "yyyy-MM-dd HH:mm:ss", "dd-MM-yyyy");
                            // Grouping commas are added, at most two decimals are kept and
                            // trailing zeros are dropped: 25000.5 gives "25,000.5", 30000.00 gives
                            // "30,000" and 1234567.891 gives "1,234,567.89".
                            DecimalFormat formatter = new DecimalFormat("#,###,###.##");
                            // These defaults stay if formatting throws, so a price that cannot be
                            // formatted shows as "$0" instead of stopping the fill.
                            String showroomPrice = "0";
                            String roadPrice = "0";
                            try {
                                showroomPrice = formatter.format(result.getShowroomPrice());
                            } catch (Exception e) { }
                            try {
                                roadPrice = formatter.format(result.getRoadPrice());
                            } catch (Exception e) { }

                            // The container is made visible only once a "101" reply has arrived.
                            container.setVisibility(View.VISIBLE);
                            breadcrumbText.setText(getString(R.string.car_breadcrumb_prefix) + result.getBrandName());
                            modelNameText.setText(result.getModelName());
                            onRoadPriceText.setText("$" + roadPrice );
                            priceText.setText("$" + showroomPrice);
                            descriptionText.setText(result.getModelDescription());
                            agentText.setText(result.getAgent());
                            dateIssuedText.setText(dateIssued);
                            dateEffectiveText.setText(dateEffective);
                            dateExpiredText.setText(dateExpired);
                            approvedOnText.setText(getString(R.string.approved_date_prefix) + approvedOn);

                            // The type is lowercased first, so "SUV" and "suv" pick the same icon;
                            // a type not listed leaves the image as it was.
                            switch (result.getType().toLowerCase()) {
                                case "convertible":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_convertible);
                                    break;
                                case "coupe":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_coupe);
                                    break;
                                case "hatchback":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_hatchback);
                                    break;
                                case "hybrid":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_hybrid);
                                    break;
                                case "mini":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_mini);
                                    break;
                                case "minibus":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_minibus);
                                    break;
                                case "minivan":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_minivan);
                                    break;
                                case "sedan":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_sedan);
                                    break;
                                case "truck":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_truck);
                                    break;
                                case "wagon":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_wagon);
                                    break;
                                case "suv":
                                    carTypeImage.setImageResource(R.drawable.ic_cars_suv);
                                    break;
                            }
                            break;
                    }

                } else {
                    // For a non-success HTTP status a general error toast is shown and the refresh
                    // button comes back so the user can retry.
                    Log.e("TAG", "2");
                    Toast.makeText(CarDetailActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
                    refreshButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<CarPrices.CarModel> call, Throwable t) {
                // Reached when no usable HTTP reply arrives; the wheel is hidden and the refresh
                // button shown so the request can be retried.
                Log.e("TAG", "3");
                ApiClient.showNetworkError(t);
                progressWheel.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                t.printStackTrace();
            }
        });
    }
}
