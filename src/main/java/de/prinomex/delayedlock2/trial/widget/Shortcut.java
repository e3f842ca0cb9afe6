/*
 * Acts as a launcher-shortcut picker and as the target that those shortcuts later open. When
 * started with ACTION_CREATE_SHORTCUT, it shows a dialog of five rows, and each row returns a
 * finished shortcut description as the activity result. A shortcut that points back here carries
 * an "action" byte, which onCreate forwards to LockerService before closing. A launch with neither
 * that action nor extras runs checkIntegrity and finishes only when it returns true.
 */
package de.prinomex.delayedlock2.trial.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import de.prinomex.delayedlock2.trial.LockerService;
import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.ScreenOff;

import java.io.File;

public class Shortcut extends Activity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Launchers send this action when the user adds a shortcut; the row click in createDialog
        // then calls setResult and finish.
        if (Intent.ACTION_CREATE_SHORTCUT.equals(getIntent().getAction())) {
            createDialog().show();

        } else {
            if (getIntent().getExtras() != null) {
                // If the extras exist but have no "action" key, getByte returns 0, and 0 is passed
                // to the service unchanged.
                byte action = getIntent().getExtras().getByte("action");

                // The value -1 is stored only by radiolayout1. It reaches the service as action 2,
                // the same value radiolayout0 sends, and differs only in its "Shortcut-plugin"
                // event string.
                if (action == -1) {
                    startService(new Intent(this, LockerService.class)
                            .putExtra("action", (byte) 2).putExtra("event",
                                    "Shortcut-plugin"));
                } else {
                    startService(new Intent(this, LockerService.class)
                            .putExtra("action", action).putExtra("event",
                                    "Shortcut"));
                }
                finish();
            } else {
                if (checkIntegrity(this)) {
                    finish();
                }
            }
        }
    }

    private Dialog createDialog() {

        // Dismissing the dialog, including with back, closes the activity so nothing is left on
        // screen behind it.
        final DialogInterface.OnDismissListener onDismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                Shortcut.this.finish();
            }
        };

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.shortcuts);
        dialog.setTitle(R.string.select_shortcut);

        final View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shortcutIntent;
                // This row's shortcut opens ScreenOff directly instead of routing through this
                // activity. NEW_TASK is added because the launcher starts it from outside any task
                // of this app.
                if (v.getId() == R.id.radiolayout3) {
                    shortcutIntent = new Intent(Shortcut.this, ScreenOff.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else {
                    int action = 1;
                    // Worked example: radiolayout2 gives 7. The shortcut then reopens Shortcut
                    // with byte 7, and onCreate sends LockerService action 7 with event
                    // "Shortcut".
                    switch (v.getId()) {
                        case R.id.radiolayout0:
                            action = 2;
                            break;
                        case R.id.radiolayout1:
                            action = -1;
                            break;
                        case R.id.radiolayout2:
                            action = 7;
                            break;
                        case R.id.radiolayout4:
                            action = 9;
                            break;
                    }
                    // The action is cast to byte because onCreate reads it with getByte. An int
                    // extra would not match that type, and the default 0 would be returned.
                    shortcutIntent = new Intent(Shortcut.this, Shortcut.class)
                            .putExtra("action", (byte) action);
                }

                // Set up the container intent (the response to the caller)
                Intent intent = new Intent();
                intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
                // The shortcut's label is the clicked row's tag string, which comes from the
                // layout.
                intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (String) v.getTag());
                Intent.ShortcutIconResource iconResource = Intent.ShortcutIconResource
                        .fromContext(Shortcut.this, R.drawable.icon);
                intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);

                setResult(RESULT_OK, intent);
                finish();
            }
        };

        // The toggle row (action 2) appears only once "measureMethod" exists in the DelayedLock
        // preferences; otherwise it is hidden. MODE_MULTI_PROCESS makes the read see values
        // written by other processes.
        if (getSharedPreferences("DelayedLock", MODE_MULTI_PROCESS)
                .contains("measureMethod")) {
            dialog.findViewById(R.id.radiolayout0).setOnClickListener(onClickListener);
        } else {
            dialog.findViewById(R.id.radiolayout0).setVisibility(View.GONE);
        }
        dialog.findViewById(R.id.radiolayout1).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.radiolayout2).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.radiolayout3).setOnClickListener(onClickListener);
        dialog.findViewById(R.id.radiolayout4).setOnClickListener(onClickListener);
        dialog.setOnDismissListener(onDismissListener);

        return dialog;
    }

    /**
     * Returns true if any one of three checks holds: the debuggable bit is absent from the
     * application flags, the first signature's hashCode differs from the constant, or the APK
     * file's timestamp lies more than 32 hours ahead of now.
     */
    public static boolean checkIntegrity(Context context) {
        boolean result;
        result = 0 == (context.getApplicationInfo().flags &= ApplicationInfo.FLAG_DEBUGGABLE);
        int sig = -1;
        try {
            // If the package lookup throws, sig stays -1. That differs from the constant, so the
            // result becomes true.
            sig = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        result |= sig != -2122519988; // expected signature hash
        // The limit 1000*60*60*32 is 115,200,000 ms, which is 32 hours. File.lastModified returns
        // 0 for a missing file, so the difference is negative and this check adds nothing in that
        // case.
        result |= new File("data/app/de.prinomex.delayedlock2.trial.apk")
                .lastModified() - System.currentTimeMillis() > (1000 * 60 * 60 * 32);
        return result;
    }
}
