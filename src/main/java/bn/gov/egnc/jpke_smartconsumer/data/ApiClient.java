/*
 * Builds Retrofit service proxies over one shared OkHttp builder and turns failures into long
 * toasts. Both base URLs are read from string resources when the class loads, so the application
 * instance must already exist by then. createService picks the production or alternate URL,
 * attaches logging and 15-second timeouts, and returns a proxy. The two show methods map a thrown
 * exception or a server response code to a message resource and display it with the application
 * context.
 */
package bn.gov.egnc.jpke_smartconsumer.data;

import android.widget.Toast;

import bn.gov.egnc.jpke_smartconsumer.MyApplication;
import bn.gov.egnc.jpke_smartconsumer.R;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class ApiClient {
    /**
     * Both URLs are read once, during class initialization, and are never read again.
     */
    private static String prodBaseUrl = MyApplication.getInstance().getString(R.string.api_base_prod_url);
    private static String devBaseUrl = MyApplication.getInstance().getString(R.string.api_base_url);
    private static boolean useDevUrl = false;
    /**
     * Shared across calls: each createService call builds a new client from this builder, so
     * anything added here carries into every later client.
     */
    private static OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
    /**
     * Converter order matters, because Retrofit uses the first factory that can handle a type:
     * String bodies go to scalars and all other types fall through to Gson.
     */
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
        .baseUrl(prodBaseUrl)
        .addConverterFactory(ScalarsConverterFactory.create())
        .addConverterFactory(GsonConverterFactory.create());

    public static <S> S createService(Class<S> service) {
        // The alternate base URL gets a fresh builder with only the second converter
        if (useDevUrl) retrofitBuilder = new Retrofit.Builder().baseUrl(devBaseUrl).addConverterFactory(GsonConverterFactory.create());
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);
        // The shared builder keeps its interceptor, so only the first call adds one.
        if (clientBuilder.interceptors().isEmpty()) clientBuilder.addInterceptor(loggingInterceptor);
        // This is set again on every call with the same value, so repeating it changes nothing.
        clientBuilder.readTimeout(15, TimeUnit.SECONDS);
        clientBuilder
            .connectTimeout(15, TimeUnit.SECONDS);
        retrofitBuilder.client(clientBuilder.build());
        return retrofitBuilder.build()
            .create(service);
    }

    public static void showNetworkError(Throwable throwable) {
        int resId;

        // For example, a failed DNS lookup gives UnknownHostException and the internet message,
        // while a call that runs past the 15-second timeouts gives the timeout message.
        if (throwable instanceof UnknownHostException) resId = R.string.error_internet;
        else if (throwable instanceof SocketTimeoutException) resId = R.string.error_timeout;
        else resId = R.string.error_general;

        showToast(resId);
    }

    public static void showResponseError(String responseCode) {
        int resId;

        // responseCode must not be null, because a switch on a null String throws
        // NullPointerException.
        switch (responseCode) {
            case "201":
                resId = R.string.error_insufficient_fields;
                break;
            case "301":
                resId = R.string.error_no_api_key;
                break;
            case "302":
                resId = R.string.error_invalid_api_key;
                break;
            default:
                // -1 marks codes that have no message, so any other code, including the one
                // callers handle as success, shows no toast.
                resId = -1;
                break;
        }

        if (resId != -1) showToast(resId);
    }

    private static void showToast(int resId) {
        Toast toast = Toast.makeText(MyApplication.getInstance(), resId, Toast.LENGTH_LONG);
        toast.show();
    }
}
