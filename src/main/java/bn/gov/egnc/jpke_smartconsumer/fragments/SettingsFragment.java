/*
 * Shows the notification preferences from the preferences XML and keeps Firebase Cloud Messaging
 * topic subscriptions in step with them. The fragment listens to its SharedPreferences only
 * between onResume and onPause. Each change to one of five known keys subscribes to or
 * unsubscribes from the matching topic. Changes made while the screen is not resumed update no
 * subscription.
 */
package bn.gov.egnc.jpke_smartconsumer.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceFragmentCompat;

import bn.gov.egnc.jpke_smartconsumer.R;

import com.google.firebase.messaging.FirebaseMessaging;

public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The superclass builds the preference list view first; this then paints it with the app's
        // background color.
        view.setBackgroundColor(getResources().getColor(R.color.background));
        return view;
    }

    @Override public void onPause() {
        super.onPause();
        // Paired with the registration in onResume so the listener is attached only while the
        // screen is in the foreground.
        getPreferenceManager().getSharedPreferences()
            .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences()
            .registerOnSharedPreferenceChangeListener(this);
    }

    @Override public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Read before the key is checked, so any preference that changes while this listener is
        // registered must be a boolean, or getBoolean throws ClassCastException; the default of
        // true applies only when the key has been removed.
        boolean value = sharedPreferences.getBoolean(key, true);
        String topic;

        // Key names differ from topic names except for general: car_prices maps to carprices,
        // sales_discounts to salesdiscounts, price_control to pricecontrol and price_comparison to
        // pricecompare. Any other key is ignored.
        if (key.equals("general")) {
            if (value) {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic("general");
            }
            else {
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic("general");
            }
        }
        else if (key.equals("car_prices")) {
            topic = "carprices";
            if (value) {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic);
            }
            else {
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(topic);
            }
        }
        else if (key.equals("sales_discounts")) {
            topic = "salesdiscounts";
            if (value) {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic);
            }
            else {
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(topic);
            }
        }
        else if (key.equals("price_control")) {
            topic = "pricecontrol";
            if (value) {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic);
            }
            else {
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(topic);
            }
        }
        else if (key.equals("price_comparison")) {
            topic = "pricecompare";
            if (value) {
                FirebaseMessaging.getInstance()
                    .subscribeToTopic(topic);
            }
            else {
                FirebaseMessaging.getInstance()
                    .unsubscribeFromTopic(topic);
            }
        }
    }

    @Override public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The keys checked in onSharedPreferenceChanged must match the keys declared in this XML
        // resource.
        addPreferencesFromResource(R.xml.preferences);
    }
}
