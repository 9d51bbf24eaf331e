/*
 * Holds a list of trees whose size alone sets the number of detail pages. Each page is a
 * NetworkBookDetailFragment built only from its index, so the trees themselves are never passed to
 * a page here. replaceAllTreeItems swaps the list contents under the list's own lock and then
 * tells the pager to refresh.
 */
package cz.cynobex.mobile.app.palm.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cz.cynobex.mobile.app.palm.fragment.NetworkBookDetailFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.geometerplus.fbreader.tree.FBTree;

/**
 * Pager adapter for related book detail fragments
 */
public class BookInfoPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Synchronized wrapper; the clear-then-addAll pair still needs an explicit lock on this list
     * so readers never see it half filled.
     */
    private final List<FBTree> myItems = Collections.synchronizedList(new ArrayList<FBTree>());


    public BookInfoPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    @Override
    public Fragment getItem(int position) {
        //fill each page with relative book
        return NetworkBookDetailFragment.newInstance(position);
    }

    @Override
    public int getCount() {
        return myItems.size();
    }

    public void replaceAllTreeItems(Collection<FBTree> items) {
        synchronized (myItems) {
            myItems.clear();
            myItems.addAll(items);
        }
        // Called after the lock is released, so the pager's calls back into getCount do not run
        // while the lock is held.
        notifyDataSetChanged();
    }
}
