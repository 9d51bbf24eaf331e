package cz.cynobex.mobile.app.palm.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.palm.action.PalmOpenCatalogAction;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.adapter.CategoryAdapter;
import cz.cynobex.mobile.app.util.UIUtil;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.tree.FBTree;

/**
 * Class represents the category fragment.
 */
public class CategoryFragment extends TreeFragment<NetworkTree> implements ListView.OnScrollListener,
        AdapterView.OnItemClickListener,
        NetworkLibrary.ChangeListener {

    /**
     * Argument keys shared by newInstance and onAttach; both must use the same names.
     */
    private static final String STATE_KEY = "state_key";
    private static final String STATE_POSITION = "state_position";

    /**
     * List containing catalog categories.
     */
    @InjectView(android.R.id.list) protected ListView list;

    private FBTree.Key key;
    private int position;
    private CategoryAdapter adapter;

    /**
     * Creating new instance of CategoryFragment.
     * @param position Selected book
     */
    public static CategoryFragment newInstance(FBTree.Key key, int position) {
        Bundle args = new Bundle();
        // FBTree.Key is stored as a Serializable, so the key type must stay serializable.
        args.putSerializable(STATE_KEY, key);
        args.putInt(STATE_POSITION, position);

        CategoryFragment fr = new CategoryFragment();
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

        // Read here so that key is ready before onActivityCreated calls init. getArguments() is
        // non-null only for instances built through newInstance.
        key = (FBTree.Key) getArguments().getSerializable(STATE_KEY);
        position = getArguments().getInt(STATE_POSITION);
    }

    /**
     * On create view.
     * @param inflater Inflater
     * @param parent Container holding fragment
     * @param savedInstanceState Bundle with state of the fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_catagories, parent, false);

        //noinspection ConstantConditions
        ButterKnife.inject(this, view);
        // The listeners are attached right after injection, because list is null until
        // ButterKnife.inject runs.
        list.setOnScrollListener(this);
        list.setOnItemClickListener(this);
        return view;
    }

    /**
     * On activity created.
     * @param savedInstanceState Bundle with state of the activity
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LauncherActivity activity = (LauncherActivity) getActivity();
        // The adapter is created before init, because the default branch of onLibraryChanged
        // writes into it.
        adapter = new CategoryAdapter(activity);
        list.setAdapter(adapter);
        // init sets the current tree that onScroll and onLibraryChanged depend on.
        init();
        Action action = new PalmOpenCatalogAction(getActivity(), this);
        // An unknown key resolves to the root tree, so checkAndRun always gets a tree.
        NetworkTree tree = getTreeByKey(key);
        checkAndRun(action, tree);
    }

    /**
     * On start method, which add listener to network library content.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Library events are received only between onStart and onStop.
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

    /**
     * On scroll state changed.
     * @param view Current view
     * @param scrollState Current state of the view
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * On scroll method, which detects when the view its scrolling to end for action of loading more books.
     * @param view Current scrolled view
     * @param firstVisible Current first visible item number
     * @param visibleCount Number of visible items
     * @param totalCount Total number of items
     */
    @Override
    public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
        // Loads more when the last visible row is within one of the end. For example, 5 + 10 + 1 =
        // 16 >= 16 triggers loadMoreChildren(16). It repeats on every scroll callback near the
        // end.
        if (firstVisible + visibleCount + 1 >= totalCount) {
            if (getCurrentTree() instanceof NetworkCatalogTree) {
                ((NetworkCatalogTree) getCurrentTree()).loadMoreChildren(totalCount);
            }
        }
    }

    /**
     * On library changed method.
     * @param params Parameters to be passed
     */
    @Override
    public void onLibraryChanged(final NetworkLibrary.ChangeListener.Code code, final Object[] params) {
        // Events may arrive after detach; without this check getActivity() would be used with no
        // activity attached.
        if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                    switch (code) {
                        case InitializationFailed:
                            break;
                        case InitializationFinished:
                            NetworkLibrary.Instance().runBackgroundUpdate(false);
                            break;
                        case Found:
                            // For Found, params[0] must be a NetworkTree.
                            openTree((NetworkTree) params[0]);
                            break;
                        case NotFound:
                            UIUtil.showErrorMessage(getActivity(), "emptyNetworkSearchResults");
                            // Redraws the visible rows after an empty search result.
                            list.invalidateViews();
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
                            updateLoadingProgress();
                            // Every code not listed, including SomeCode fired by
                            // onCurrentTreeChanged, refreshes the list with the current tree's
                            // subtrees.
                            adapter.replaceAll(getCurrentTree().subtrees(), false);
                            break;
                    }
                }
            });
        }
    }

    private void updateLoadingProgress() {
    }

    /**
     * Get tree by his key.
     * @param key Key to be used
     * @return tree by specified key
     */
    @Override
    protected NetworkTree getTreeByKey(FBTree.Key key) {
        NetworkLibrary library = NetworkLibrary.Instance();

        NetworkTree tree = library.getTreeByKey(key);

        // A missing or unknown key gives the root tree instead of null.
        if(tree == null)
            tree = library.getRootTree();

        return tree;
    }

    /**
     * Is tree selected.
     * @param tree Tree to be tested
     * @return boolean representing, if tree is selected
     */
    @Override
    protected boolean isTreeSelected(FBTree tree) {
        // No category is ever marked as selected.
        return false;
    }

    /**
     * On current tree changed method.
     */
    @Override
    public void onCurrentTreeChanged() {
        // Fires SomeCode so that registered listeners refresh through their default branch.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    /**
     * Initialization method.
     */
    @Override
    protected void init() {
        myCurrentTree = getTreeByKey(key);
        // The key is taken from the resolved tree, so it can differ from the argument key after a
        // fallback to the root.
        myCurrentKey = myCurrentTree.getUniqueKey();
        onCurrentTreeChanged();
    }

    /**
     * On item click method.
     * @param parent Current parent of the view
     * @param view Current view
     * @param position Current position of the view
     * @param id Current id of the view
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every adapter item is a NetworkTree.
        NetworkTree tree = (NetworkTree) adapter.getItem(position);
        clickListener.onTreeItemClick(tree);
    }
}
