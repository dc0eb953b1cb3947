/*
 * Declares the Retrofit endpoints the app calls; ApiClient.createService turns it into a proxy
 * whose methods return Calls that callers enqueue. Every endpoint except getPlace and
 * submitComplaint POSTs a Request object, serialized through the Gson converter, to a path
 * relative to the base URL. Each response is parsed into the named model class or one of its
 * nested classes. submitComplaint instead sends a multipart form of text fields plus up to five
 * file parts.
 */
package bn.gov.egnc.jpke_smartconsumer.data;

import bn.gov.egnc.jpke_smartconsumer.objects.Banner;
import bn.gov.egnc.jpke_smartconsumer.objects.Base;
import bn.gov.egnc.jpke_smartconsumer.objects.CarPrices;
import bn.gov.egnc.jpke_smartconsumer.objects.Place;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceComparison;
import bn.gov.egnc.jpke_smartconsumer.objects.PriceControlledItems;
import bn.gov.egnc.jpke_smartconsumer.objects.Request;
import bn.gov.egnc.jpke_smartconsumer.objects.Sale;
import bn.gov.egnc.jpke_smartconsumer.objects.SalesDiscounts;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface ApiService {
    @GET
    Call<Place> getPlace(@Url String url);

    /**
     * These paths have no leading slash, so Retrofit resolves them under the base URL's own path.
     */
    @POST("banners_get")
    Call<Banner> getBanners(@Body Request requestBody);
    @POST("compare_categories_get")
    Call<PriceComparison> getCompareCategories(@Body Request requestBody);
    @POST("compare_items_get")
    Call<PriceComparison.ProductCategory> getCompareItems(@Body Request requestBody);
    @POST("compare_item_get")
    Call<PriceComparison.Product> getCompareItem(@Body Request requestBody);
    /**
     * Search endpoints take the same Request type as the getters; only the response model differs.
     */
    @POST("compare_search")
    Call<PriceComparison.Category> searchCompare(@Body Request requestBody);

    @POST("sale_categories_get")
    Call<SalesDiscounts> getSaleCategories(@Body Request requestBody);
    @POST("sales_items_get")
    Call<SalesDiscounts.Category> getSaleItems(@Body Request requestBody);
    @POST("sales_upcoming_get")
    Call<Sale> getUpcomingSales(@Body Request requestBody);

    @POST("car_categories_get")
    Call<CarPrices> getCarCategories(@Body Request requestBody);
    @POST("car_item_get")
    Call<CarPrices.CarModel> getCarItem(@Body Request requestBody);
    @POST("car_search")
    Call<CarPrices> searchCar(@Body Request requestBody);

    @POST("control_categories_get")
    Call<PriceControlledItems> getControlCategories(@Body Request requestBody);
    @POST("control_items_get")
    Call<PriceControlledItems.Product> getControlItems(@Body Request requestBody);
    @POST("control_item_get")
    Call<PriceControlledItems.Brand> getControlItem(@Body Request requestBody);
    @POST("control_search")
    Call<PriceControlledItems.Product> searchControl(@Body Request requestBody);

    /**
     * Each of the fourteen text fields is sent as a form part under its quoted name; for example,
     * the type parameter becomes businesstype. The file parts carry no name here, so each
     * MultipartBody.Part must bring its own, and Retrofit leaves out any part passed as null.
     */
    @Multipart
    @POST("complaint_submit")
    Call<Base> submitComplaint(@Part("api_key") RequestBody apiKey, @Part("category") RequestBody category, @Part("nature") RequestBody nature,
        @Part("businesstype") RequestBody type, @Part("item") RequestBody item, @Part("cust_name") RequestBody custName, @Part("cust_ic") RequestBody custIc,
        @Part("cust_address") RequestBody custAddress, @Part("cust_contact") RequestBody custContact, @Part("cust_email") RequestBody custEmail,
        @Part("comp_name") RequestBody compName, @Part("comp_address") RequestBody compAddress, @Part("comp_contact") RequestBody compContact,
        @Part("complaint") RequestBody complaint, @Part MultipartBody.Part file1, @Part MultipartBody.Part file2, @Part MultipartBody.Part file3, @Part MultipartBody.Part file4,
        @Part MultipartBody.Part file5);
}
