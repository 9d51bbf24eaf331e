/*
 * Tab pager adapter backed by a synchronized list of trees. The tab count is one less than the
 * list size. Position 0 becomes a CategoryFragment and every other position a BooksGridFragment,
 * each built from the tree's unique key and its position. For example, replaceAllTreeItems with
 * [A, B, C] stores [C, B, A] and shows two tabs: C as categories and B as a grid. A gets no tab
 * but is still returned by getTreeItem(2).
 */
package cz.cynobex.mobile.app.palm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cz.cynobex.mobile.app.palm.fragment.BooksGridFragment;
import cz.cynobex.mobile.app.palm.fragment.CategoryFragment;
import cz.cynobex.mobile.app.palm.fragment.TreeFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.tree.FBTree;

public class SlidingTabsTreeAdapter extends FragmentPagerAdapter {

    private final List<FBTree> myItems = Collections.synchronizedList(new ArrayList<FBTree>());

    public SlidingTabsTreeAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return getTreeItemsCount();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The title comes from the same index as the fragment, so tab labels follow the stored,
        // reversed order.
        return myItems.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        final FBTree.Key key = myItems.get(position).getUniqueKey();

        TreeFragment treeFragment;

        // Only the first tab lists categories; all later tabs show books in a grid.
        switch (position) {
            case 0:
                treeFragment = CategoryFragment.newInstance(key, position);
                break;
            default:
                treeFragment = BooksGridFragment.newInstance(key, position);
        }
        return treeFragment;
    }

    public void removeTreeItem(FBTree item) {
        synchronized (myItems) {
            myItems.remove(item);
        }
        notifyDataSetChanged();
    }

    public void addTreeItem(FBTree item) {
        synchronized (myItems) {
            myItems.add(item);
            notifyDataSetChanged();
        }
    }

    public void addTreeItem(int position, FBTree item) {
        synchronized (myItems) {
            myItems.add(position, item);
            notifyDataSetChanged();
        }
    }

    /**
     * Removes all items and inserts element collection.
     * Also will reverse order.
     *
     * @param collection Collection of tree items
     */
    public void replaceAllTreeItems(Collection<FBTree> collection) {
        synchronized (myItems) {
            myItems.clear();
            myItems.addAll(collection);
            // Reversed after insertion, so the collection's last element becomes tab 0 and its
            // first element is the item left without a tab.
            Collections.reverse(myItems);
        }
        notifyDataSetChanged();
    }

    /**
     * Number of tabs, one less than the number of items
     *
     * @return Items count - 1
     */
    public int getTreeItemsCount() {
        // Three stored items give two tabs; the final list entry is never turned into a page.
        return myItems.size() - 1;
    }

    public FBTree getTreeItem(int position) {
        return myItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter names its cached fragment by this id, so a position reuses the
        // fragment first created for it.
        return position;
    }

    public int getIndex(FBTree tree) {
        return myItems.indexOf(tree);
    }

    public FBTree getFirstSelectedItem() {
        return null;
    }
}
