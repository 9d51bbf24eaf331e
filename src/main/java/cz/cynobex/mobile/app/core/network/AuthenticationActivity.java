/*
 * Gives ZLNetworkManager credentials when a store asks for them, and also serves as the sign-in
 * screen that Util opens directly. A network thread calls createCredentials, which may call ask.
 * ask starts this activity on the main thread and then blocks on ourLock until answer or onDestroy
 * sets ourAnswered and notifies. The static fields are the only link between the blocked thread
 * and the activity instance, and ask resets them before each prompt.
 */
package cz.cynobex.mobile.app.core.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.palm.utils.PalmUtils;
import cz.cynobex.mobile.app.palm.utils.PreferenceUtil;

import org.geometerplus.zlibrary.core.network.ZLNetworkManager;

/**
 * The sign-in screen: user name and password for the store. Credentials that the store accepts
 * are stored with PreferenceUtil.
 */
public class AuthenticationActivity extends ActionBarActivity {
    static final String HOST_KEY = "host";

    /**
     * Set by Util.runAuthenticationDialog; runs after the user signs in.
     */
    static Runnable ourOnSignIn;

    private static final Object ourLock = new Object();
    private static boolean ourAnswered;
    private static String[] ourCredentials;

    /**
     * From now on the store's challenges are answered with the given (stored) credentials first,
     * then with what the user enters here; those that the store accepts are stored, and onSuccess
     * runs.
     */
    public static void initCredentialsCreator(Context context, final Runnable onSuccess,
                                              final String username, final String password) {
        final Context application = context.getApplicationContext();
        ZLNetworkManager.setCredentialsCreator(new ZLNetworkManager.CredentialsCreator() {
            private final boolean myHasStored = !TextUtils.isEmpty(username);
            // Holds the pair that was last handed out, so onAccepted stores exactly the
            // credentials the store accepted.
            private String[] myCredentials;

            // Example with a stored user name: attempt 0 returns the stored pair, attempt 1 logs
            // out and asks the user, and attempt 2 returns null.
            public String[] createCredentials(String host, int attempt) {
                if (attempt == 0 && myHasStored) {
                    return myCredentials = new String[]{username, password};
                }
                if (attempt == 1 && myHasStored) {
                    // the store refused the stored credentials: nobody is signed in with them
                    PalmUtils.logout(application);
                }
                // Example without stored credentials: attempt 0 equals 0, so the user is asked;
                // attempt 1 and any later attempt return null.
                return myCredentials = attempt == (myHasStored ? 1 : 0) ? ask(application, host) : null;
            }

            public void onAccepted() {
                PreferenceUtil.setUsername(application, myCredentials[0]);
                PreferenceUtil.setPassword(application, myCredentials[1]);
                // Posted so that onSuccess runs on the main thread, whatever thread reported the
                // acceptance.
                new Handler(Looper.getMainLooper()).post(onSuccess);
            }
        });
    }

    /**
     * Shows this screen and waits (off the main thread) for the user's answer; null if cancelled.
     */
    private static String[] ask(final Context context, String host) {
        // Reset before the screen starts, so an answer left over from an earlier prompt cannot end
        // this wait.
        synchronized (ourLock) {
            ourAnswered = false;
            ourCredentials = null;
        }
        final Intent intent = new Intent(context, AuthenticationActivity.class)
                .putExtra(HOST_KEY, host)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The start is posted to the main thread while this thread goes on to wait below.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                context.startActivity(intent);
            }
        });
        synchronized (ourLock) {
            // The loop guards against spurious wakeups; only ourAnswered ends the wait.
            while (!ourAnswered) {
                try {
                    ourLock.wait();
                } catch (InterruptedException e) {
                    // An interrupted wait returns null, the same result as Cancel.
                    return null;
                }
            }
            return ourCredentials;
        }
    }

    private TextView myUsername;
    private TextView myPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authentication);
        // The host comes from either ask or Util.runAuthenticationDialog.
        setTitle(getIntent().getStringExtra(HOST_KEY));
        myUsername = (TextView) findViewById(R.id.authentication_username);
        myPassword = (TextView) findViewById(R.id.authentication_password);
        // Fills in the stored user name; the password field is left as the layout has it.
        myUsername.setText(PreferenceUtil.getUsername(this));
        findViewById(R.id.authentication_ok).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                final String username = myUsername.getText().toString();
                final String password = myPassword.getText().toString();
                // Wakes a waiting ask, if there is one, and then runs the one-shot callback set by
                // Util and clears it.
                answer(new String[]{username, password});
                if (ourOnSignIn != null) {
                    ourOnSignIn.run();
                    ourOnSignIn = null;
                }
            }
        });
        findViewById(R.id.authentication_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                answer(null);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Leaving the screen without OK or Cancel still releases the waiting thread.
        // ourCredentials was reset by ask, so ask returns null in that case.
        synchronized (ourLock) {
            if (!ourAnswered) {
                ourAnswered = true;
                ourLock.notifyAll();
            }
        }
        super.onDestroy();
    }

    /**
     * Credentials are set before ourAnswered, under the same lock, so the woken thread reads the
     * final pair.
     */
    private void answer(String[] credentials) {
        synchronized (ourLock) {
            ourCredentials = credentials;
            ourAnswered = true;
            ourLock.notifyAll();
        }
        finish();
    }
}
