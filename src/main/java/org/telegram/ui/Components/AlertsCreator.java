package org.telegram.ui.Components;

import android.app.Activity;

import com.legocity.longchat.R;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesStorage;
import org.telegram.ui.ActionBar.AlertDialog;

/**
 * Dialogs that several screens show.
 */
public class AlertsCreator {

    /**
     * Explains why the app reads the phone book; callback gets 1 for "continue" (ask again later
     * too) and 0 for "not now".
     */
    public static AlertDialog.Builder createContactsPermissionDialog(Activity parentActivity, MessagesStorage.IntCallback callback) {
        // Returned unshown, for the caller to show; with no cancel listener, dismissing it calls
        // the callback with neither value.
        AlertDialog.Builder builder = new AlertDialog.Builder(parentActivity);
        builder.setTitle(LocaleController.getString("AppName", R.string.AppName));
        builder.setMessage(LocaleController.getString("ContactsPermissionAlert", R.string.ContactsPermissionAlert));
        builder.setPositiveButton(LocaleController.getString("ContactsPermissionAlertContinue", R.string.ContactsPermissionAlertContinue), (dialog, which) -> callback.run(1));
        builder.setNegativeButton(LocaleController.getString("ContactsPermissionAlertNotNow", R.string.ContactsPermissionAlertNotNow), (dialog, which) -> callback.run(0));
        return builder;
    }
}
