/*
 * Menu action offered only for NetworkCatalogTree nodes. When run on a catalog that has no
 * children and no load already in progress, it first starts the catalog's item loader. In every
 * case it then asks the host TreeActivity to make the tree current.
 */
package cz.cynobex.mobile.app.core.network.action;

import android.app.Activity;

import cz.cynobex.mobile.app.core.tree.TreeActivity;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;

public class OpenCatalogAction extends Action {
    public OpenCatalogAction(Activity activity) {
        super(activity, 3, "openCatalog", 0);
    }

    @Override
    public boolean isVisible(NetworkTree tree) {
        return tree instanceof NetworkCatalogTree;
    }

    /**
     * Starts loading a catalog that has no children yet, and opens it.
     */
    @Override
    public void run(NetworkTree tree) {
        if (tree instanceof NetworkCatalogTree && !tree.hasChildren()
                && !NetworkLibrary.Instance().isLoadingInProgress(tree)) {
            ((NetworkCatalogTree) tree).startItemsLoader();
        }
        doOpenTree(tree);
    }

    /**
     * myActivity must be a TreeActivity, or this cast throws ClassCastException.
     */
    public void doOpenTree(NetworkTree tree) {
        ((TreeActivity) myActivity).openTree(tree);
    }
}
