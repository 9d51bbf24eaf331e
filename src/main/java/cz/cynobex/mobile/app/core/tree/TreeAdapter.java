/*
 * ListAdapter for tree screens that also lets callers add, insert, remove, index and replace
 * FBTree items, and get the first selected one.
 */
package cz.cynobex.mobile.app.core.tree;

import android.widget.ListAdapter;

import java.util.Collection;

import org.geometerplus.fbreader.tree.FBTree;

public interface TreeAdapter extends ListAdapter {
    void remove(FBTree tree);

    void add(FBTree tree);

    void add(int position, FBTree tree);

    void replaceAll(Collection<FBTree> items, boolean shouldInvalidate);

    int getIndex(FBTree tree);

    FBTree getFirstSelectedItem();
}
