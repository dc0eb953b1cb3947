/*
 * Turns each incoming Firebase message that has a notification payload into a system notification.
 * onMessageReceived passes the title, body and "destination" data value to showNotification. That
 * method maps the value to a screen label and a target activity, wraps the intent in a
 * PendingIntent and posts the notification. Both builder methods put the label under an extra
 * whose key comes from a string resource, plus a "notification" extra set to true.
 */
package bn.gov.egnc.jpke_smartconsumer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import androidx.core.app.NotificationCompat;

import bn.gov.egnc.jpke_smartconsumer.R;
import bn.gov.egnc.jpke_smartconsumer.activities.ExpandableListActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.MainActivity;
import bn.gov.egnc.jpke_smartconsumer.activities.RecyclerViewActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MessagingService extends FirebaseMessagingService {

    /**
     * Targets ExpandableListActivity and stores the given label under the extra key from
     * R.string.intent_exp_list.
     */
    private Intent buildExpandableListIntent(String intentExpList) {
        Intent intent = new Intent(this, ExpandableListActivity.class);
        intent.putExtra(getString(R.string.intent_exp_list), intentExpList);
        intent.putExtra("notification", true);
        return intent;
    }

    private Intent buildRecyclerViewIntent(String intentSimpleList) {
        Intent intent = new Intent(this, RecyclerViewActivity.class);
        intent.putExtra(getString(R.string.intent_simple_list), intentSimpleList);
        intent.putExtra("notification", true);
        return intent;
    }

    private void showNotification(String title, String body, String destination) {

        // Local codes for the four known destinations. Their only job is to link the first switch
        // to the second.
        final int VAL_CAR_PRICES = 0, VAL_SALES_DISCOUNTS = 1, VAL_PRICE_CONTROL = 2, VAL_PRICE_COMPARE = 3;

        String selectValue = "";
        // -1: unknown destination, the notification opens MainActivity
        int selected = -1;

        // A message without "destination" data is treated as an unknown value. Unknown values
        // leave selected at -1 and selectValue empty.
        switch (destination == null ? "" : destination){
            case "carprices":
                selectValue = getString(R.string.car_prices);
                selected = VAL_CAR_PRICES;
                break;
            case "salesdiscounts":
                selectValue = getString(R.string.sales_discounts);
                selected = VAL_SALES_DISCOUNTS;
                break;
            case "pricecontrol":
                selectValue = getString(R.string.price_controlled_items);
                selected = VAL_PRICE_CONTROL;
                break;
            case "pricecompare":
                selectValue = getString(R.string.price_comparison);
                selected = VAL_PRICE_COMPARE;
                break;
        }

        Intent intent = new Intent(this, MainActivity.class);

        // Car prices, price control and price comparison share ExpandableListActivity and differ
        // only by the label. Sales discounts opens RecyclerViewActivity. For example,
        // "pricecompare" gives code 3 and an ExpandableListActivity intent carrying the
        // price-comparison label.
        switch (selected) {
            case VAL_CAR_PRICES:
            case VAL_PRICE_CONTROL:
            case VAL_PRICE_COMPARE:
                intent = buildExpandableListIntent(selectValue);
                break;
            case VAL_SALES_DISCOUNTS:
                intent = buildRecyclerViewIntent(selectValue);
                break;
        }

        // If the target activity is already in the task, the activities above it are closed so it
        // ends up on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Request code 0 and FLAG_ONE_SHOT mean the PendingIntent works for a single tap.
        // FLAG_UPDATE_CURRENT gives it this message's destination while an earlier one is pending.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Auto-cancel removes the notification once tapped, and the sound is the device's default
        // notification tone.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_stat_smartconsumer_notification)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Every notification uses id 0, so a new message replaces the one still shown instead of
        // adding another.
        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // A data-only message has no notification payload, so there is nothing to show.
        if (message.getNotification() == null) return;
        // A null title or body is passed on as it is. A missing destination is handled inside
        // showNotification.
        showNotification(message.getNotification().getTitle(),
                message.getNotification().getBody(),
                message.getData().get("destination"));
    }
}
