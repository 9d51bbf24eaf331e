package cz.cynobex.mobile.app.core.network;

import android.app.Activity;
import android.content.Intent;

import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.NetworkLibrary;

public abstract class Util {

    public interface LibraryInitCallback {
        void onLibraryInitialized();
    }

    /**
     * Opens the network database and initializes the library off the main thread, then calls back
     * on the main thread.
     */
    public static void initLibraryAsync(final Activity activity, final LibraryInitCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                initialize(activity);
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        callback.onLibraryInitialized();
                    }
                });
            }
        }).start();
    }

    /**
     * Initializes the library off the main thread; the library fires InitializationFinished, or
     * InitializationFailed.
     */
    public static void initLibrary(final Activity activity) {
        new Thread(new Runnable() {
            public void run() {
                final NetworkLibrary library = NetworkLibrary.Instance();
                try {
                    initialize(activity);
                } catch (RuntimeException e) {
                    library.fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.InitializationFailed);
                    return;
                }
                library.fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.InitializationFinished);
            }
        }).start();
    }

    private static void initialize(Activity activity) {
        if (SQLiteNetworkDatabase.Instance() == null) {
            new SQLiteNetworkDatabase(activity.getApplication());
        }
        NetworkLibrary.Instance().initialize();
    }

    /**
     * The sign-in screen for the link's store; onSuccess runs after the user signs in.
     */
    public static void runAuthenticationDialog(Activity activity, INetworkLink link, Runnable onSuccess) {
        AuthenticationActivity.ourOnSignIn = onSuccess;
        activity.startActivity(new Intent(activity, AuthenticationActivity.class)
                .putExtra(AuthenticationActivity.HOST_KEY, link.getSiteName()));
    }
}
