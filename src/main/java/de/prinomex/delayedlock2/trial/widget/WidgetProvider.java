/*
 * Draws the widgets from the per-widget preferences that WidgetConfig writes. onUpdate renders
 * each id with buildViews. buildViews picks the click action from the stored "action_<id>" value
 * and, for action 4 only, chooses the second icon and text set when the DelayedLock "enabled" flag
 * is false. onReceive handles a custom WIDGET_UPDATE broadcast carrying "toggleID" and "enabled".
 * It redraws only widgets whose action matches the toggle, choosing the first or second set from
 * "enabled", and passes all other broadcasts to AppWidgetProvider. In both paths the icon choice
 * is the same: a custom image file first, then a built-in index, and otherwise the app icon, but
 * only when no text is shown.
 */
package de.prinomex.delayedlock2.trial.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.RemoteViews;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.ScreenOff;

public class WidgetProvider extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Each id gets its own view tree, because the click intents and icons differ per widget.
        for (int widgetId : appWidgetIds)
            appWidgetManager.updateAppWidget(widgetId, buildViews(widgetId, context));
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(
                "de.prinomex.delayedlock.intent.action.WIDGET_UPDATE")) {
            // Ids are looked up from the manager because this custom broadcast carries none.
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            int[] ids = manager.getAppWidgetIds(new ComponentName(context,
                    WidgetProvider.class));
            // If no widget of this provider is placed, there is nothing to redraw.
            if (ids.length == 0)
                return;
            SharedPreferences prefs = context.getSharedPreferences("DelayedLockWidgets",
                    Context.MODE_MULTI_PROCESS);
            // Each widget gets its own RemoteViews, so no widget carries the actions and bitmaps of
            // the ones before it.
            RemoteViews views;
            boolean enabled;
            PendingIntent pi;
            for (int widgetID : ids) {
                // Only toggle-type widgets are redrawn. Actions 0 and 5 answer toggleID 1, and
                // action 4 answers toggleID 2. For example, action 5 with toggleID 1 matches,
                // while actions 2 and 3 never match.
                if (((prefs.getInt("action_" + widgetID, 0) == 0 || prefs.getInt("action_"
                        + widgetID, 0) == 5) && intent.getExtras().getInt("toggleID") == 1)
                        || (prefs.getInt("action_" + widgetID, 0) == 4 && intent.getExtras()
                        .getInt("toggleID") == 2)) {
                    views = new RemoteViews(context.getPackageName(), R.layout.widget);
                    // True selects the first icon and text set, and false selects the second set.
                    enabled = intent.getExtras().getBoolean("enabled");

                    if (enabled) { // first icon and text
                        boolean iconChanged = false;
                        // A custom image path is used first. If the file cannot be decoded, for
                        // example because it was deleted, the app icon is shown instead.
                        if (prefs.contains("icon1_" + widgetID)) {
                            Bitmap icon = BitmapFactory.decodeFile(prefs.getString(
                                    "icon1_" + widgetID, null));
                            if (icon == null) {
                                views.setImageViewResource(R.id.icon, R.drawable.icon);
                            } else {
                                views.setImageViewBitmap(R.id.icon, icon);
                            }
                            views.setViewVisibility(R.id.icon, View.VISIBLE);
                        } else if (prefs.contains("app_icon1_" + widgetID)) {
                            int i = prefs.getInt("app_icon1_" + widgetID, 0);
                            int res;
                            // Indices 0 to 3 map to the four built-in drawables in WidgetConfig's
                            // order, and any other value falls to lock.
                            switch (i) {
                                default:
                                case 0:
                                    res = R.drawable.lock;
                                    break;
                                case 1:
                                    res = R.drawable.unlock;
                                    break;
                                case 2:
                                    res = R.drawable.lock_black;
                                    break;
                                case 3:
                                    res = R.drawable.unlock_black;
                                    break;
                            }
                            views.setImageViewResource(R.id.icon, res);
                            views.setViewVisibility(R.id.icon, View.VISIBLE);
                        } else {
                            // With no icon configured, the icon is hidden and flagged so the text
                            // branch can put the app icon back if there is no text either.
                            views.setViewVisibility(R.id.icon, View.GONE);
                            iconChanged = true;
                        }
                        // A non-empty first text is shown in its color, which defaults to white.
                        if (prefs.getString("text_" + widgetID, "").length() > 0) {
                            views.setViewVisibility(R.id.widgetText, View.VISIBLE);
                            views.setTextColor(R.id.widgetText, prefs.getInt("color_"
                                    + widgetID, Color.WHITE));
                            views.setTextViewText(R.id.widgetText,
                                    prefs.getString("text_" + widgetID, "enabled"));
                        } else {
                            // INVISIBLE keeps the text's space in the layout. If the icon was also
                            // hidden, the app icon is shown so the widget is not blank.
                            views.setViewVisibility(R.id.widgetText, View.INVISIBLE);
                            if (iconChanged) {
                                views.setViewVisibility(R.id.icon, View.VISIBLE);
                                views.setImageViewResource(R.id.icon, R.drawable.icon);
                            }
                        }
                    } else { // second icon and text
                        boolean iconChanged = false;
                        if (prefs.contains("icon2_" + widgetID)) {
                            Bitmap icon = BitmapFactory.decodeFile(prefs.getString(
                                    "icon2_" + widgetID, null));
                            if (icon == null) {
                                views.setImageViewResource(R.id.icon, R.drawable.icon);
                            } else {
                                views.setImageViewBitmap(R.id.icon, icon);
                            }
                            views.setViewVisibility(R.id.icon, View.VISIBLE);
                        } else if (prefs.contains("app_icon2_" + widgetID)) {
                            int i = prefs.getInt("app_icon2_" + widgetID, 0);
                            int res;
                            switch (i) {
                                default:
                                case 0:
                                    res = R.drawable.lock;
                                    break;
                                case 1:
                                    res = R.drawable.unlock;
                                    break;
                                case 2:
                                    res = R.drawable.lock_black;
                                    break;
                                case 3:
                                    res = R.drawable.unlock_black;
                                    break;
                            }
                            views.setImageViewResource(R.id.icon, res);
                            views.setViewVisibility(R.id.icon, View.VISIBLE);
                        } else {
                            views.setViewVisibility(R.id.icon, View.GONE);
                            iconChanged = true;
                        }
                        if (prefs.getString("text2_" + widgetID, "").length() > 0) {
                            views.setViewVisibility(R.id.widgetText, View.VISIBLE);
                            views.setTextColor(R.id.widgetText, prefs.getInt("color2_"
                                    + widgetID, Color.WHITE));
                            views.setTextViewText(R.id.widgetText,
                                    prefs.getString("text2_" + widgetID, "disabled"));
                        } else {
                            // The second state clears the text instead of hiding the view, so the
                            // view keeps its earlier visibility.
                            views.setTextViewText(R.id.widgetText, "");
                            if (iconChanged) {
                                views.setViewVisibility(R.id.icon, View.VISIBLE);
                                views.setImageViewResource(R.id.icon, R.drawable.icon);
                            }
                        }
                    }
                    if (prefs.getInt("action_" + widgetID, 0) == 0) {
                        // The widget id serves as the request code, so each widget keeps a
                        // separate PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of any
                        // existing one.
                        pi = PendingIntent.getService(
                                context,
                                widgetID,
                                new Intent(context, LockerService.class).putExtra("action",
                                        (byte) 2).putExtra("event", "toggleWidget0"),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    } else if (prefs.getInt("action_" + widgetID, 0) == 5) {
                        pi = PendingIntent.getService(context, widgetID, new Intent(context,
                                        LockerService.class).putExtra("action", (byte) 2)
                                        .putExtra("event", "Widget-plugin"),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                    } else {
                        // Only actions 0, 4 and 5 get past the filter, so this branch serves
                        // action 4.
                        pi = PendingIntent
                                .getService(
                                        context,
                                        widgetID,
                                        new Intent(context, LockerService.class).putExtra(
                                                "action", (byte) 9).putExtra("event",
                                                "toggleWidget4"),
                                        PendingIntent.FLAG_UPDATE_CURRENT);
                    }
                    // Both the text and the icon start the same intent, whether or not the text is
                    // visible.
                    views.setOnClickPendingIntent(R.id.widgetText, pi);
                    views.setOnClickPendingIntent(R.id.icon, pi);
                    // Pushes the complete new views for this widget, replacing what it showed
                    // before.
                    manager.updateAppWidget(widgetID, views);
                }
            }
        } else {
            // Standard widget broadcasts go to the base class, which calls onUpdate and the other
            // callbacks.
            super.onReceive(context, intent);
        }
    }

    /**
     * Called from onUpdate and from WidgetConfig's save. It returns a fresh view tree for one
     * widget.
     */
    static RemoteViews buildViews(int widgetId, Context context) {
        boolean twoState = false;
        SharedPreferences prefs = context.getSharedPreferences("DelayedLockWidgets",
                Context.MODE_PRIVATE);
        PendingIntent pi;
        // Mapping: 2 opens ScreenOff; 3 sends service action 7 "lockNowWidget"; 4 sends action 9
        // "toggleWidget4"; 5 sends action 2 "Widget-plugin"; 0 or any other value sends action 2
        // "toggleWidget0".
        switch (prefs.getInt("action_" + widgetId, 0)) {
            case 2:
                pi = PendingIntent.getActivity(context, widgetId, new Intent(context,
                        ScreenOff.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 3:
                pi = PendingIntent
                        .getService(
                                context,
                                widgetId,
                                new Intent(context, LockerService.class).putExtra("action",
                                        (byte) 7).putExtra("event", "lockNowWidget"),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            case 4:
                pi = PendingIntent
                        .getService(
                                context,
                                widgetId,
                                new Intent(context, LockerService.class).putExtra("action",
                                        (byte) 9).putExtra("event", "toggleWidget4"),
                                PendingIntent.FLAG_UPDATE_CURRENT);
                // Action 4 starts in the second set when "enabled" is false, and a missing key
                // counts as enabled. Actions 0 and 5 always start in the first set until an update
                // broadcast redraws them.
                twoState = !context.getSharedPreferences("DelayedLock",
                        Context.MODE_PRIVATE).getBoolean("enabled", true);
                break;
            case 5:
                pi = PendingIntent.getService(context, widgetId, new Intent(context,
                                LockerService.class).putExtra("action", (byte) 2).putExtra(
                                "event", "Widget-plugin"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
                break;
            default:
                pi = PendingIntent.getService(
                        context,
                        widgetId,
                        new Intent(context, LockerService.class).putExtra("action",
                                (byte) 2).putExtra("event", "toggleWidget0"),
                        PendingIntent.FLAG_UPDATE_CURRENT);
        }
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget);
        // The icon always gets the click intent, while the text gets it only in the branches that
        // show text.
        views.setOnClickPendingIntent(R.id.icon, pi);
        boolean iconChanged = false;
        // The key is built from the chosen set. For example, set 1 of widget 7 uses "icon1_7",
        // with a fallback to "app_icon1_7".
        if (prefs.contains("icon" + (twoState ? 2 : 1) + "_" + widgetId)) {
            Bitmap icon = BitmapFactory.decodeFile(prefs.getString(
                    "icon" + (twoState ? 2 : 1) + "_" + widgetId, null));
            if (icon == null) {
                views.setImageViewResource(R.id.icon, R.drawable.icon);
            } else {
                views.setImageViewBitmap(R.id.icon, icon);
            }
        } else if (prefs.contains("app_icon" + (twoState ? 2 : 1) + "_" + widgetId)) {
            int i = prefs.getInt("app_icon" + (twoState ? 2 : 1) + "_" + widgetId, 0);
            int res;
            switch (i) {
                default:
                case 0:
                    res = R.drawable.lock;
                    break;
                case 1:
                    res = R.drawable.unlock;
                    break;
                case 2:
                    res = R.drawable.lock_black;
                    break;
                case 3:
                    res = R.drawable.unlock_black;
                    break;
            }
            views.setImageViewResource(R.id.icon, res);
        } else {
            views.setViewVisibility(R.id.icon, View.GONE);
            iconChanged = true;
        }
        // The text shown follows the same set as the icon: "text_" for the first state and
        // "text2_" for the second, each with its own color.
        if (!twoState && prefs.getString("text_" + widgetId, "").length() > 0) {
            views.setViewVisibility(R.id.widgetText, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.widgetText, pi);
            views.setTextColor(R.id.widgetText,
                    prefs.getInt("color_" + widgetId, Color.WHITE));
            views.setTextViewText(R.id.widgetText,
                    prefs.getString("text_" + widgetId, "Delayed Lock"));
        } else if (twoState && prefs.getString("text2_" + widgetId, "").length() > 0) {
            views.setViewVisibility(R.id.widgetText, View.VISIBLE);
            views.setOnClickPendingIntent(R.id.widgetText, pi);
            views.setTextColor(R.id.widgetText, prefs.getInt("color2_" + widgetId,
                    Color.WHITE));
            views.setTextViewText(R.id.widgetText,
                    prefs.getString("text2_" + widgetId, "Delayed Lock"));
        } else {
            // With no text for the chosen set, the text is cleared. The app icon replaces a hidden
            // icon so the widget stays visible and clickable.
            views.setTextViewText(R.id.widgetText, "");
            if (iconChanged) {
                views.setViewVisibility(R.id.icon, View.VISIBLE);
                views.setImageViewResource(R.id.icon, R.drawable.icon);
            }
        }
        return views;
    }
}
