/*
 * Base for screens that show one FBTree at a time, with a history list of the keys of trees shown
 * earlier. Subclasses resolve keys to trees with getTreeByKey. init reads the current key and the
 * history from an intent; openTree builds such an intent and hands it straight to onNewIntent,
 * which reinitialises and then calls onCurrentTreeChanged. init must have run before openTree,
 * because openTree reads myCurrentKey and myHistory.
 */
package cz.cynobex.mobile.app.core.tree;

import android.content.Intent;
import android.support.v7.app.ActionBarActivity;

import cz.cynobex.mobile.app.core.network.BookDownloaderServiceConnection;
import cz.cynobex.mobile.app.util.UIUtil;

import java.util.ArrayList;

import org.geometerplus.fbreader.tree.FBTree;

/**
 * A screen that shows one tree at a time: the current tree, and the keys of the trees opened
 * before it.
 */
public abstract class TreeActivity<T extends FBTree> extends ActionBarActivity {
    private static final String OPEN_TREE_ACTION = "android.fbreader.action.OPEN_TREE";
    private static final String TREE_KEY_KEY = "TreeKey";
    private static final String HISTORY_KEY = "HistoryKey";

    public final BookDownloaderServiceConnection SERVICE_CONNECTION = new BookDownloaderServiceConnection();

    protected T myCurrentTree;
    protected FBTree.Key myCurrentKey;
    protected ArrayList<FBTree.Key> myHistory;

    public T getCurrentTree() {
        return myCurrentTree;
    }

    protected void init(Intent intent) {
        myCurrentTree = getTreeByKey((FBTree.Key) intent.getSerializableExtra(TREE_KEY_KEY));
        // myCurrentTree must be non-null here, or this call throws.
        myCurrentKey = myCurrentTree.getUniqueKey();
        myHistory = (ArrayList<FBTree.Key>) intent.getSerializableExtra(HISTORY_KEY);
        // An intent without a history extra starts with an empty list.
        if (myHistory == null) {
            myHistory = new ArrayList<FBTree.Key>();
        }
    }

    protected abstract T getTreeByKey(FBTree.Key key);

    public abstract boolean isTreeSelected(FBTree tree);

    protected void onCurrentTreeChanged() {
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (OPEN_TREE_ACTION.equals(intent.getAction())) {
            init(intent);
            onCurrentTreeChanged();
        } else {
            super.onNewIntent(intent);
        }
    }

    /**
     * Makes the tree current: the key of the tree shown before goes to the history, and an
     * OPEN_TREE intent is handed to onNewIntent.
     */
    public void openTree(FBTree tree) {
        if (tree.getOpeningStatus() == FBTree.Status.CANNOT_OPEN) {
            UIUtil.showErrorMessage(this, tree.getOpeningStatusMessage());
            return;
        }
        tree.waitForOpening();
        // Reopening the tree already shown does not push its own key onto the history.
        if (!myCurrentKey.equals(tree.getUniqueKey())) {
            myHistory.add(myCurrentKey);
        }
        // The intent never goes through the system; it is delivered straight to onNewIntent, so
        // this activity instance stays and only its current tree changes.
        onNewIntent(new Intent(this, getClass())
                .setAction(OPEN_TREE_ACTION)
                .putExtra(TREE_KEY_KEY, tree.getUniqueKey())
                .putExtra(HISTORY_KEY, myHistory));
    }
}
