/*
 * Base of the network-view actions. Each action has a numeric Code, an Activity to act from, and a
 * resource key whose text under networkView in ZLResource is its label. Subclasses decide when it
 * is visible and what run does, and isEnabled is true unless a subclass overrides it.
 */
package cz.cynobex.mobile.app.core.network.action;

import android.app.Activity;

import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.zlibrary.core.resources.ZLResource;

public abstract class Action {
    public final int Code;
    protected final Activity myActivity;
    private final String myResourceKey;

    protected Action(Activity activity, int code, String resourceKey, int iconId) {
        myActivity = activity;
        Code = code;
        myResourceKey = resourceKey;
    }

    public abstract boolean isVisible(NetworkTree tree);

    public boolean isEnabled(NetworkTree tree) {
        return true;
    }

    public abstract void run(NetworkTree tree);

    public String getContextLabel(NetworkTree tree) {
        return ZLResource.resource("networkView").getResource(myResourceKey).getValue();
    }
}
