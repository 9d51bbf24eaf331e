/*
 * Provides a search menu action over network catalog trees. It finds the nearest SearchCatalogTree
 * reachable from the current tree, is visible only when one exists, and is enabled only while
 * NetworkLibrary holds no stored loader for that search tree. Running it packs the search tree's
 * key and the fixed pattern into a Bundle. It then either starts the search directly or opens a
 * search dialog, depending on whether the device has the standard search dialog.
 */
package cz.cynobex.mobile.app.palm.action;

import android.app.Activity;
import android.app.SearchManager;
import android.os.Bundle;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.NetworkSearchActivity;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.util.DeviceType;
import cz.cynobex.mobile.app.util.SearchDialogUtil;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.SearchCatalogTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.util.MimeType;

public class PalmSearchAction extends Action {

    private final String pattern;

    /**
     * Walks from the given tree up through its parents and returns the first SearchCatalogTree
     * found among the direct children of the tree or of an ancestor. It returns null when none is
     * found, including for a null tree.
     */
    public static SearchCatalogTree getSearchTree(FBTree tree) {
        for (; tree != null; tree = tree.Parent) {
            for (FBTree subTree : tree.subtrees()) {
                if (subTree instanceof SearchCatalogTree) {
                    return (SearchCatalogTree)subTree;
                }
            }
        }
        return null;
    }

    public PalmSearchAction(Activity activity, String pattern) {
        super(activity, 1, "networkSearch", R.drawable.ic_menu_search);
        this.pattern = pattern;
    }

    @Override
    public boolean isVisible(NetworkTree tree) {
        return getSearchTree(tree) != null;
    }

    @Override
    public boolean isEnabled(NetworkTree tree) {
        return NetworkLibrary.Instance().getStoredLoader(getSearchTree(tree)) == null;
    }

    @Override
    public void run(NetworkTree tree) {

        final Bundle initialSearch = new Bundle();
        // run relies on a search tree existing, as isVisible checks. performSearch resolves this
        // key back to a tree through NetworkLibrary.
        initialSearch.putSerializable("TreeKey", getSearchTree(tree).getUniqueKey());
        initialSearch.putString(SearchManager.QUERY, pattern);
        final NetworkLibrary library = NetworkLibrary.Instance();
        if (DeviceType.Instance().hasStandardSearchDialog()) {
            performSearch(initialSearch);
        } else {
            SearchDialogUtil.showDialog(myActivity, NetworkSearchActivity.class,
                    library.NetworkSearchPatternOption.getValue(), null, initialSearch);
        }

    }

    private void performSearch(Bundle bundle) {
        if (bundle != null) {
            final NetworkLibrary library = NetworkLibrary.Instance();

            final FBTree.Key key = (FBTree.Key) bundle.getSerializable("TreeKey");
            final NetworkTree tree = library.getTreeByKey(key);
            if (tree instanceof SearchCatalogTree) {
                final SearchCatalogTree searchTree = (SearchCatalogTree) tree;

                final String pattern = bundle.getString(SearchManager.QUERY);
                final MimeType mime = searchTree.getMimeType();
                // Only search trees whose MIME type weakly equals Atom XML start an items loader
                // with the pattern; other types do nothing.
                if (MimeType.APP_ATOM_XML.weakEquals(mime)) {
                    searchTree.startItemsLoader(pattern);
                }
            }
        }
    }
}
