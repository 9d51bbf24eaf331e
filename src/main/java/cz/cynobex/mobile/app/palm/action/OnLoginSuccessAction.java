/*
 * Wraps a login listener in a weak reference, so running this Runnable calls onLoginSuccessful
 * only if the listener has not yet been garbage-collected, and the action itself never keeps it
 * alive.
 */
package cz.cynobex.mobile.app.palm.action;

import java.lang.ref.WeakReference;

public class OnLoginSuccessAction implements Runnable {

    public interface LoginListener {
        public void onLoginSuccessful();
    }

    WeakReference<LoginListener> weakListener;

    public OnLoginSuccessAction(LoginListener listener) {
        this.weakListener = new WeakReference<>(listener);
    }

    @Override
    public void run() {
        final LoginListener listener = weakListener != null ? weakListener.get() : null;
        if (listener != null) {
            listener.onLoginSuccessful();
        }

    }
}
