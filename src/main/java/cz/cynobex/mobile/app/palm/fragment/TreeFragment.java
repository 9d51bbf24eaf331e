/*
 * Base fragment for browsing a tree. It keeps the current tree, its key and a history of keys left
 * behind. openTree checks the tree's opening status, waits for loading when needed (with a
 * progress message if the tree supplies one), records the previous key and switches trees through
 * onNewAction, which then calls onCurrentTreeChanged. Subclasses supply lookup by key, selection
 * and initial setup. checkAndRun runs an action at once for visible catalogs and other trees, and
 * asks for authentication first when a catalog's visibility is undefined.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import cz.cynobex.mobile.app.core.network.Util;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.palm.action.PalmOpenCatalogAction;
import cz.cynobex.mobile.app.util.UIUtil;

import java.util.ArrayList;

import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.util.ZLBoolean3;

public abstract class TreeFragment<T extends FBTree> extends Fragment implements PalmOpenCatalogAction.OpenCatalogIFace {

    public static final String TREE_KEY_KEY = "TreeKey";
    public static final String SELECTED_TREE_KEY_KEY = "SelectedTreeKey";
    public static final String HISTORY_KEY = "HistoryKey";
    /**
     * This action string only routes intents internally to onNewAction.
     */
    private static final String OPEN_TREE_ACTION = "android.fbreader.action.OPEN_TREE";

    protected T myCurrentTree;
    protected FBTree.Key myCurrentKey;
    /**
     * openTree appends keys here and clearHistory empties the list. The list is passed in the
     * intent's history extra.
     */
    protected ArrayList<FBTree.Key> myHistory = new ArrayList<FBTree.Key>();
    protected TreeItemClickListener clickListener;

    protected T getCurrentTree() {
        return myCurrentTree;
    }

    protected void onCurrentTreeChanged() {

    }

    protected boolean isTreeInvisible(FBTree tree) {
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Unlike the detail fragment, a host without the interface is still attached: the
            // error is printed and clickListener stays null.
            clickListener = (TreeItemClickListener) activity;
        } catch (ClassCastException e) {
            System.err.println("Activity must implements TreeItemClickListener");
        }
    }

    @Override
    public void openTree(NetworkTree catalogTree) {
        // The public entry always records history and selects no subtree.
        openTree(catalogTree, null, true);
    }

    public void clearHistory() {
        myHistory.clear();
    }

    protected abstract boolean isTreeSelected(FBTree tree);

    protected abstract T getTreeByKey(FBTree.Key key);

    protected abstract void init();

    /**
     * Only OPEN_TREE_ACTION intents are handled, and only the tree key extra is read here. The key
     * is taken back from the tree found, so it can differ from the one requested, for example when
     * NetworkCatalogFragment falls back to the root.
     */
    protected void onNewAction(Intent intent) {
        if (OPEN_TREE_ACTION.equals(intent.getAction())) {
            myCurrentTree = getTreeByKey((FBTree.Key) intent.getSerializableExtra(TREE_KEY_KEY));
            myCurrentKey = myCurrentTree.getUniqueKey();
            onCurrentTreeChanged();
        }
    }

    private void openTree(final FBTree tree, final FBTree treeToSelect, final boolean storeInHistory) {
        // Trees that must load first are waited on. With a message key, waiting and opening run
        // through UIUtil.runWithMessage; without one, both run directly on the calling thread.
        // Every other status goes straight to openTreeInternal.
        switch (tree.getOpeningStatus()) {
            case WAIT_FOR_OPEN:
            case ALWAYS_RELOAD_BEFORE_OPENING:
                final String messageKey = tree.getOpeningStatusMessage();
                if (messageKey != null) {
                    UIUtil.runWithMessage(getActivity(), messageKey,
                            new Runnable() {
                                public void run() {
                                    tree.waitForOpening();
                                }
                            },
                            new Runnable() {
                                public void run() {
                                    openTreeInternal(tree, treeToSelect, storeInHistory);
                                }
                            },
                            true
                    );
                } else {
                    tree.waitForOpening();
                    openTreeInternal(tree, treeToSelect, storeInHistory);
                }
                break;
            default:
                openTreeInternal(tree, treeToSelect, storeInHistory);
                break;
        }
    }

    private void openTreeInternal(FBTree tree, FBTree treeToSelect, boolean storeInHistory) {
        // The status is read again after waiting. A tree that was WAIT_FOR_OPEN opens only if it
        // is now READY_TO_OPEN; CANNOT_OPEN shows the tree's message as an error, and any other
        // status does nothing.
        switch (tree.getOpeningStatus()) {
            case ALWAYS_RELOAD_BEFORE_OPENING:
            case READY_TO_OPEN: {
                // myCurrentKey must be non-null. Opening B from A stores A, while reopening the
                // current tree stores nothing, so the history holds no self-entries.
                if (storeInHistory && !myCurrentKey.equals(tree.getUniqueKey())) {
                    myHistory.add(myCurrentKey);
                }
                // The intent is handed straight to onNewAction, not started as an activity.
                onNewAction(new Intent(getActivity(), getClass())
                        .setAction(OPEN_TREE_ACTION)
                        .putExtra(TREE_KEY_KEY, tree.getUniqueKey())
                        .putExtra(SELECTED_TREE_KEY_KEY, treeToSelect != null ? treeToSelect.getUniqueKey() : null)
                        .putExtra(HISTORY_KEY, myHistory)
                );
            }
            break;
            case CANNOT_OPEN:
                UIUtil.showErrorMessage(getActivity(), tree.getOpeningStatusMessage());
                break;
        }
    }

    public void checkAndRun(final Action action, final NetworkTree tree) {
        if (tree instanceof NetworkCatalogTree) {
            final NetworkCatalogTree catalogTree = (NetworkCatalogTree) tree;
            // A catalog whose visibility is B3_FALSE runs nothing. When it is undefined, the
            // action runs after the authentication dialog only if the catalog became visible and
            // the action's Code is not 22.
            switch (catalogTree.getVisibility()) {
                case B3_TRUE:
                    action.run(tree);
                    break;
                case B3_UNDEFINED:
                    Util.runAuthenticationDialog(getActivity(), tree.getLink(), new Runnable() {
                        public void run() {
                            if (catalogTree.getVisibility() == ZLBoolean3.B3_TRUE && action.Code != 22) {
                                action.run(tree);
                            }
                        }
                    });
                    break;
            }
        } else {
            action.run(tree);
        }
    }

    /**
     * A simple callback for activities to get notified when a tree item is clicked on
     */
    public interface TreeItemClickListener {
        public void onTreeItemClick(final NetworkTree item);
    }

}
