/*
 * Shows a web page in a WebView, chosen from the origin, target and url extras of the starting
 * intent. Known origins load fixed endpoints under the API base URL; for two of them the target
 * string picks the about, FAQ or links page. Any other origin is treated as an external page and
 * loads the given url, wrapping PDF links in an embedded viewer. A WebViewClient hides the
 * progress wheel when a page finishes and shows a refresh button when loading fails. That button
 * calls the same loader again with the stored values.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import bn.gov.egnc.jpke_smartconsumer.R;

import com.pnikosis.materialishprogress.ProgressWheel;

import org.apache.commons.io.FilenameUtils;

import java.net.MalformedURLException;
import java.net.URL;

public class WebActivity extends AppCompatActivity {

    private WebView webView;
    private ProgressWheel progressWheel;
    private ImageView refreshButton;

    private String origin;
    private String url;
    private String target;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        // The three extras are kept in fields, so refresh can reload the same page.
        origin = getIntent().getStringExtra(getString(R.string.intent_origin));
        url = getIntent().getStringExtra(getString(R.string.intent_url));
        target = getIntent().getStringExtra(getString(R.string.intent_target));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = findViewById(R.id.web_view);
        progressWheel = findViewById(R.id.progress_wheel);
        refreshButton = findViewById(R.id.btn_refresh);
        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reloads with the values read in onCreate.
                loadContent(origin, target, url);
            }
        });

        loadContent(origin, target, url);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        setIntent(intent);
    }

    private void loadContent(String origin, String target, String url) {
        progressWheel.setVisibility(View.VISIBLE);
        refreshButton.setVisibility(View.GONE);

        // JavaScript is enabled for every page, including the API endpoint pages.
        webView.getSettings().setJavaScriptEnabled(true);

        // The origin extra is dereferenced here, so the intent is expected to carry it. Its value
        // is compared with localized strings, so callers must pass the same resource text.
        if (origin.equals(getString(R.string.about_cad))) {
            getSupportActionBar().setTitle(origin);
            webView.loadUrl(getString(R.string.api_base_url) + "get_about_cad");
        } else if (origin.equals(getString(R.string.price_comparison))) {
            // The title adds a suffix to the origin text rather than using the origin alone.
            getSupportActionBar().setTitle(origin + getString(R.string.info_suffix));
            webView.loadUrl(getString(R.string.api_base_url) + "get_about_comparison");
        } else if (origin.equals(getString(R.string.consumer_protection))
                || origin.equals(getString(R.string.price_controlled_items))) {

            // Only "about", "faq" and "links" load anything. Any other target leaves the title and
            // the page unchanged.
            switch (target) {
                case "about":
                    getSupportActionBar().setTitle(R.string.about);
                    if (origin.equals(getString(R.string.consumer_protection))) {
                        webView.loadUrl(getString(R.string.api_base_url) + "get_about_protection");
                    } else if (origin.equals(getString(R.string.price_controlled_items))) {
                        webView.loadUrl(getString(R.string.api_base_url) + "get_about_control");
                    }
                    break;

                case "faq":
                    getSupportActionBar().setTitle(R.string.faq);
                    if (origin.equals(getString(R.string.consumer_protection))) {
                        webView.loadUrl(getString(R.string.api_base_url) + "get_about_protection_faq");
                    } else if (origin.equals(getString(R.string.price_controlled_items))) {
                        webView.loadUrl(getString(R.string.api_base_url) + "get_about_control_faq");
                    }
                    break;

                case "links":
                    getSupportActionBar().setTitle(R.string.links);
                    if (origin.equals(getString(R.string.consumer_protection))) {
                        webView.loadUrl(getString(R.string.api_base_url) + "get_about_protection_links");
                    } else if (origin.equals(getString(R.string.price_controlled_items))) {
                        webView.loadUrl(getString(R.string.api_base_url) + "get_about_control_links");
                    }
                    break;
            }
        } else {
            getSupportActionBar().setTitle(origin);
            // DOM storage is turned on only for external pages, not for the API endpoints.
            webView.getSettings().setDomStorageEnabled(true);

            URL parsedUrl = null;
            try {
                // A malformed URL leaves parsedUrl null, so the raw string is loaded without the
                // PDF check.
                parsedUrl = new URL(url);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            String link;

            // PDFs are shown through the Google Drive viewer
            if (parsedUrl != null && FilenameUtils.getExtension(parsedUrl.getPath()).equals("pdf")) {
                link = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + url;
            } else {
                link = url;
            }

            webView.loadUrl(link);
        }

        // A new client is set on every load, including each refresh, and it replaces the previous
        // one.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                progressWheel.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                // Refresh is shown and a toast raised; the wheel is hidden here only if
                // onPageFinished also runs.
                refreshButton.setVisibility(View.VISIBLE);
                Toast.makeText(WebActivity.this, R.string.error_general, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home: {
                // Up only closes this screen, unlike RecyclerViewActivity, which can start
                // MainActivity first.
                finish();
                return true;
            }
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
