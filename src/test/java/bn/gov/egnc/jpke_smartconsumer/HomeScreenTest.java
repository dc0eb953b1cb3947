package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import bn.gov.egnc.jpke_smartconsumer.activities.MainActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void appStartsOnHomeWithItsSevenGridButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(activity.getApplication() instanceof MyApplication);
        int[] ids = {R.id.btn_price_comparison, R.id.btn_sales_discounts, R.id.btn_car_prices,
                R.id.btn_consumer_protection, R.id.btn_price_controlled_items, R.id.btn_complaint, R.id.btn_competition};
        for (int id : ids) {
            Button button = activity.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
        }
        assertEquals("Smart Consumer", activity.getSupportActionBar().getTitle());
    }

    @Test
    public void homeShowsTheBannersAndSalesOfTheServersDataFile() throws Exception {
        String json = new String(Files.readAllBytes(new File(ApiServer.defaultDataFile()).toPath()), StandardCharsets.UTF_8);
        File changed = folder.newFile("data.json");
        Files.write(changed.toPath(), json.replace("Bright Electronics", "Changed Traders").getBytes(StandardCharsets.UTF_8));
        ApiServer server = TestServer.start(changed);
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager banners = activity.findViewById(R.id.view_pager);
            ViewPager sales = activity.findViewById(R.id.view_pager_sales);
            TestServer.await(() -> banners.getAdapter() != null && sales.getAdapter() != null);
            assertEquals(6, banners.getAdapter().getCount());
            // the sale that has ended is left out
            assertEquals(2, sales.getAdapter().getCount());
            assertEquals(View.VISIBLE, sales.getVisibility());
            TextView company = sales.getChildAt(0).findViewById(R.id.tv_company_name);
            assertEquals("Changed Traders", company.getText().toString());
        } finally {
            server.stop();
        }
    }
}
