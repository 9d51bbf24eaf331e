/*
 * Limits an action to book entries: it is visible only for NetworkBookTree nodes, and it passes 0
 * as its icon.
 */
package cz.cynobex.mobile.app.core.network.action;

import android.app.Activity;

import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;

/**
 * An action on a book tree.
 */
public abstract class BookAction extends Action {
    protected BookAction(Activity activity, int code, String resourceKey) {
        super(activity, code, resourceKey, 0);
    }

    @Override
    public boolean isVisible(NetworkTree tree) {
        return tree instanceof NetworkBookTree;
    }
}
