/*
 * Shows three buttons that each open WebActivity with a fixed target page name, passing along the
 * origin label that the launching screen supplied. onCreate reads the origin, makes this activity
 * the one click listener for all three buttons and builds the toolbar title from it; onClick then
 * forwards that same origin with the chosen target.
 */
package bn.gov.egnc.jpke_smartconsumer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import bn.gov.egnc.jpke_smartconsumer.R;

public class InfoActivity extends AppCompatActivity implements View.OnClickListener {
    private String origin;
    private Button aboutButton;
    private Button faqButton;
    private Button linksButton;

    @Override
    public void onClick(View view) {
        // The origin is always forwarded, but the target extra is set only when the clicked view
        // is one of the three buttons, so any other view would start WebActivity with no target.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra(getString(R.string.intent_origin), origin);
        if (view.equals(aboutButton)) {
            intent.putExtra(getString(R.string.intent_target), "about");
        } else if (view.equals(faqButton)) {
            intent.putExtra(getString(R.string.intent_target), "faq");
        } else if (view.equals(linksButton)) {
            intent.putExtra(getString(R.string.intent_target), "links");
        }
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info);

        Intent intent = getIntent();
        origin = intent.getStringExtra(getString(R.string.intent_origin));

        aboutButton = findViewById(R.id.btn_about);
        faqButton = findViewById(R.id.btn_faq);
        linksButton = findViewById(R.id.btn_links);

        aboutButton.setOnClickListener(this);
        faqButton.setOnClickListener(this);
        linksButton.setOnClickListener(this);

        // Allow back button to act as a 'go-up' button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry a non-null origin, since equals is called on it; only
        // the price-controlled-items label gets the info suffix, and any other origin is shown
        // unchanged.
        if (origin.equals(getString(R.string.price_controlled_items))) {
            getSupportActionBar().setTitle(origin + getString(R.string.info_suffix));
        } else {
            getSupportActionBar().setTitle(origin);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // This only replaces what getIntent() returns; origin and the title set in onCreate keep
        // their earlier values.
        setIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow closes this screen and returns to the one below it.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
