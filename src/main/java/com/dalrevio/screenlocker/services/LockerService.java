/*
 * Shows a full-screen countdown overlay for a set number of seconds, then replaces it with a lock
 * view, all as overlay windows added through WindowManager, while running as a foreground service.
 * onCreate reads the settings and attaches the blank countdown view and a large number text. It
 * then schedules two things that both run on the main thread: a delayed runnable that swaps the
 * countdown view for the lock view after lockDelayMillis, and a once-a-second timer that steps the
 * number down through updateCountdown. onDestroy cancels both and removes whichever views are
 * still attached.
 */
package com.dalrevio.screenlocker.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.dalrevio.screenlocker.other.AppSettings;
import com.dalrevio.screenlocker.overlay.WindowTypes;
import com.dalrevio.screenlocker.views.BlankLockView;
import com.dalrevio.screenlocker.views.TouchLockView;
import com.dalrevio.touchlocker.R;

import java.util.Timer;
import java.util.TimerTask;

public class LockerService extends Service {

    //all variables required for service functionalities
    private boolean vibrateEnabled, toastEnabled;
    /**
     * lockDelayMillis sets when the lock view goes up; remainingSeconds is the number on screen
     * and is only changed from runnables posted to the main-thread handler.
     */
    private int lockDelayMillis, remainingSeconds;
    private TouchLockView lockView;
    private BlankLockView countdownView;
    private Vibrator vibrator;
    private WindowManager windowManager;
    private TextView countdownText;
    private Handler handler;
    /**
     * The timer thread never touches views itself; it only posts to handler, so every view change
     * happens on the main thread.
     */
    private Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only used through startService.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        //display toast and vibration messages each time the service starts and stops
        vibrateEnabled = AppSettings.isVibrate(getBaseContext());
        toastEnabled =AppSettings.isPopupEnabled(getBaseContext());
        vibrator = (Vibrator)getBaseContext().getSystemService(Context.VIBRATOR_SERVICE);

        //get countdown interval in seconds, then converts them to milliseconds for use
        lockDelayMillis = AppSettings.getCountdown(getBaseContext()) * 1000;
        // For example, a setting of 5 gives lockDelayMillis 5000 and an initial remainingSeconds
        // of 5.
        remainingSeconds = (lockDelayMillis / 1000);

        windowManager = (WindowManager) this.getSystemService(Service.WINDOW_SERVICE);

        lockView = new TouchLockView(this, windowManager);
        countdownView = new BlankLockView(this);

        //create layout parameters for the overlay views
        //set keep screen on flag
        final WindowManager.LayoutParams keepScreenOnParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowTypes.getSystemAlertType(),
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        //not keeping screen on flag.
        final WindowManager.LayoutParams passiveParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowTypes.getSystemAlertType(),
                0,
                PixelFormat.TRANSLUCENT);

        //layout parameters for the countdown view
        WindowManager.LayoutParams countdownParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                WindowTypes.getPhoneWindowType(), WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                , PixelFormat.TRANSLUCENT);

        //set layout title
        keepScreenOnParams.setTitle("Screen Locker");
        passiveParams.setTitle("Screen Locker");
        countdownParams.setTitle("Screen Countdown");

        //dsiplay the blank view each time the service starts
        windowManager.addView(countdownView, countdownParams);

        // Created on the main thread in onCreate, so this runnable runs on the main thread as
        // well. onDestroy cancels it if the service stops before the delay.
        handler = new Handler();
        // With the example setting this fires 5000 ms after onCreate, at the moment the count
        // reaches 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // onDestroy removes and nulls countdownView and cancels this runnable. Both run on
                // the main thread, so this check prevents removing the same view twice.
                if (countdownView != null) {
                    windowManager.removeView(countdownView);
                    countdownView = null;
                }

                // The keep-screen-on setting is read when the swap happens, not in onCreate, so
                // the choice of layout params follows the value stored at that moment.
                if(AppSettings.isKeepScreenOn(getBaseContext())){
                    windowManager.addView(lockView, keepScreenOnParams);
                } else {
                    windowManager.addView(lockView, passiveParams);
                }
            }
        }, lockDelayMillis);

        //pre-create and display textview each time the service starts
        countdownText = new TextView(this);
        // The full number is shown right away, before the first tick lowers it.
        countdownText.setText(remainingSeconds + "");
        countdownText.setTextColor(Color.WHITE);
        countdownText.setTextSize(100);

        //declare countdownparams with more flags
        WindowManager.LayoutParams countdownTextParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowTypes.getSystemAlertType(),
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                        PixelFormat.TRANSLUCENT);
        // The number sits horizontally centred; the WRAP_CONTENT size keeps this window to the
        // text's size.
        countdownTextParams.gravity = Gravity.CENTER_HORIZONTAL;

        //display the text (countdown number) on top of countdownview
        windowManager.addView(countdownText, countdownTextParams);

        //create a timer that subtract countdown value each second
        timer = new Timer();
        // The first tick comes after 1000 ms and then one comes every 1000 ms. With 5 seconds,
        // ticks at 1 to 5 s show 4, 3, 2, 1, 0, and the tick at 6 s finds 0 and removes the text.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {

                // TimerTask.run executes on the Timer's own background thread, so the UI work is
                // handed to the main-thread handler.
                handler.post(new Runnable(){
                            @Override
                            public void run(){
                                if (remainingSeconds == 0) {

                                    countdownText.setText("");
                                    windowManager.removeView(countdownText);

                                    if (toastEnabled) {
                                        Toast.makeText(getBaseContext(), R.string.toast_start, Toast.LENGTH_LONG).show();
                                    }

                                    if (vibrateEnabled) {
                                        vibrator.vibrate(300);
                                    }
                                    // Stops further ticks once the text has been removed, so the
                                    // zero branch does not run again.
                                    timer.cancel();
                                } else{
                                    updateCountdown(remainingSeconds-1);
                                }
                            }
                        });

            }
        }, 1000, 1000);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The channel id here must match the one created below for the notification to be shown on
        // API 26 and later.
        Notification notification = new NotificationCompat.Builder(this, "touchlocker_channel").setContentTitle(getResources().getString(R.string.notification_title)).setContentText(getResources().getString(R.string.notification_content_running)).setSmallIcon(R.drawable.ic_lock).build();

        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O; on older versions the builder's channel
        // id is ignored.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("touchlocker_channel", "Touch Locker", NotificationManager.IMPORTANCE_LOW);
            nm.createNotificationChannel(channel);
        }

        // Id 5 keeps this running notification apart from the one posted by the widget dialog with
        // id 4.
        startForeground(5, notification);
        // If the system kills the service, it is not restarted automatically.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The timer and the pending swap are stopped first, so neither can add or change a view
        // after the removals below.
        timer.cancel();
        handler.removeCallbacksAndMessages(null);
        // The text has a parent only while it is attached; the zero tick may already have removed
        // it.
        if (countdownText.getParent() != null) {
            windowManager.removeView(countdownText);
        }

        // The lock view is attached only once the delay has elapsed.
        if (lockView != null && lockView.getParent() != null) {
            windowManager.removeView(lockView);
            lockView = null;
        }

        // Non-null only if the delay has not yet elapsed, because the swap runnable nulls it after
        // removing it.
        if (countdownView != null) {
            windowManager.removeView(countdownView);
            countdownView = null;
        }

        if (toastEnabled){
          Toast.makeText(getBaseContext(), R.string.toast_stop, Toast.LENGTH_LONG).show();
        }

        if (vibrateEnabled) {
            vibrator.vibrate(300);
        }
        super.onDestroy();
    }

    public void stopLocker(){
        stopSelf();
    }

    /**
     * This updates both the stored count and the displayed text; the tick calls it with
     * remainingSeconds - 1.
     */
    public void updateCountdown(int remainingTime){
        remainingSeconds = remainingTime;
        countdownText.setText(remainingTime+"");
    }
}
