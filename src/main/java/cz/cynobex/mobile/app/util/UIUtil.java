/*
 * Helpers for wait dialogs and short toasts. Both wait entry points end in the private
 * runWithMessage. It shows a non-cancelable indeterminate dialog, runs the action on a new thread,
 * and posts the dismissal and any postAction back through a Handler created on the calling thread.
 */
package cz.cynobex.mobile.app.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import cz.cynobex.mobile.app.R;

import org.geometerplus.zlibrary.core.resources.ZLResource;

public abstract class UIUtil {

    /**
     * Shows a progress dialog with the wait message while action runs off the main thread.
     */
    public static void wait(String messageKey, Runnable action, Context context) {
        runWithMessage(context, messageKey, action, null);
    }

    /**
     * As wait, then runs postAction on the main thread.
     */
    public static void runWithMessage(Activity activity, String messageKey, Runnable action,
                                      Runnable postAction, boolean minPriority) {
        runWithMessage(activity, messageKey, action, postAction);
    }

    private static void runWithMessage(Context context, String messageKey, final Runnable action,
                                       final Runnable postAction) {
        final ProgressDialog progress = new ProgressDialog(context, R.style.WaitDialog);
        progress.setMessage(ZLResource.resource("dialog").getResource("waitMessage").getResource(messageKey).getValue());
        progress.setIndeterminate(true);
        // Not cancelable, so the dialog stays up until the action finishes.
        progress.setCancelable(false);
        progress.show();
        // The Handler binds to the calling thread's looper, so callers must be on a looper thread
        // such as the main thread; dismiss and postAction run on that thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    action.run();
                } finally {
                    // Posting from finally dismisses the dialog even when the action throws; the
                    // exception still ends the worker thread.
                    handler.post(new Runnable() {
                        public void run() {
                            progress.dismiss();
                            if (postAction != null) {
                                postAction.run();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public static void showErrorMessage(Context context, String resourceKey) {
        // resourceKey names an entry under errorMessage, and the toast shows that entry's value.
        showMessageText(context, ZLResource.resource("errorMessage").getResource(resourceKey).getValue());
    }

    public static void showMessageText(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
