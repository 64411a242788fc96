/*
 * Runs LockerService under Robolectric with settings stored first and checks the overlay views it
 * adds to the window manager: cover and countdown number, then the touch lock, all removed on
 * double tap or destroy. Countdown ticks arrive in real time, so tests poll with idleUntil; the
 * delay before the lock runs by advancing the looper clock.
 */
package com.dalrevio.screenlocker.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrevio.screenlocker.other.AppSettings;
import com.dalrevio.screenlocker.views.BlankLockView;
import com.dalrevio.screenlocker.views.TouchLockView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private ServiceController<LockerService> controller;

    /**
     * feedback sets popup and vibrate together; create then startCommand with flags 0 and start id
     * 1 runs the service as the system would.
     */
    private LockerService start(String countdown, boolean keepScreenOn, boolean feedback) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("countdown", countdown)
                .putBoolean("keep_screen_on", keepScreenOn).putBoolean("popup", feedback)
                .putBoolean("vibrate", feedback).commit();
        controller = Robolectric.buildService(LockerService.class).create().startCommand(0, 1);
        return controller.get();
    }

    private List<View> windowViews() {
        // The shadow window manager lists the views added and not yet removed, which are the
        // service's overlays.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    /**
     * Returns the first window view of that type, or null when none is showing; TextView finds the
     * countdown number.
     */
    private <T extends View> T windowView(Class<T> type) {
        for (View view : windowViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /** The countdown ticks come from a real-time Timer thread, posted to the main looper. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for up to 10 s of wall time, running whatever the timer posted each
        // round; the final assert fails the test on timeout.
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static int flags(View view) {
        return ((WindowManager.LayoutParams) view.getLayoutParams()).flags;
    }

    @Test
    public void locksAfterTheCountdown() throws InterruptedException {
        LockerService service = start("2", true, true);

        assertEquals(5, shadowOf(service).getLastForegroundNotificationId());
        assertNotNull(windowView(BlankLockView.class));
        final TextView number = windowView(TextView.class);
        assertEquals("2", number.getText().toString());
        // Waits in real time for the timer's first tick, from 2 to 1.
        idleUntil(() -> "1".contentEquals(number.getText()));

        // Advancing the looper clock 2 s, the countdown length, runs the delayed step that swaps
        // the cover for the lock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(windowView(BlankLockView.class));
        TouchLockView lock = windowView(TouchLockView.class);
        assertTrue((flags(lock) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

        // The number outlives the cover; only once it is gone are the start toast and the 300 ms
        // vibration checked.
        idleUntil(() -> windowView(TextView.class) == null);
        assertEquals(app.getString(com.dalrevio.touchlocker.R.string.toast_start), ShadowToast.getTextOfLatestToast());
        assertEquals(300, shadowOf(service.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void doubleTapUnlocks() throws InterruptedException {
        LockerService service = start("0", false, true);
        // With countdown 0 one idle of the looper is enough to add the lock.
        shadowOf(Looper.getMainLooper()).idle();
        TouchLockView lock = windowView(TouchLockView.class);
        assertEquals(0, flags(lock) & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        idleUntil(() -> windowView(TextView.class) == null);

        long time = SystemClock.uptimeMillis();
        // Down at t, up at t+50, then a second down at t+150: 100 ms after the up and inside the
        // double-tap timeout, so onDoubleTap fires on that second down, with no up needed.
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 50, 0));
        lock.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        assertFalse(shadowOf(service).isStoppedBySelf());
        lock.dispatchTouchEvent(MotionEvent.obtain(time + 150, time + 150, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertTrue(shadowOf(service).isStoppedBySelf());

        // Robolectric only records stopSelf, so the test runs onDestroy itself; that removes every
        // overlay and shows the stop toast.
        controller.destroy();
        assertTrue(windowViews().isEmpty());
        assertEquals(app.getString(com.dalrevio.touchlocker.R.string.toast_stop), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stoppingBeforeTheDelayLeavesNoLock() {
        start("5", false, true);
        controller.destroy();
        // Six seconds of looper time pass the 5 s delay, so a lock still scheduled after destroy
        // would be added here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(windowView(TouchLockView.class));
    }

    @Test
    public void quietSettingsShowNoToastAndDoNotVibrate() throws InterruptedException {
        LockerService service = start("0", false, false);
        shadowOf(Looper.getMainLooper()).idle();
        idleUntil(() -> windowView(TextView.class) == null);
        controller.destroy();

        // feedback false turned off both popup and vibrate, so neither the start nor the stop
        // toast shows and nothing vibrates.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(0, shadowOf(service.getSystemService(android.os.Vibrator.class)).getMilliseconds());
    }

    @Test
    public void settingsDefaults() {
        // Each test gets empty preferences, so these are the getters' own defaults.
        assertEquals(5, AppSettings.getCountdown(app));
        assertTrue(AppSettings.isVibrate(app));
        assertTrue(AppSettings.isPopupEnabled(app));
        assertFalse(AppSettings.isKeepScreenOn(app));
        assertFalse(AppSettings.isPro(app));
    }
}
