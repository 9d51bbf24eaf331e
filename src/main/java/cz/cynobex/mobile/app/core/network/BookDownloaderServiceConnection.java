/*
 * Binds a screen to BookDownloaderService and runs a callback once the binding is up; a bind while
 * already bound runs the callback at once. isBeingDownloaded reads the service's static set
 * directly, so it answers even before the connection completes.
 */
package cz.cynobex.mobile.app.core.network;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A screen's binding to BookDownloaderService, and what the book actions ask of it.
 */
public class BookDownloaderServiceConnection implements ServiceConnection {
    private Context myContext;
    private Runnable myOnBound;
    private boolean myIsBound;

    public synchronized void bindToService(Context context, Runnable onBound) {
        myContext = context.getApplicationContext();
        if (myIsBound) {
            if (onBound != null) {
                onBound.run();
            }
        } else {
            myOnBound = onBound;
            // bindService reports whether binding started; the callback waits in myOnBound until
            // onServiceConnected runs it.
            myIsBound = context.bindService(new Intent(context, BookDownloaderService.class), this, Context.BIND_AUTO_CREATE);
        }
    }

    public synchronized void unbind(Context context) {
        if (myIsBound) {
            context.unbindService(this);
            myIsBound = false;
        }
    }

    /**
     * The application's context, once bound.
     */
    public Context getContext() {
        return myContext;
    }

    public boolean isBeingDownloaded(String url) {
        return BookDownloaderService.isBeingDownloaded(url);
    }

    public synchronized void onServiceConnected(ComponentName name, IBinder binder) {
        if (myOnBound != null) {
            // Cleared after running, so a later reconnect does not run it again.
            myOnBound.run();
            myOnBound = null;
        }
    }

    public void onServiceDisconnected(ComponentName name) {
    }
}
