/*
 * Helpers that open screens the way the app reaches them in Robolectric tests. follow finds the
 * start request the given screen left behind, checks it names the expected class and builds that
 * screen from the same intent. expandableList builds ExpandableListActivity with the list kind as
 * its extra, then waits through TestServer.await until the list has an adapter, which happens only
 * once the server's answer has arrived.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import bn.gov.egnc.jpke_smartconsumer.activities.ExpandableListActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Opens the app's screens as a user reaches them. */
final class Screens {
    private Screens() {
    }

    /** Starts the screen that the given one asked for last, which must be of the given class. */
    static <T extends Activity> T follow(Activity from, Class<T> screen) {
        // Idling first runs work already posted to the main looper, so a start requested from a
        // posted callback is recorded before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // If nothing was started, intent is null and this line throws a NullPointerException
        // before any assertion is made.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The expandable list of the given kind ("Car Prices", ...) as its menu entry opens it, loaded. */
    static ExpandableListActivity expandableList(String kind) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpandableListActivity.class)
                .putExtra(RuntimeEnvironment.getApplication().getString(R.string.intent_exp_list), kind);
        ExpandableListActivity activity = Robolectric.buildActivity(ExpandableListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        TestServer.await(() -> list.getAdapter() != null);
        return activity;
    }
}
