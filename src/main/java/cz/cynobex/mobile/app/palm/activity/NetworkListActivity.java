/*
 * Shows a network library tree as a list and keeps it in step with the shared NetworkLibrary
 * singleton. onCreate fills the adapter and tries to open the current tree through checkAndRun.
 * checkAndRun runs an action at once, or after an authentication dialog when a catalog's
 * visibility is undefined. Between onStart and onStop the activity is bound to the service and
 * registered as a change listener. Each library change is handled on the UI thread by showing a
 * message, opening a tree or refreshing the adapter, and scrolling near the end asks the current
 * catalog for more children.
 */
package cz.cynobex.mobile.app.palm.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.Util;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.core.network.action.OpenCatalogAction;
import cz.cynobex.mobile.app.core.tree.ListTreeActivity;
import cz.cynobex.mobile.app.palm.action.ShowBookInfoAction;
import cz.cynobex.mobile.app.palm.adapter.CategoryAdapter;
import cz.cynobex.mobile.app.palm.utils.Analytics;
import cz.cynobex.mobile.app.util.UIUtil;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.util.ZLBoolean3;

public abstract class NetworkListActivity extends ListTreeActivity<NetworkTree> implements AbsListView.OnScrollListener, NetworkLibrary.ChangeListener {

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setListAdapter(new CategoryAdapter(this));
        // The scroll listener registered here drives paging in onScroll.
        getListView().setOnScrollListener(this);
        init(getIntent());
        attemptOpenTree();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Binding and listener registration last only while started; onStop undoes them in reverse
        // order, so no change events reach a stopped activity.
        SERVICE_CONNECTION.bindToService(this, null);
        NetworkLibrary.Instance().addChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // SomeCode matches no named case in onLibraryChanged, so it reaches the default branch and
        // reloads the list from the current tree's subtrees.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            // The action-bar up button behaves like the back key.
            case android.R.id.home:
                onBackPressed();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected NetworkTree getTreeByKey(FBTree.Key key) {
        NetworkLibrary library = NetworkLibrary.Instance();
        NetworkTree tree = library.getTreeByKey(key);
        if (tree == null) {
            tree = library.getRootTree();
        }
        return tree;
    }

    /**
     * Called from onCreate and again on InitializationFinished, so opening is retried once the
     * library is ready.
     */
    private void attemptOpenTree() {
        Action openAction = new OpenCatalogAction(this);
        NetworkTree tree = getCurrentTree();
        checkAndRun(openAction, tree);
    }


    @Override
    protected void onCurrentTreeChanged() {
        NetworkLibrary.Instance().fireModelChangedEvent(
                NetworkLibrary.ChangeListener.Code.SomeCode
        );
    }

    /**
     * Non-catalog trees run the action at once. A catalog with visibility TRUE runs immediately.
     * With UNDEFINED, an authentication dialog is shown, and its callback checks visibility again
     * before running. Any other visibility does nothing.
     */
    private void checkAndRun(Action action, NetworkTree tree) {
        if (tree instanceof NetworkCatalogTree) {
            final NetworkCatalogTree catalogTree = (NetworkCatalogTree) tree;
            switch (catalogTree.getVisibility()) {
                case B3_TRUE:
                    action.run(tree);
                    break;
                case B3_UNDEFINED:
                    Util.runAuthenticationDialog(this, tree.getLink(), new Runnable() {
                        @Override
                        public void run() {
                            if (catalogTree.getVisibility() == ZLBoolean3.B3_TRUE) {
                                if (action.Code != 22) {
                                    action.run(tree);
                                }
                            }
                        }
                    });
                    break;
            }
        } else {
            action.run(tree);
        }
    }

    @Override
    public boolean isTreeSelected(FBTree fbTree) {
        return false;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Catalog rows open the catalog and other rows show book info. The analytics event is
        // filed under the network library or the catalog depending on the concrete subclass. It is
        // logged before the visible and enabled checks, so a click is recorded even when no action
        // runs.
        NetworkTree tree = (NetworkTree) getListAdapter().getItem(position);
        final Action action;
        String analyticsAction;
        if (tree instanceof NetworkCatalogTree) {
            action = new OpenCatalogAction(this);
            analyticsAction = Analytics.ACTION_DISPLAY_GENRE;

        } else {
            action = new ShowBookInfoAction(this);
            analyticsAction = Analytics.ACTION_DISPLAY_BOOK;

        }

        if (this instanceof MyNetworkLibraryActivity)
            Analytics.networkLibrary(this, analyticsAction, tree.getTreeTitle());
        else
            Analytics.catalog(this, analyticsAction, tree.getTreeTitle());
        if (action.isVisible(tree) && action.isEnabled(tree)) {
            checkAndRun(action, tree);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // ignore
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Loads more once the last row is close: with first 10, visible 9 and total 20, 10 + 9 + 1
        // = 20 >= 20, so the catalog is asked for children from offset 20.
        if (firstVisibleItem + visibleItemCount + 1 >= totalItemCount) {
            NetworkTree tree = getCurrentTree();
            if (tree instanceof NetworkCatalogTree) {
                ((NetworkCatalogTree) tree).loadMoreChildren(totalItemCount);
            }

        }
    }

    @Override
    public void onLibraryChanged(final NetworkLibrary.ChangeListener.Code code, final Object[] params) {
        // All handling is posted to the UI thread because it touches views and the adapter.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (code) {
                    case InitializationFailed:
                        break;
                    case InitializationFinished:
                        // After initialization a background update starts and the open attempt
                        // from onCreate is repeated.
                        NetworkLibrary.Instance().runBackgroundUpdate(false);
                        attemptOpenTree();
                        break;
                    case Found:
                        // Found carries the tree to open as its first parameter.
                        openTree((NetworkTree) params[0]);
                        break;
                    case NotFound:
                        UIUtil.showErrorMessage(NetworkListActivity.this, "emptyNetworkSearchResults");
                        getListView().invalidateViews();
                        break;
                    case EmptyCatalog:
                        UIUtil.showErrorMessage(NetworkListActivity.this, "emptyCatalog");
                        break;
                    case AuthorizationFailed:
                        UIUtil.showMessageText(NetworkListActivity.this, getString(R.string.MyNetworkLibrary_LoginError));
                        break;
                    case EmptyNetworkLibrary:
                        UIUtil.showMessageText(NetworkListActivity.this, getString(R.string.MyNetworkLibrary_EmptyError));
                        break;
                    case ServerError:
                        UIUtil.showMessageText(NetworkListActivity.this, getString(R.string.ServerError));
                        break;
                    case NetworkError:
                        UIUtil.showMessageText(NetworkListActivity.this, getString(R.string.NetworkError));
                        break;
                    default:
                        // Every other code replaces the adapter contents with the current tree's
                        // subtrees.
                        getListAdapter().replaceAll(getCurrentTree().subtrees(), true);
                        break;
                }
            }
        });
    }

    @Override
    protected void onStop() {
        NetworkLibrary.Instance().removeChangeListener(this);
        SERVICE_CONNECTION.unbind(this);
        super.onStop();
    }

}
