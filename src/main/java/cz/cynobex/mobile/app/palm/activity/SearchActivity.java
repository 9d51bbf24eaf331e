/*
 * Network list screen with an always-shown, pre-expanded SearchView in the action bar. Each
 * submitted query builds a PalmSearchAction for that pattern. The action runs on the current tree
 * only when it is both visible and enabled for that tree.
 */
package cz.cynobex.mobile.app.palm.activity;

import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.network.action.Action;
import cz.cynobex.mobile.app.palm.action.PalmSearchAction;

/**
 * Searches the store from the search field in the action bar; the list shows the results.
 */
public class SearchActivity extends NetworkListActivity implements SearchView.OnQueryTextListener {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        final SearchView searchView = new SearchView(getSupportActionBar().getThemedContext());
        searchView.setOnQueryTextListener(this);
        final MenuItem item = menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.action_search);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS
                | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        MenuItemCompat.setActionView(item, searchView);
        // Expanding at once shows the search field open on screen instead of as a collapsed icon.
        MenuItemCompat.expandActionView(item);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String pattern) {
        final Action action = new PalmSearchAction(this, pattern);
        if (action.isVisible(getCurrentTree()) && action.isEnabled(getCurrentTree())) {
            action.run(getCurrentTree());
        }
        // Returning true tells SearchView the submit was handled, so it does not launch its own
        // search intent.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String text) {
        // false leaves text changes to SearchView's default handling; nothing is searched while
        // the user types.
        return false;
    }
}
