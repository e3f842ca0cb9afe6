/*
 * Configures one home-screen widget. The user picks an action, two texts, two colors and two
 * icons, one set for each widget state. Each icon is either an image path from the picture chooser
 * or one of four built-in images marked by a view tag of 1. On save, everything is written to the
 * "DelayedLockWidgets" preferences under keys ending in the widget id. WidgetProvider.buildViews
 * then renders the widget immediately, and the id is returned with RESULT_OK. The icon paths are
 * kept across recreation through onSaveInstanceState.
 */
package de.prinomex.delayedlock2.trial.widget;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;

import de.prinomex.delayedlock2.trial.R;
import de.prinomex.lib.colorpicker.ColorPickerDialog;
import de.prinomex.lib.colorpicker.ColorPreviewButton;
import de.prinomex.picturechooser.Main;

public class WidgetConfig extends Activity implements OnClickListener {

    /**
     * This is the id of the widget being configured. It is appended to every preference key
     * written on save.
     */
    private int widgetId;
    /**
     * Serves both as an index into radioButtons and as the value stored under "action_<id>". It is
     * parsed from the clicked row's tag.
     */
    private int action = 0;
    /**
     * These hold image file paths returned by the chooser. When non-null, a path is saved instead
     * of a built-in icon index for that state.
     */
    private String iconPath1, iconPath2;
    /**
     * These are the four built-in icon views for each state. A tag of Integer 1 marks the selected
     * one, and selecting a view clears the rest of its group, so at most one per group is
     * selected.
     */
    private View[] iconViews1, iconViews2;
    /**
     * Indexed by action value; slot 1 holds null and is skipped when buttons are unchecked.
     */
    private RadioButton[] radioButtons;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("icon1", iconPath1);
        outState.putString("icon2", iconPath2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that leaving without saving reports cancellation to the widget host, which
        // then drops the widget.
        setResult(RESULT_CANCELED);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no widget id to configure, so the else branch finishes at once.
        if (extras != null) {

            if (savedInstanceState != null) {
                iconPath1 = savedInstanceState.getString("icon1");
                iconPath2 = savedInstanceState.getString("icon2");
            }

            widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID);

            setContentView(R.layout.widgetconfig);

            // Array positions line up with the action numbers parsed from row tags, so
            // radioButtons[action] is the button for the chosen row.
            radioButtons = new RadioButton[]{(RadioButton) findViewById(R.id.toggle), null,
                    (RadioButton) findViewById(R.id.screenoff),
                    (RadioButton) findViewById(R.id.locknow),
                    (RadioButton) findViewById(R.id.enableradio),
                    (RadioButton) findViewById(R.id.togglenolock)};

            // This is the same "measureMethod" gate that Shortcut uses to decide whether the
            // toggle row is offered.
            if (getSharedPreferences("DelayedLock", MODE_MULTI_PROCESS)
                    .contains("measureMethod")) {
                findViewById(R.id.radiolayout0).setOnClickListener(this);
            } else {
                findViewById(R.id.radiolayout0).setVisibility(View.GONE);
                // With the toggle option hidden, button 5 is pre-checked and its action saved.
                radioButtons[5].setChecked(true);
                action = 5;
            }
            findViewById(R.id.radiolayout1).setOnClickListener(this);
            findViewById(R.id.radiolayout2).setOnClickListener(this);
            findViewById(R.id.radiolayout3).setOnClickListener(this);
            findViewById(R.id.radiolayout4).setOnClickListener(this);
            findViewById(R.id.color1).setOnClickListener(this);
            findViewById(R.id.color2).setOnClickListener(this);
            findViewById(R.id.save).setOnClickListener(this);
            findViewById(R.id.color1).setTag(-1);
            findViewById(R.id.color2).setTag(-1);

            findViewById(R.id.icon1).setOnClickListener(this);
            findViewById(R.id.icon2).setOnClickListener(this);

            iconViews1 = new View[]{findViewById(R.id.imageView1),
                    findViewById(R.id.imageView2), findViewById(R.id.imageView3),
                    findViewById(R.id.imageView4),};

            iconViews2 = new View[]{findViewById(R.id.imageView5),
                    findViewById(R.id.imageView6), findViewById(R.id.imageView7),
                    findViewById(R.id.imageView8),};

            // These calls give every icon view an Integer tag of 0 before any click. The casts in
            // onClick and in save rely on that tag being present.
            resetIconSelection(true);
            resetIconSelection(false);

            for (View v : iconViews1) {
                v.setOnClickListener(this);
            }
            for (View v : iconViews2) {
                v.setOnClickListener(this);
            }

            findViewById(R.id.linearLayout1).requestFocus();
        } else {
            finish();
            isFromPlayStore(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save:
                // Key example: for widgetId 12, the values land under "text_12", "text2_12",
                // "color_12", "color2_12" and "action_12".
                SharedPreferences.Editor editor = getSharedPreferences("DelayedLockWidgets",
                        MODE_MULTI_PROCESS).edit();
                editor.putString("text_" + widgetId,
                        ((EditText) findViewById(R.id.text1)).getText().toString());
                editor.putString("text2_" + widgetId,
                        ((EditText) findViewById(R.id.text2)).getText().toString());
                editor.putInt("color_" + widgetId,
                        ((ColorPreviewButton) findViewById(R.id.color1)).getColor());
                editor.putInt("color2_" + widgetId,
                        ((ColorPreviewButton) findViewById(R.id.color2)).getColor());
                editor.putInt("action_" + widgetId, action);
                // A built-in index is written only when no custom path exists for this state. If
                // no built-in icon is tagged 1 either, no icon key is written for it.
                if (iconPath1 == null) {
                    for (int i = 0; i < 4; i++) {
                        if (((Integer) iconViews1[i].getTag()).intValue() == 1) {
                            editor.putInt("app_icon1_" + widgetId, i);
                            break;
                        }
                    }
                } else {
                    editor.putString("icon1_" + widgetId, iconPath1);
                }
                if (iconPath2 == null) {
                    for (int i = 0; i < 4; i++) {
                        if (((Integer) iconViews2[i].getTag()).intValue() == 1) {
                            editor.putInt("app_icon2_" + widgetId, i);
                            break;
                        }
                    }
                } else {
                    editor.putString("icon2_" + widgetId, iconPath2);
                }
                editor.commit();

                AppWidgetManager widgetManager = AppWidgetManager.getInstance(this);
                // The configuration activity must draw the first state itself, so the views are
                // built and pushed here right after the commit.
                widgetManager.updateAppWidget(widgetId,
                        WidgetProvider.buildViews(widgetId, this));

                Intent resultValue = new Intent();
                resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
                setResult(RESULT_OK, resultValue);
                finish();
                break;
            case R.id.radiolayout0:
            case R.id.radiolayout1:
            case R.id.radiolayout2:
            case R.id.radiolayout3:
            case R.id.radiolayout4:
                // Example: a row tagged "3" sets action 3 and checks radioButtons[3], the locknow
                // button.
                action = Integer.parseInt((String) v.getTag());
                for (RadioButton rb : radioButtons) {
                    if (rb != null)
                        rb.setChecked(false);
                }
                radioButtons[action].setChecked(true);
                // Actions 0, 4 and 5 are the ones WidgetProvider redraws with two states on its
                // update broadcast. Only for them are the second-state settings shown.
                if (action == 0 || action == 4 || action == 5) {
                    findViewById(R.id.togglesettings).setVisibility(View.VISIBLE);
                } else {
                    findViewById(R.id.togglesettings).setVisibility(View.GONE);
                }
                break;
            case R.id.color1:
            case R.id.color2:
                // The picker opens on the button's current color. Each change repaints that
                // button's background.
                ColorPickerDialog colorPicker = new ColorPickerDialog(this, ((ColorPreviewButton) v).getColor());
                colorPicker.setAlphaSliderVisible(true);
                colorPicker.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
                    @Override
                    public void onColorChanged(int color) {
                        v.setBackgroundColor(color);
                    }
                });
                colorPicker.show();
                break;
            case R.id.icon1:
            case R.id.icon2:
                // Request code 1 or 2 tells onActivityResult which state's path to fill. The
                // extras ask the chooser for a square crop.
                startActivityForResult(
                        new Intent(this, Main.class).putExtra("crop", true).putExtra("aspectX",
                                300).putExtra("aspectY", 300),
                        v.getId() == R.id.icon1 ? 1 : 2);
                break;
            case R.id.imageView1:
            case R.id.imageView2:
            case R.id.imageView3:
            case R.id.imageView4:
                // Tapping the selected icon deselects it. Tapping any other icon clears the group
                // first, so only one stays selected.
                if (((Integer) v.getTag()).intValue() == 1) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setTag(0);
                } else {
                    resetIconSelection(true);
                    v.setBackgroundColor(Color.LTGRAY);
                    v.setTag(1);
                }
                break;
            case R.id.imageView5:
            case R.id.imageView6:
            case R.id.imageView7:
            case R.id.imageView8:
                if (((Integer) v.getTag()).intValue() == 1) {
                    v.setBackgroundColor(Color.TRANSPARENT);
                    v.setTag(0);
                } else {
                    resetIconSelection(false);
                    v.setBackgroundColor(Color.LTGRAY);
                    v.setTag(1);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picked image clears that state's built-in selection, so save then writes the path
        // rather than an index.
        if (resultCode == RESULT_OK) {
            String imgPath = data.getStringExtra("imgPath");
            if (requestCode == 1) {
                iconPath1 = imgPath;
                resetIconSelection(true);
            } else {
                iconPath2 = imgPath;
                resetIconSelection(false);
            }
        }
    }

    private boolean isFromPlayStore(final Context context) {
        String packageName = context.getPackageName();
        String installer = context.getPackageManager().getInstallerPackageName(packageName);
        // Compares the installer name recorded by the package manager with the Play Store package
        // name.
        return installer.equals("com.android.vending");
    }

    /**
     * Clears highlight and tag on all four views of the chosen group, giving each view a tag of 0.
     */
    private void resetIconSelection(boolean first) {
        for (View v : (first ? iconViews1 : iconViews2)) {
            v.setBackgroundColor(Color.TRANSPARENT);
            v.setTag(0);
        }
    }
}
