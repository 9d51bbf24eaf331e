/*
 * Tree screen whose whole content is one ListView built in code. Item clicks are forwarded to
 * onListItemClick, which does nothing here, so subclasses override it. The adapter passed to
 * setListAdapter is kept so that getListAdapter can return it typed as TreeAdapter.
 */
package cz.cynobex.mobile.app.core.tree;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.geometerplus.fbreader.tree.FBTree;

/**
 * A tree screen that is one list of the current tree's items.
 */
public abstract class ListTreeActivity<T extends FBTree> extends TreeActivity<T> {
    private ListView myListView;
    private TreeAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myListView = new ListView(this);
        // Gives the list the standard android.R.id.list id, so code that looks up the list by that
        // id finds this view.
        myListView.setId(android.R.id.list);
        myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                onListItemClick(myListView, view, position, id);
            }
        });
        setContentView(myListView);
    }

    public ListView getListView() {
        return myListView;
    }

    public void setListAdapter(TreeAdapter adapter) {
        myAdapter = adapter;
        myListView.setAdapter(adapter);
    }

    public TreeAdapter getListAdapter() {
        return myAdapter;
    }

    public void onListItemClick(ListView listView, View view, int position, long id) {
    }
}
