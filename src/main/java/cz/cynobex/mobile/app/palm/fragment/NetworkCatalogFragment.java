/*
 * Shows a network catalog as swipeable tabs. The tree key from the arguments picks a catalog tree,
 * or the library root when the key finds none, and that tree's subtrees become the pages of a view
 * pager bound to a sliding tab strip. onCreateView builds the adapter and pager, and init, called
 * from onActivityCreated, fills them, so the views must exist before init runs. A change of the
 * current tree is broadcast as a library model change.
 */
package cz.cynobex.mobile.app.palm.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.palm.adapter.SlidingTabsTreeAdapter;
import cz.cynobex.mobile.app.palm.utils.Analytics;
import cz.cynobex.mobile.app.palm.utils.PalmUtils;
import cz.cynobex.mobile.app.view.SlidingTabLayout;

import java.util.List;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.tree.FBTree;

public class NetworkCatalogFragment extends TreeFragment<NetworkTree> {
    public static final String TAG = NetworkCatalogFragment.class.getSimpleName();

    public static NetworkCatalogFragment newInstance(FBTree.Key treeKey) {
        NetworkCatalogFragment fragment = new NetworkCatalogFragment();
        Bundle args = new Bundle();
        args.putSerializable(TreeFragment.TREE_KEY_KEY, treeKey);
        fragment.setArguments(args);
        return fragment;
    }

    private SlidingTabsTreeAdapter adapter;

    @InjectView(R.id.sliding_tab_layout)
    protected SlidingTabLayout slidingTabLayout;
    @InjectView(R.id.main_view_pager)
    protected ViewPager viewPager;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this argument myCurrentKey stays null, and the tree comes from whatever the
        // library returns for that key, with the root as fallback.
        if (getArguments() != null && getArguments().containsKey(TreeFragment.TREE_KEY_KEY)) {
            myCurrentKey = (FBTree.Key) getArguments().getSerializable(TreeFragment.TREE_KEY_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_network_catalog, container, false);
        ButterKnife.inject(this, fragmentView);
        adapter = new SlidingTabsTreeAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // Keeps up to two pages on each side of the current one alive instead of rebuilding them
        // on swipe.
        viewPager.setOffscreenPageLimit(2);
        final int pageMargin = (int) getResources().getDimension(R.dimen.activity_horizontal_margin);
        viewPager.setPageMargin(pageMargin);
        // The strip is bound here to the empty adapter and bound again in init after the pages are
        // replaced, so the tabs match the new subtrees.
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.cynobex_main_color));
        return fragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Analytics.onScreenStart(getActivity(), getString(R.string.MenuCatalog));
        init();
    }

    @Override
    protected NetworkTree getTreeByKey(FBTree.Key key) {
        final NetworkLibrary library = NetworkLibrary.Instance();
        NetworkTree catalogTree = library.getTreeByKey(key);
        if (catalogTree == null) {
            catalogTree = library.getRootTree();
        }
        return catalogTree;
    }

    @Override
    protected boolean isTreeSelected(FBTree tree) {
        // No subtree is ever shown as selected in this fragment.
        return false;
    }

    @Override
    public void onCurrentTreeChanged() {
        // Every library listener receives SomeCode; NetworkBookDetailFragment, for example,
        // rebuilds its buttons for any code other than InitializationFailed.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    @Override
    protected void init() {
        myCurrentTree = getTreeByKey(myCurrentKey);
        // The subtrees are loaded into the adapter even when they fail validation.
        final List<FBTree> subtrees = getCurrentTree().subtrees();
        if (!PalmUtils.TreeValidator.isSubtreesValid(subtrees)) {
            //TODO handle this
        }
        adapter.replaceAllTreeItems(subtrees);
        //By default tab in the MidIndex is selected
        viewPager.setCurrentItem(1, false);
        slidingTabLayout.setViewPager(viewPager);
    }


}
