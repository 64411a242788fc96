/*
 * Dialog-style activity opened from the home-screen widget that lets the user start the locker
 * service, post a notification that starts it later, or open the main activity. For non-pro users
 * an interstitial ad is loaded in onCreate. Each action first records its kind in pendingAction;
 * it shows the ad if one is loaded and performs the action in onAdClosed, and otherwise performs
 * it at once. The explanation dialog can be turned off with a stored "dialog_explanation"
 * preference.
 */
package com.dalrevio.screenlocker.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dalrevio.screenlocker.MainActivity;
import com.dalrevio.screenlocker.other.AppSettings;
import com.dalrevio.screenlocker.services.LockerService;
import com.dalrevio.touchlocker.R;

/*
 * popup when button widget is pressed
 */

public class WidgetActivityDialog extends AppCompatActivity {

    private InterstitialAd interstitialAd;
    /**
     * Holds either "startservice" or "notification"; onAdClosed reads it to decide what to do once
     * the ad is dismissed.
     */
    private String pendingAction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_button_main);
        pendingAction = "startservice";
        // The ad object is created even for pro users, but no unit id is set and nothing is
        // loaded, so isLoaded stays false and actions run directly.
        interstitialAd = new InterstitialAd(this);

        // Only show ads if not using pro version
        if(!AppSettings.isPro(this)) {
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstial_ad_unit_id));

            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    // A new ad is requested right away so a later action can show one too.
                    loadAdRequest();

                    // Both branches end by finishing the activity, so the dialog closes after the
                    // ad.
                    if (pendingAction.equals("startservice")) {
                        launchLockerService();
                    } else if (pendingAction.equals("notification")) {
                        showLockNotification();
                    }
                }
            });

            loadAdRequest();

        }
    }

    private void loadAdRequest(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("0852CD26C763B6A83D3413B6581A33E7")
                .addTestDevice("DB33BD84A73437B79EDAAC75563EDB0A")
                .addTestDevice("F0473859752CAE51DE6A69944CA1081D")
                .addTestDevice("02DBD37FC4229096257CCC4340882481")
                .addTestDevice("23435186F0AFFCDD6824F34C4AE92C25")
                .addTestDevice("7EB4B0DCC92B530CC497FBC50D76CCC5")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    private void startLocking(){
        pendingAction = "startservice";
        // If no ad is ready, the service starts with no delay.
        if(interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            launchLockerService();
        }
    }

    private void launchLockerService(){
        // The dialog activity closes, then LockerService is started, which puts its overlay
        // windows on screen.
        finish();
        startService(new Intent(this, LockerService.class));
    }

    public void startScreenLock(View view) {
        // Check if the settings want to show explanatory dialog, default to true
        if(PreferenceManager
                .getDefaultSharedPreferences(getBaseContext())
                .getBoolean("dialog_explanation", true)) {

            new MaterialDialog.Builder(this)
                    .content(R.string.dialog_explanation)
                    .cancelable(true)
                    .positiveText(R.string.dialog_got_it)
                    .negativeText(R.string.dialog_cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // If '[ ] Don't show again' is checked then disable preference
                            if (dialog.isPromptCheckBoxChecked()) {
                                SharedPreferences.Editor editor = PreferenceManager
                                        .getDefaultSharedPreferences(getBaseContext())
                                        .edit();

                                // Stored as false, this makes later calls skip straight to
                                // startLocking.
                                editor.putBoolean("dialog_explanation", false);

                                editor.apply();
                            }

                            startLocking();

                            dialog.cancel();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancelling does nothing else, so the dialog activity stays open.
                            dialog.cancel();
                        }
                    })
                    .checkBoxPromptRes(R.string.dont_show_again, false, null)
                    .show();

        } else {
            startLocking();
        }

    }

    //opens the main activity
    public void settings(View view) {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    public void showNotification(View view) {
        pendingAction = "notification";
        if(interstitialAd.isLoaded() && interstitialAd != null) {
            interstitialAd.show();
        } else {
            showLockNotification();
        }
    }

    private void showLockNotification(){
        // Tapping the notification starts LockerService through this PendingIntent rather than
        // opening an activity.
        PendingIntent pendingIntent = PendingIntent.getService(this, 0, new Intent(this, LockerService.class), 0);

        Notification notification = new Notification.Builder(this)
                .setContentTitle(getResources().getString(R.string.notification_title))
                .setContentText(getResources().getString(R.string.notification_content))
                .setSmallIcon(R.drawable.ic_lock)
                .setContentIntent(pendingIntent)
                .build();

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // With the fixed id 4, posting again replaces the earlier notification instead of adding a
        // second one.
        notificationManager.notify(4, notification);
        finish();
    }
}
