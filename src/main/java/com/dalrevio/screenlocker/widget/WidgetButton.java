/*
 * Home-screen widget whose button sends a "myOnClick" broadcast back to this same provider.
 * onReceive reacts to that action by opening WidgetActivityDialog. onUpdate attaches the click
 * PendingIntent to the button and applies it to every instance through the provider's component
 * name.
 */
package com.dalrevio.screenlocker.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.dalrevio.touchlocker.R;

/**
 * Widget Button
 */
public class WidgetButton extends AppWidgetProvider {
    private ComponentName widgetComponent;
    @Override
    public void onReceive(final Context context, Intent intent) {
        System.out.println("onreceive " + intent.getAction());
        // The superclass call keeps the standard widget broadcasts, such as updates, routed to
        // onUpdate.
        super.onReceive(context, intent);

        if ("myOnClick".equals(intent.getAction())){
            Intent i = new Intent(context,WidgetActivityDialog.class);
            // Starting an activity from a receiver's Context, which is not an Activity, needs
            // FLAG_ACTIVITY_NEW_TASK.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);

        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_button);

        widgetComponent = new ComponentName(context, WidgetButton.class);
        views.setOnClickPendingIntent(R.id.imageButton, createClickIntent(context, "myOnClick"));
        // Updating by component name applies the same views to every placed instance, regardless
        // of appWidgetIds.
        appWidgetManager.updateAppWidget(widgetComponent, views);
    }

    protected PendingIntent createClickIntent(Context context, String clickType){
        // The explicit intent names this provider class, so the click broadcast arrives back in
        // onReceive with clickType as its action.
        Intent intent = new Intent(context, getClass());
        intent.setAction(clickType);
        return PendingIntent.getBroadcast(context, 0, intent, 0);

    }
}
