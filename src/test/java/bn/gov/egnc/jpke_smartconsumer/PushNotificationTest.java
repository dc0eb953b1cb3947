/*
 * Tests for the push message service. Each message goes to a freshly created service through
 * onMessageReceived, and the test then reads every notification posted to the system notification
 * manager. The intent saved in a notification's PendingIntent is what a tap would start. Known
 * destinations open the expandable or simple list screen with the list name and a notification
 * flag as extras, and anything else opens the main screen. From a list opened this way, Up starts
 * the main screen and finishes.
 */
package bn.gov.egnc.jpke_smartconsumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import bn.gov.egnc.jpke_smartconsumer.activities.ExpandableListActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.MainActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;
import bn.gov.egnc.jpke_smartconsumer.service.InstanceIdService;
import bn.gov.egnc.jpke_smartconsumer.service.MessagingService;

import com.google.firebase.messaging.RemoteMessage;

import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

/** Job 11: a push message posts a notification whose tap opens the list it names. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {
    /**
     * JUnit runs this rule around every test, and the list screens built from tapped intents load
     * from it.
     */
    @Rule
    public final TestServer api = new TestServer();

    /** Hands a message to the service as its host would, and returns the one notification shown. */
    private static Notification receive(String destination) {
        // Title and body are fixed. A null destination sends an empty data map, which tests the
        // case of a missing key.
        List<Notification> shown = receive(new RemoteMessage.Notification("Prices updated", "See what changed"),
                destination == null ? Map.of() : Map.of("destination", destination));
        // This holds across repeated calls in one test, so each new message leaves one active
        // notification rather than adding another.
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    private static List<Notification> receive(RemoteMessage.Notification notification, Map<String, String> data) {
        // A new service is built and created for each message, as the host would deliver it.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage(notification, data));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getAllNotifications();
    }

    private static Intent tap(Notification notification) {
        // The PendingIntent is not sent. Its shadow returns the intent it was made from.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void eachDestinationOpensItsListAndUpLeadsHome() {
        String[] destinations = {"carprices", "pricecontrol", "pricecompare"};
        String[] lists = {"Car Prices", "Price Controlled Items", "Price Comparison"};
        for (int i = 0; i < destinations.length; i++) {
            Notification notification = receive(destinations[i]);
            assertEquals("Prices updated", shadowOf(notification).getContentTitle().toString());
            assertEquals("See what changed", shadowOf(notification).getContentText().toString());
            Intent intent = tap(notification);
            assertEquals(ExpandableListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(lists[i], intent.getStringExtra("exp_list"));
            assertTrue(intent.getBooleanExtra("notification", false));
        }
        // The list is built from the tapped intent, so it carries the extras checked above,
        // including the notification flag.
        ExpandableListActivity list = Robolectric.buildActivity(ExpandableListActivity.class, tap(receive("carprices"))).setup().get();
        upLeadsHome(list);

        Intent sales = tap(receive("salesdiscounts"));
        assertEquals(RecyclerViewActivity.class.getName(), sales.getComponent().getClassName());
        assertEquals("Sales & Discounts", sales.getStringExtra("simple_list"));
        upLeadsHome(Robolectric.buildActivity(RecyclerViewActivity.class, sales).setup().get());
    }

    private static void upLeadsHome(Activity list) {
        // Up arrives as the home menu item. The list must start the main activity and finish
        // itself.
        list.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        assertTrue(list.isFinishing());
    }

    @Test
    public void aMessageWithoutNotificationShowsNothing() {
        // A data-only message with a null notification part posts nothing.
        assertEquals(List.of(), receive(null, Map.of("destination", "carprices")));
    }

    @Test
    public void unknownOrMissingDestinationOpensMainAndInstanceIdServiceIsDeclared() throws Exception {
        assertEquals(MainActivity.class.getName(), tap(receive("somewhere")).getComponent().getClassName());
        assertEquals(MainActivity.class.getName(), tap(receive(null)).getComponent().getClassName());
        Context app = RuntimeEnvironment.getApplication();
        // getServiceInfo throws if the service is not declared in the manifest, so these two calls
        // act as assertions.
        app.getPackageManager().getServiceInfo(new ComponentName(app, InstanceIdService.class), 0);
        app.getPackageManager().getServiceInfo(new ComponentName(app, MessagingService.class), 0);
    }
}
