/*
 * Runs the settings home screen: a pager of settings pages, a side list of sections on layouts
 * that include one, menu actions, and a prompt to remove old separate plugin apps. onCreate loads
 * the shared "DelayedLock" preferences into the static prefs and sets dualPane from the layout. It
 * then builds the pager and either the section list or the page indicator. The static currentPage
 * is saved in onPause and applied in onResume, so the visible page survives recreation.
 * showSection switches that page in place, or in single-pane mode opens SectionContainer, and
 * results with request code 2 are handed to the static resultHandler.
 */
package de.prinomex.delayedlock2.trial.settings;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.viewpagerindicator.CirclePageIndicator;

import de.prinomex.delayedlock2.trial.AdminReceiver;
import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.PasswordCrypto;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.root.LockKeyUtils;
import de.prinomex.delayedlock2.trial.util.AppUtils;

import java.io.IOException;
import java.util.zip.ZipFile;

public class Main extends FragmentActivity {

    /**
     * Assigned in every onCreate and null before the first one; being public and static, it stays
     * reachable after this activity is gone.
     */
    public static SharedPreferences prefs;
    /**
     * True when the inflated layout has the section list; showSection and onBackPressed branch on
     * it.
     */
    static boolean dualPane;
    /**
     * Receives results of request code 2 from onActivityResult; while it is null those results are
     * dropped.
     */
    static LockSettingsFragment resultHandler;
    /**
     * Static so the page outlives a recreated activity in the same process; onPause writes it and
     * onResume applies it.
     */
    private static int currentPage = 0;
    /**
     * Replaced by each onCreate; onPause and onResume work on the latest instance.
     */
    private static SwipeableViewPager viewPager;

    @Override
    protected void onPause() {
        super.onPause();
        // Saved here so the next onResume can return to the same page.
        currentPage = viewPager.getCurrentItem();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // An intent carrying noLockSelected=true always reopens on page 0, whatever page was
        // saved; false below switches without the slide animation.
        if (getIntent().getBooleanExtra("noLockSelected", false)) currentPage = 0;
        viewPager.setCurrentItem(currentPage, false);
    }

    /**
     * section is a pager page index from 0 to 4. In dual-pane mode the pager jumps there and
     * currentPage follows; otherwise a SectionContainer activity gets the index as its section
     * extra and this pager does not move.
     */
    public void showSection(int section) {
        if (dualPane) {
            currentPage = section;
            viewPager.setCurrentItem(currentPage, false);
        } else startActivity(new Intent(this, SectionContainer.class).putExtra("section", section));
    }

    /**
     * From N on no page leads back, so Back on pages 1 to 4 returns to page 0; on page 0 it closes.
     */
    @Override
    public void onBackPressed() {
        // In single-pane mode Back always finishes as usual, since sections there run in their own
        // activity.
        if (dualPane && viewPager.getCurrentItem() != 0) showSection(0);
        else super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MODE_MULTI_PROCESS makes the file be reread from disk when fetched, so values written by
        // another process are seen.
        prefs = getSharedPreferences("DelayedLock", Context.MODE_MULTI_PROCESS);

        // With protectPrefs on, LockerService is started with action byte 7 and event
        // preferenceStart before any UI is built.
        if (prefs.getBoolean("protectPrefs", false)) {
            startService(new Intent(this, LockerService.class).putExtra("action", (byte) 7)
                    .putExtra("event", "preferenceStart"));
        }

        // sinv defaults to true, so the check runs on first start. It stores whether the version
        // string differs from the first debug-info variant: once they match, false is saved and
        // later starts skip it; while they differ it runs on every start. The backup manager is
        // then told the preferences changed.
        if (prefs.getBoolean("sinv", true)) {
            boolean error = !getString(R.string.version).equals(AppUtils.buildDebugInfo(this, true));
            prefs.edit().putBoolean("sinv", error).commit();
            AppUtils.notifyBackupManager(this);
        }

        // The layout must be set before the findViewById calls, and which layout variant loads
        // decides dual-pane mode below.
        setContentView(R.layout.swipe_settings);

        PasswordCrypto.reset(this);

        ListView listView = (ListView) findViewById(R.id.listView1);
        // Only the dual-pane layout variant has listView1, so a null lookup means single pane.
        dualPane = listView != null;

        SettingsPagerAdapter tabsAdapter = new SettingsPagerAdapter(getSupportFragmentManager());
        viewPager = (SwipeableViewPager) findViewById(R.id.viewpager);
        viewPager.setAdapter(tabsAdapter);
        if (dualPane) {
            // From Android N on, the list is hidden even in dual pane; with swiping also off,
            // pages change only through showSection calls and Back.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                listView.setVisibility(View.GONE);
            }
            // Pages change only through the list, which keeps the checked row in step with the
            // visible page.
            viewPager.disableSwiping();
            // Eight rows: positions 0 to 4 stand for pager pages in a different order, and
            // positions 5 to 7 open other screens.
            listView.setAdapter(new ArrayAdapter<String>(this,
                    android.R.layout.simple_list_item_activated_1, android.R.id.text1, new String[]{
                    getString(R.string.menue_1),
                    getString(R.string.menue_2),
                    "    - WiFi", // plugins
                    "    - Bluetooth", // plugins
                    getString(R.string.menue_3),
                    "    - " + getString(R.string.preferences), // preferences
                    "    - FAQ", // faq
                    "    - " + getString(R.string.rateTitle) // rate
            }));
            // list positions of pages 0 to 4 (see the click listener below)
            listView.setItemChecked(new int[]{0, 1, 4, 2, 3}[currentPage], true);
            // Positions map to pages as 0 to 0, 1 to 1, 2 to 3, 3 to 4 and 4 to 2: the indented
            // WiFi and Bluetooth rows come before menue_3 in the list but are pages 3 and 4.
            // Positions 5 to 7 start activities and leave the pager as it is.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, View view, int position, long id) {
                    switch (position) {
                        // Only positions 0 and 1 reach this branch, as every other row has its own
                        // case; for them the row and the page are equal.
                        default:
                            showSection(position);
                            break;
                        case 2:
                            showSection(3);
                            break;
                        case 3:
                            showSection(4);
                            break;
                        case 4:
                            showSection(2);
                            break;
                        case 5:
                            startActivity(new Intent(Main.this, Preferences.class));
                            break;
                        case 6:
                            // FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET drops the opened viewer from
                            // this task when the task is reset, so relaunching the app shows the
                            // settings again.
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://developer.example/faq/index.php?app=dl"))
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                            break;
                        case 7:
                            try {
                                // A market: link opens an installed store app. With none
                                // installed, ActivityNotFoundException is thrown and the same
                                // listing opens as a web page. A failure in that fallback is not
                                // caught.
                                startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + getPackageName())).addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                            } catch (ActivityNotFoundException anf) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play" +
                                        ".google.com/store/apps/details?id=" + getPackageName()))
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET));
                            }
                            break;

                    }
                }
            });
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // disable swiping and the indicator on Android N and above
                viewPager.disableSwiping();
                findViewById(R.id.indicator).setVisibility(View.GONE);
            } else {
                // Before N, swiping stays on and a black dot indicator bound to the pager follows
                // page changes.
                CirclePageIndicator mIndicator = (CirclePageIndicator) findViewById(R.id.indicator);
                mIndicator.setFillColor(Color.BLACK);
                mIndicator.setStrokeColor(Color.BLACK);
                mIndicator.setViewPager(viewPager);
            }
        }

        // An old WiFi or Bluetooth plugin package counts as installed while it still has an
        // activity for its PREFERENCES action; one match is enough to show the prompt.
        if (getPackageManager().queryIntentActivities(
                new Intent("de.prinomex.delayedlock.plugins.wifi2.PREFERENCES").setPackage(
                        "de.prinomex.delayedlock.plugins.wifi2"), PackageManager.MATCH_DEFAULT_ONLY).size() > 0
                || getPackageManager().queryIntentActivities(new Intent(
                "de.prinomex.delayedlock.plugins.bt2.PREFERENCES").setPackage("de.prinomex.delayedlock" +
                ".plugins.bt2"), PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Old plugin(s) found").setMessage("The WiFi & Bluetooth plugins have been " +
                    "integrated in this version of Delayed Lock and it's no longer necessary to keep these " +
                    "as separate apps on your device. " +
                    "Do you want to uninstall them now?")
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Each package is checked again when OK is pressed, and an uninstall request
                    // starts for every one still installed, Bluetooth first; with both present,
                    // two uninstall screens are launched.
                    if (getPackageManager().queryIntentActivities(
                            new Intent("de.prinomex.delayedlock.plugins.bt2.PREFERENCES")
                                    .setPackage("de.prinomex.delayedlock.plugins.bt2"),
                            PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(new Intent(Intent.ACTION_DELETE,
                                Uri.parse("package:de.prinomex.delayedlock.plugins.bt2")));
                    }
                    if (getPackageManager().queryIntentActivities(
                            new Intent("de.prinomex.delayedlock.plugins.wifi2.PREFERENCES")
                                    .setPackage("de.prinomex.delayedlock.plugins.wifi2"),
                            PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
                        startActivity(new Intent(Intent.ACTION_DELETE,
                                Uri.parse("package:de.prinomex.delayedlock.plugins.wifi2")));
                    }
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Opens this app's own APK as a zip and returns the uncompressed size of the entry named by a
     * string resource. An IOException while opening yields 0, and ZipEntry.getSize gives -1 when
     * the size is unknown.
     */
    public static long getApkEntrySize(Context ctx) {
        long result = 0;
        try {
            ZipFile f = new ZipFile(ctx.getPackageCodePath());
            result = f.getEntry(ctx.getString(R.string.c)).getSize();
        } catch (IOException ioe) {
        }
        return result;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The device admin is removed before uninstall is requested, since Android refuses to
        // uninstall a package whose device admin is active; LockKeyUtils.cleanUp runs first and
        // the activity finishes last.
        switch (item.getItemId()) {
            case R.id.uninstall:
                LockKeyUtils.cleanUp(this);
                AdminReceiver.removeAdmin(this);
                startActivity(new Intent(Intent.ACTION_DELETE, Uri
                        .parse("package:" + getPackageName())));
                finish();
                break;
            case R.id.thread:
                // FLAG_ACTIVITY_NEW_TASK opens the forum page in its own task rather than on top
                // of the settings.
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://forum.xda-developers.com/showthread.php?t=955092"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            case R.id.translate:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://devsystems.example/translations/index.php?app=dl"))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                break;
            default:
                // Unhandled items go to the superclass; handled ones fall through to return true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with the plain request code 2 goes only to resultHandler and skips
        // FragmentActivity's own dispatch; every other code takes the normal route, which delivers
        // results to the fragments that started them.
        if (requestCode == 2) {
            if (resultHandler != null) resultHandler.onActivityResult(requestCode, resultCode, data);
        } else super.onActivityResult(requestCode, resultCode, data);
    }
}
