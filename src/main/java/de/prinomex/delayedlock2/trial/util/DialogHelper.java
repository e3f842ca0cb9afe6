/*
 * Shows messages to the user in three ways: a status-bar notification with a Toast fallback, a
 * prebuilt dialog chosen by numeric id, and an alert with one OK button that is shown at once.
 * showNotification works from any context. The alert methods need a context that can display a
 * window, such as an Activity.
 */
package de.prinomex.delayedlock2.trial.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import de.prinomex.delayedlock2.trial.R;
import de.prinomex.delayedlock2.trial.settings.Main;

public abstract class DialogHelper {

    public static void showNotification(final Context c, final String title,
            final String message) {
        try {
            NotificationManager nm = (NotificationManager) c
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // Posts under id 2 and then cancels id 1, so this notice replaces whatever the app
            // showed under id 1. Tapping it opens Main with "noLockSelected" set and dismisses it.
            nm.notify(2, new Notification.Builder(c).setAutoCancel(true)
                    .setContentText(message).setContentTitle(title)
                    .setSmallIcon(R.drawable.help)
                    .setContentIntent(PendingIntent.getActivity(c, 0,
                            new Intent(c, Main.class).putExtra("noLockSelected",
                                    true), 0))
                    .getNotification());
            nm.cancel(1);
        } catch (Exception e2) {
            try {
                Toast.makeText(c, title + " - " + message, Toast.LENGTH_LONG)
                        .show();
            } catch (Exception e) {
            }
        }

    }

    /**
     * Only id 3 gets a message and an OK button; any other id yields an empty dialog. The dialog
     * is returned unshown, and showing it is left to the caller.
     */
    public static Dialog createDialog(final int id, final Context c) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(c);
        switch (id) {
            case 3:
                builder.setMessage(c.getString(R.string.invalidLicense));
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                break;
        }
        return builder.create();
    }

    public static void showResourceMessage(final Context context, final int message_id,
            final int title_id) {
        // Resolves the message resource to text and hands off to showAlertDialog, which shows the
        // dialog at once.
        showAlertDialog(context, context.getString(message_id), title_id);
    }

    /**
     * Shows an alert dialog with the given message
     * 
     * @param context
     *            the Context
     * @param message
     *            the message to display in the dialog body
     * @param title_id
     *            the title resource ID
     */
    public static void showAlertDialog(final Context context, final String message, final int title_id) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title_id).setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        final AlertDialog alert = builder.create();
        alert.show();
    }
}
