/*
 * Places a WidgetButton on a simulated home screen and taps its image button, checking that the
 * dialog activity starts in a new task. The shadow makes a provider's component-wide update reach
 * every placed widget, as a real host does.
 */
package com.dalrevio.screenlocker.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.RemoteViews;

import com.dalrevio.touchlocker.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetButtonTest.ShadowWidgetHost.class)
public class WidgetButtonTest {

    /** The home screen applies views updated by provider to each of its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ShadowWidgetHost extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Turns the update by component into one by id over all widgets placed for that
            // provider, so createWidget's view gets the provider's views and their click intent.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void tapOnThePlacedWidgetOpensTheDialog() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int widgetId = widgets.createWidget(WidgetButton.class, R.layout.widget_button);

        widgets.getViewFor(widgetId).findViewById(R.id.imageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WidgetActivityDialog.class.getName(), started.getComponent().getClassName());
        // The mask checks only the new-task flag and lets other flags be set.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
