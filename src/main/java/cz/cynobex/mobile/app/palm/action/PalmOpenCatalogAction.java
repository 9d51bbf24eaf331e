/*
 * Hooks the inherited catalog-opening action to a caller-supplied callback: doOpenTree hands each
 * tree to the OpenCatalogIFace passed at construction.
 */
package cz.cynobex.mobile.app.palm.action;

import android.app.Activity;

import cz.cynobex.mobile.app.core.network.action.OpenCatalogAction;

import org.geometerplus.fbreader.network.NetworkTree;

public class PalmOpenCatalogAction extends OpenCatalogAction {


    final private OpenCatalogIFace callback;

    public interface OpenCatalogIFace {
        public void openTree(NetworkTree tree);
    }

    public PalmOpenCatalogAction(Activity activity, OpenCatalogIFace activityCallback) {
        super(activity);
        callback = activityCallback;
    }

    @Override
    public void doOpenTree(NetworkTree tree) {
            callback.openTree(tree);
    }
}
