/*
 * Robolectric tests that drive the widget configuration screen, the widget provider and the
 * shortcut activity, then check three things: the settings saved in the "DelayedLockWidgets"
 * preferences, the widget views that ShadowAppWidgetManager renders, and the service or activity
 * started when an icon is clicked. The helpers create a widget bound to WidgetProvider and open
 * WidgetConfig for its id. They also read a widget's text and icon resource, and click the icon to
 * capture the service start that results. Each test first writes the "DelayedLock" and
 * "DelayedLockWidgets" keys it depends on, such as measureMethod, enabled and action_<id>.
 */
package de.prinomex.delayedlock2.trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import de.prinomex.delayedlock2.trial.widget.Shortcut;
import de.prinomex.delayedlock2.trial.widget.WidgetConfig;
import de.prinomex.delayedlock2.trial.widget.WidgetProvider;
import de.prinomex.lib.colorpicker.ColorPreviewButton;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY)
public class WidgetsTest {

    private Application app;
    private AppWidgetManager awm;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() throws Exception {
        // These calls run before every test and come first, so the AppWidgetManager shadow below
        // belongs to the app that Jobs hands out.
        Jobs.resetLockerService();
        app = Jobs.app();
        awm = AppWidgetManager.getInstance(app);
        widgets = shadowOf(awm);
    }

    /**
     * Binds a new widget of WidgetProvider with R.layout.widget and returns its id; the other
     * helpers look up that widget's rendered view by this id.
     */
    private int newWidget() {
        return widgets.createWidget(WidgetProvider.class, R.layout.widget);
    }

    /**
     * Builds WidgetConfig the way a launcher opens it, with ACTION_APPWIDGET_CONFIGURE and the
     * widget id extra; setup() moves it through create, start and resume so its views can be
     * clicked at once.
     */
    private ActivityController<WidgetConfig> config(int id) {
        return Robolectric.buildActivity(WidgetConfig.class, new Intent(
                AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup();
    }

    private TextView text(int id) {
        return (TextView) widgets.getViewFor(id).findViewById(R.id.widgetText);
    }

    /**
     * Returns the resource id the icon drawable was created from, so tests can compare it against
     * R.drawable constants instead of bitmaps.
     */
    private int iconRes(int id) {
        ImageView icon = (ImageView) widgets.getViewFor(id).findViewById(R.id.icon);
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    private Intent clickIcon(int id) {
        // Clearing first makes getNextStartedService return the start caused by this click rather
        // than an earlier one; idling the main looper lets work posted by the click run before the
        // check.
        Jobs.clearStarted();
        widgets.getViewFor(id).findViewById(R.id.icon).performClick();
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedService();
    }

    /**
     * Walks the tree depth-first and adds a parent before its children, so the list follows the
     * view tree's order, which pickColor relies on.
     */
    private static void collect(View v, Class<?> type, List<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, out);
            }
        }
    }

    /** Picks a colour in the picker dialog with its sliders (A, R, G, B) and OK. */
    private void pickColor(Activity a, int viewId, int... argb) {
        // Relies on the dialog's first four SeekBars in tree order being A, R, G and B, and on its
        // last Button being OK; argb must hold at least four values. For example, 255, 200, 10, 20
        // yields Color.argb(255, 200, 10, 20).
        a.findViewById(viewId).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        List<View> views = new ArrayList<>();
        collect(d.getWindow().getDecorView(), SeekBar.class, views);
        for (int i = 0; i < 4; i++) ((SeekBar) views.get(i)).setProgress(argb[i]);
        views.clear();
        collect(d.getWindow().getDecorView(), Button.class, views);
        views.get(views.size() - 1).performClick();
    }

    @Test
    public void configStoresChoicesUnderWidgetIdAndUpdatesWidget() {
        // With measureMethod 0 stored, the toggle option radiolayout0 is shown; the next test
        // shows it is GONE without this key.
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 0).commit();
        int id = newWidget();
        WidgetConfig a = config(id).get();
        // Choosing action 0 (toggle) shows the second-state settings, the text2, color2 and icon2
        // fields.
        a.findViewById(R.id.radiolayout0).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.togglesettings).getVisibility());
        ((EditText) a.findViewById(R.id.text1)).setText("Locked");
        ((EditText) a.findViewById(R.id.text2)).setText("Free");
        pickColor(a, R.id.color1, 255, 200, 10, 20);
        pickColor(a, R.id.color2, 128, 0, 0, 255);
        assertEquals(Color.argb(255, 200, 10, 20),
                ((ColorPreviewButton) a.findViewById(R.id.color1)).getColor());
        // This click is what makes the app_icon1_ value of 2 checked below.
        a.findViewById(R.id.imageView3).performClick();
        // The second state gets a picture from the chooser, cropped square.
        a.findViewById(R.id.icon2).performClick();
        ShadowActivity sa = shadowOf(a);
        Intent chooser = sa.getNextStartedActivityForResult().intent;
        assertEquals(de.prinomex.picturechooser.Main.class.getName(),
                chooser.getComponent().getClassName());
        assertTrue(chooser.getBooleanExtra("crop", false));
        // Hands the chooser's answer back as the activity result; its imgPath is saved as icon2_,
        // and app_icon2_ is left unset.
        sa.receiveResult(chooser, Activity.RESULT_OK, new Intent().putExtra("imgPath", "/x/p.png"));
        a.findViewById(R.id.save).performClick();

        // Each setting is stored under its name plus "_" plus the widget id, so several widgets
        // keep separate settings in one preferences file.
        SharedPreferences p = Jobs.prefs("DelayedLockWidgets");
        assertEquals(0, p.getInt("action_" + id, -1));
        assertEquals("Locked", p.getString("text_" + id, null));
        assertEquals("Free", p.getString("text2_" + id, null));
        assertEquals(Color.argb(255, 200, 10, 20), p.getInt("color_" + id, 0));
        assertEquals(Color.argb(128, 0, 0, 255), p.getInt("color2_" + id, 0));
        assertEquals(2, p.getInt("app_icon1_" + id, -1));
        assertEquals("/x/p.png", p.getString("icon2_" + id, null));
        assertFalse(p.contains("app_icon2_" + id));
        // The host needs RESULT_OK together with the widget id to keep the widget, and saving also
        // finishes the activity.
        assertEquals(Activity.RESULT_OK, sa.getResultCode());
        assertEquals(id, sa.getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(a.isFinishing());
        assertEquals("Locked", text(id).getText().toString());
        assertEquals(Color.argb(255, 200, 10, 20), text(id).getCurrentTextColor());
        assertEquals(R.drawable.lock_black, iconRes(id));
    }

    @Test
    public void configWithoutDelayMethodSavesPluginToggleAndBackingOutCancels() {
        int id = newWidget();
        WidgetConfig a = config(id).get();
        assertEquals(View.GONE, a.findViewById(R.id.radiolayout0).getVisibility());
        a.findViewById(R.id.save).performClick();
        // Saving with no choice stores action 5, whose click sends the event "Widget-plugin".
        assertEquals(5, Jobs.prefs("DelayedLockWidgets").getInt("action_" + id, -1));
        assertEquals("Widget-plugin", clickIcon(id).getStringExtra("event"));

        int other = newWidget();
        WidgetConfig b = config(other).get();
        // Action 3 has a single state, so the second-state settings are hidden.
        b.findViewById(R.id.radiolayout3).performClick(); // lock now: one state only
        assertEquals(View.GONE, b.findViewById(R.id.togglesettings).getVisibility());
        // Leaving without pressing save gives RESULT_CANCELED and stores no action_ key.
        b.finish();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(b).getResultCode());
        assertFalse(Jobs.prefs("DelayedLockWidgets").contains("action_" + other));
    }

    @Test
    public void updateDrawsEachWidgetWithTheClickActionOfItsKind() {
        int off = newWidget(), lock = newWidget(), toggle = newWidget(), enable = newWidget();
        // The actions under test map as follows: action 2 starts the ScreenOff activity, 3 starts
        // the service with action 7, 0 with action 2 and event "toggleWidget0", and 4 with action
        // 9.
        Jobs.prefs("DelayedLockWidgets").edit().putInt("action_" + off, 2)
                .putInt("action_" + lock, 3).putString("text_" + lock, "Lock")
                .putInt("color_" + lock, Color.RED).putInt("action_" + toggle, 0)
                .putInt("action_" + enable, 4).putInt("app_icon2_" + enable, 3).commit();
        Jobs.prefs("DelayedLock").edit().putBoolean("enabled", false).commit();
        // ACTION_APPWIDGET_UPDATE sent to onReceive redraws each widget listed in
        // EXTRA_APPWIDGET_IDS.
        new WidgetProvider().onReceive(app, new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS,
                        new int[]{off, lock, toggle, enable}));

        Jobs.clearStarted();
        // Action 2 starts an activity rather than a service, so clickIcon, which reads started
        // services, is not used here.
        widgets.getViewFor(off).findViewById(R.id.icon).performClick();
        assertEquals(ScreenOff.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7, clickIcon(lock).getByteExtra("action", (byte) 0));
        assertEquals("Lock", text(lock).getText().toString());
        assertEquals(Color.RED, text(lock).getCurrentTextColor());
        Intent s = clickIcon(toggle);
        assertEquals(2, s.getByteExtra("action", (byte) 0));
        assertEquals("toggleWidget0", s.getStringExtra("event"));
        // No icon and no text: the app icon keeps the widget visible.
        assertEquals(R.drawable.icon, iconRes(toggle));
        assertEquals(9, clickIcon(enable).getByteExtra("action", (byte) 0));
        // "enabled" false starts the enable toggle in its second state.
        assertEquals(R.drawable.unlock_black, iconRes(enable));
    }

    @Test
    public void widgetUpdateBroadcastRepaintsToggleWidgets() {
        int toggle = newWidget(), lock = newWidget(), plain = newWidget();
        Jobs.prefs("DelayedLockWidgets").edit().putInt("action_" + toggle, 0)
                .putString("text_" + toggle, "On").putString("text2_" + toggle, "Off")
                .putInt("color_" + toggle, Color.GREEN).putInt("color2_" + toggle, Color.RED)
                .putInt("app_icon1_" + toggle, 0).putInt("app_icon2_" + toggle, 1)
                .putInt("action_" + lock, 3).putString("text_" + lock, "Lock").commit();
        // onUpdate draws the toggle in its first state, with text_, color_ and app_icon1_ 0.
        new WidgetProvider().onUpdate(app, awm, new int[]{toggle, lock, plain});
        assertEquals("On", text(toggle).getText().toString());

        // Sent through the app, the broadcast reaches the provider only after the looper idles.
        // toggleID 1 with enabled false switches widgets of action 0 to their second state:
        // text2_, color2_, and app_icon2_ 1, which maps to R.drawable.unlock.
        app.sendBroadcast(new Intent("de.prinomex.delayedlock.intent.action.WIDGET_UPDATE")
                .putExtra("enabled", false).putExtra("toggleID", 1));
        ShadowLooper.idleMainLooper();
        assertEquals("Off", text(toggle).getText().toString());
        assertEquals(Color.RED, text(toggle).getCurrentTextColor());
        assertEquals(R.drawable.unlock, iconRes(toggle));
        // A lock widget (action 3) keeps its text when a toggle broadcast arrives.
        assertEquals("Lock", text(lock).getText().toString());
        // The state shown changes, but the toggle's click action does not.
        assertEquals("toggleWidget0", clickIcon(toggle).getStringExtra("event"));
        // a toggle with no text of its own does not take the other one's colour
        assertNotEquals(Color.RED, text(plain).getCurrentTextColor());

        // toggleID 2 concerns only the enable toggle (action 4).
        new WidgetProvider().onReceive(app, new Intent(
                "de.prinomex.delayedlock.intent.action.WIDGET_UPDATE")
                .putExtra("enabled", true).putExtra("toggleID", 2));
        assertEquals("Off", text(toggle).getText().toString());
        // Going back to the first state restores text_, color_ GREEN and app_icon1_ 0, which maps
        // to R.drawable.lock.
        new WidgetProvider().onReceive(app, new Intent(
                "de.prinomex.delayedlock.intent.action.WIDGET_UPDATE")
                .putExtra("enabled", true).putExtra("toggleID", 1));
        assertEquals("On", text(toggle).getText().toString());
        assertEquals(Color.GREEN, text(toggle).getCurrentTextColor());
        assertEquals(R.drawable.lock, iconRes(toggle));
    }

    /**
     * Returns null when the option is hidden. Otherwise it checks that the result names the
     * shortcut by the option's tag and uses the app icon, then returns the intent the launcher
     * would fire.
     */
    private Intent chooseShortcut(int layoutId) {
        Shortcut a = Robolectric.buildActivity(Shortcut.class,
                new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
        // Started with ACTION_CREATE_SHORTCUT, Shortcut shows its choice dialog as soon as it is
        // created.
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View option = d.findViewById(layoutId);
        if (option.getVisibility() != View.VISIBLE) return null;
        option.performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        assertEquals(option.getTag(), r.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon =
                r.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals(app.getResources().getResourceName(R.drawable.icon), icon.resourceName);
        return r.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
    }

    /** Starts Shortcut as the launcher does from the shortcut; returns the service start. */
    private Intent runShortcut(Intent shortcut) {
        Jobs.clearStarted();
        // Started with a shortcut's own intent, the activity starts its work and finishes during
        // setup.
        Shortcut a = Robolectric.buildActivity(Shortcut.class, shortcut).setup().get();
        assertTrue(a.isFinishing());
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void shortcutDialogOffersToggleOnlyWithDelayMethod() {
        // Without measureMethod the toggle option is hidden, so no shortcut can be made.
        assertEquals(null, chooseShortcut(R.id.radiolayout0));
        Jobs.prefs("DelayedLock").edit().putInt("measureMethod", 0).commit();
        Intent s = runShortcut(chooseShortcut(R.id.radiolayout0));
        assertEquals(2, s.getByteExtra("action", (byte) 0));
        assertEquals("Shortcut", s.getStringExtra("event"));
    }

    @Test
    public void shortcutsHandTheirActionToLockerService() {
        // radiolayout1 gives service action 2 with event "Shortcut-plugin"; radiolayout2 and
        // radiolayout4 give actions 7 and 9.
        Intent s = runShortcut(chooseShortcut(R.id.radiolayout1));
        assertEquals(2, s.getByteExtra("action", (byte) 0));
        assertEquals("Shortcut-plugin", s.getStringExtra("event"));
        assertEquals(LockerService.class.getName(), s.getComponent().getClassName());

        assertEquals(7, runShortcut(chooseShortcut(R.id.radiolayout2))
                .getByteExtra("action", (byte) 0));
        assertEquals(9, runShortcut(chooseShortcut(R.id.radiolayout4))
                .getByteExtra("action", (byte) 0));

        // This option targets the ScreenOff activity directly, not the service, so runShortcut
        // does not apply and the intent is checked as it is.
        Intent off = chooseShortcut(R.id.radiolayout3);
        assertEquals(ScreenOff.class.getName(), off.getComponent().getClassName());
        assertTrue((off.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
