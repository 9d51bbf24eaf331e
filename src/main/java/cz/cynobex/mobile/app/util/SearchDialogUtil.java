/*
 * Shows an alert dialog with one text field prefilled with initialPattern. Its positive button,
 * labelled from the networkView search resource, starts searchActivity with an ACTION_SEARCH
 * intent. That intent carries the typed text as SearchManager.QUERY and appData as
 * SearchManager.APP_DATA, the same extras the system search dialog delivers.
 */
package cz.cynobex.mobile.app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import org.geometerplus.zlibrary.core.resources.ZLResource;

/**
 * Asks for a search pattern where the device has no search dialog of its own.
 */
public abstract class SearchDialogUtil {
    /**
     * listener may be null; it runs only when the dialog is cancelled, not after a search has
     * started.
     */
    public static void showDialog(final Activity activity, final Class<? extends Activity> searchActivity,
                                  String initialPattern, DialogInterface.OnCancelListener listener, final Bundle appData) {
        final EditText text = new EditText(activity);
        text.setText(initialPattern);
        new AlertDialog.Builder(activity)
                .setView(text)
                .setPositiveButton(ZLResource.resource("networkView").getResource("search").getValue(),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The text is read at click time, so edits made in the dialog are
                                // what get sent.
                                activity.startActivity(new Intent(activity, searchActivity)
                                        .setAction(Intent.ACTION_SEARCH)
                                        .putExtra(SearchManager.QUERY, text.getText().toString())
                                        .putExtra(SearchManager.APP_DATA, appData));
                            }
                        })
                .setOnCancelListener(listener)
                .show();
    }
}
