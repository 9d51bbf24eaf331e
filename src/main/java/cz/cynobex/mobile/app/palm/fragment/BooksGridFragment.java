/*
 * Shows the children of one network catalog tree as a grid of books. newInstance puts a tree key
 * and a position into the fragment arguments, and onAttach reads them back. onCreateView binds the
 * grid and its listeners. onActivityCreated then attaches a BooksAdapter, resolves the current
 * tree through init and runs PalmOpenCatalogAction on that tree. Between onStart and onStop the
 * fragment listens to the shared NetworkLibrary instance, and each change is handled on the UI
 * thread. Scrolling near the end asks a catalog tree to load more children, and a tap hands the
 * tapped tree to clickListener.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.palm.action.PalmOpenCatalogAction;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.adapter.BooksAdapter;
import cz.cynobex.mobile.app.util.UIUtil;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.tree.FBTree;

/**
 * Class represents catalog books for online store.
 */

public class BooksGridFragment extends TreeFragment<NetworkTree> implements GridView.OnScrollListener,
        NetworkLibrary.ChangeListener,
        AdapterView.OnItemClickListener {

    /**
     * Argument keys under which newInstance stores the tree key and position, and under which
     * onAttach reads them back.
     */
    private static final String STATE_KEY = "state_key";
    private static final String STATE_POSITION = "state_position";

    /**
     * Set by ButterKnife.inject in onCreateView from the view with id booksGrid, and null before
     * that.
     */
    @InjectView(R.id.booksGrid) protected GridView grid;

    private BooksAdapter adapter;
    /**
     * Key of the tree to show, read from the arguments in onAttach; init and onActivityCreated
     * resolve it through getTreeByKey.
     */
    private FBTree.Key key;
    private int position;


    /**
     * Creating new instance of  BooksGridFragment.
     * @param position Selected book
     */
    public static BooksGridFragment newInstance(FBTree.Key key, int position) {
        // Values go into the arguments bundle rather than fields so they are restored when the
        // system recreates the fragment.
        Bundle args = new Bundle();
        args.putSerializable(STATE_KEY, key);
        args.putInt(STATE_POSITION, position);
        BooksGridFragment fr = new BooksGridFragment();
        fr.setArguments(args);
        return fr;
    }

    /**
     * On attach fragment to the activity.
     * @param activity Activity to which the fragment is added
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView and onActivityCreated, so key is set before init
        // resolves it.
        key = (FBTree.Key) getArguments().getSerializable(STATE_KEY);
        position = getArguments().getInt(STATE_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_books, parent, false);

        //noinspection ConstantConditions
        ButterKnife.inject(this, view);
        grid.setOnScrollListener(this);
        grid.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast requires the host activity to be a LauncherActivity; any other host throws
        // ClassCastException here.
        LauncherActivity activity = (LauncherActivity) getActivity();
        adapter = new BooksAdapter(activity);
        grid.setAdapter(adapter);
        // init sets myCurrentTree, which onScroll and the default branch of onLibraryChanged read
        // through getCurrentTree, so it must run before those callbacks need it.
        init();
        Action action = new PalmOpenCatalogAction(getActivity(), this);
        // An unknown key falls back to the root tree inside getTreeByKey.
        NetworkTree tree = getTreeByKey(key);
        checkAndRun(action, tree);
    }

    /**
     * On start method, which add listener to network library content.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Adding the listener here and removing it in onStop keeps library events flowing only
        // while the fragment is started.
        NetworkLibrary.Instance().addChangeListener(this);
    }

    /**
     * On stop method, which remove listener from network library content.
     */
    @Override
    public void onStop() {
        super.onStop();
        NetworkLibrary.Instance().removeChangeListener(this);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * On scrolling method, which detects when the view its scrolling to end for action of loading more books.
     * @param view Current scrolled view
     * @param firstVisible Current first visible item number
     * @param visibleCount Number of visible items
     * @param totalCount Total number of items
     */
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Fires when the visible rows reach within one item of the end: firstVisible 10,
        // visibleCount 8, totalCount 19 gives 19 >= 19 and calls loadMoreChildren(19), while
        // totalCount 20 does not. An empty grid (0 + 0 + 1 >= 0) also fires, and repeated scroll
        // callbacks can request the same count again.
        if (firstVisible + visibleCount + 1 >= totalCount) {
            // Only catalog trees can load more children; any other tree is left unchanged.
            if (getCurrentTree() instanceof NetworkCatalogTree) {
                ((NetworkCatalogTree) getCurrentTree()).loadMoreChildren(totalCount);
            }
        }
    }

    @Override
    public void onLibraryChanged(final NetworkLibrary.ChangeListener.Code code, final Object[] params) {
        // The isAdded check skips events that arrive while the fragment is detached and
        // getActivity would be null; the handling is posted to the UI thread because it touches
        // views.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    switch (code) {
                        // A failed initialization is ignored here.
                        case InitializationFailed:
                            break;
                        case InitializationFinished:
                            NetworkLibrary.Instance().runBackgroundUpdate(false);
                            break;
                        case Found:
                            // Found carries the matching tree as the first parameter.
                            openTree((NetworkTree) params[0]);
                            break;
                        case NotFound:
                            UIUtil.showErrorMessage(getActivity(), "emptyNetworkSearchResults");
                            // Redraws the cells already on screen after the empty-result message.
                            grid.invalidateViews();
                            break;
                        case EmptyCatalog:
                            UIUtil.showErrorMessage(getActivity(), "emptyCatalog");
                            break;
                        case ServerError:
                            UIUtil.showMessageText(getActivity(), getString(R.string.ServerError));
                            break;
                        case NetworkError:
                            UIUtil.showMessageText(getActivity(), getString(R.string.NetworkError));
                            break;
                        default:
                            // Every code without its own case, including SomeCode from
                            // onCurrentTreeChanged, refills the adapter with the current tree's
                            // subtrees.
                            updateLoadingProgress();
                            adapter.replaceAll(getCurrentTree().subtrees(), false);
                            break;
                    }
                }
            });
        }
    }

    private void updateLoadingProgress() {
    }

    @Override
    protected NetworkTree getTreeByKey(FBTree.Key key) {
        NetworkLibrary library = NetworkLibrary.Instance();

        NetworkTree tree = library.getTreeByKey(key);

        // If the library has no tree for the key, the root tree is shown instead.
        if(tree == null)
            tree = library.getRootTree();

        return tree;
    }

    @Override
    protected boolean isTreeSelected(FBTree tree) {
        // No item in this grid is ever marked as selected.
        return false;
    }

    /**
     * On current tree changed method.
     */
    @Override
    public void onCurrentTreeChanged() {
        // Listeners of this class handle SomeCode in the default branch of onLibraryChanged by
        // reloading the adapter.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    /**
     * Initialization method.
     */
    @Override
    protected void init() {
        // Records the current tree and its unique key before announcing the change, so listeners
        // see the new tree.
        myCurrentTree = getTreeByKey(key);
        myCurrentKey = myCurrentTree.getUniqueKey();
        onCurrentTreeChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter item at the tapped position is cast to NetworkTree and passed on to
        // clickListener.
        NetworkTree tree = (NetworkTree) adapter.getItem(position);
        clickListener.onTreeItemClick(tree);
    }
}
