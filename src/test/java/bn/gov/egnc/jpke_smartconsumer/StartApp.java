/*
 * Runs the home screen end to end in one test. It starts the server, builds MainActivity, waits
 * until both pagers have adapters and the first banner's image has loaded, then lays the window
 * out at the configured 360x640dp xhdpi size. It prints the title, the page counts and the visible
 * texts, and draws the decor view into a PNG file. The server is stopped in finally, so a failed
 * wait does not leave the port bound for the next test.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import apiserver.ApiServer;

import bn.gov.egnc.jpke_smartconsumer.activities.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): launches MainActivity through MyApplication against the replacement
 * server, prints the home screen's visible texts and writes target/screenshots/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer server = TestServer.start();
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            ViewPager banners = activity.findViewById(R.id.view_pager);
            ViewPager sales = activity.findViewById(R.id.view_pager_sales);
            // Adapters are set only when the server answers, so this wait must come before the
            // banner child lookup below; until then, getChildAt(0) would return null.
            TestServer.await(() -> banners.getAdapter() != null && sales.getAdapter() != null);
            // the first banner's image has come from the server once its wheel is gone
            TestServer.await(() -> banners.getChildAt(0).findViewById(R.id.progress_wheel).getVisibility() == View.GONE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the image's fade-in
            View root = activity.getWindow().getDecorView();
            // Measuring at the window's own size with EXACTLY and then laying out gives every view
            // its final position after the data arrived, so the visibility checks in printTexts
            // and the drawing below see the loaded content.
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());

            System.out.println("Title: " + activity.getSupportActionBar().getTitle());
            System.out.println("Banners: " + banners.getAdapter().getCount() + " pages");
            System.out.println("Upcoming sales: " + sales.getAdapter().getCount() + " pages");
            printTexts(root);

            // With GraphicsMode NATIVE, Robolectric renders real pixels, so drawing the decor view
            // into this ARGB_8888 bitmap captures the screen as laid out above.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screenshots/home.png");
            // The path is relative to the working directory; the result of mkdirs is ignored, so a
            // folder that cannot be made surfaces as the FileOutputStream exception.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + file.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // Returning here prunes whole subtrees that are hidden or lie outside the window, such as
        // pager pages not on screen, so only what a user would see is printed, depth first in
        // child order.
        if (view.getVisibility() != View.VISIBLE || !view.getGlobalVisibleRect(new Rect())) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
