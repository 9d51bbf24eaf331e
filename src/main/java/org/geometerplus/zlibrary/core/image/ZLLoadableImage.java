package org.geometerplus.zlibrary.core.image;

import android.os.Handler;
import android.os.Looper;

/**
 * An image whose data is loaded on demand, off the main thread.
 */
public abstract class ZLLoadableImage implements ZLImage {
    private volatile boolean myIsSynchronized;

    public final boolean isSynchronized() {
        return myIsSynchronized;
    }

    protected final void setSynchronized() {
        myIsSynchronized = true;
    }

    /**
     * Loads the data; runs on a background thread.
     */
    public abstract void synchronize();

    /**
     * The data is at hand once startSynchronization has run its post action, so nothing is left
     * to do here.
     */
    public void synchronizeFast() {
    }

    /**
     * Loads the image off the main thread, then runs postAction on the main thread.
     */
    public void startSynchronization(final Runnable postAction) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            public void run() {
                synchronize();
                if (postAction != null) {
                    handler.post(postAction);
                }
            }
        }).start();
    }
}
