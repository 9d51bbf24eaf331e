/*
 * Checks catalog search from two entry points. The search menu item opens SearchActivity, where a
 * submitted query either fills the list with matching books or raises a no-results toast. The
 * platform search intent is handed to NetworkSearchActivity, which stores the pattern and fills
 * the launcher's search tree, which the books grid then shows.
 */
package cz.cynobex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;

import cz.cynobex.mobile.app.core.network.NetworkSearchActivity;
import cz.cynobex.mobile.app.palm.action.PalmSearchAction;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.activity.SearchActivity;
import cz.cynobex.mobile.app.palm.fragment.NetworkCatalogFragment;

import java.util.Arrays;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;
import org.geometerplus.fbreader.network.tree.SearchCatalogTree;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SearchTest extends AppTest {

    @Test
    public void searchScreenListsTheMatchesOrSaysThereAreNone() throws Exception {
        final LauncherActivity launcher = openCatalog();
        shadowOf(launcher).clickMenuItem(R.id.action_search);
        // The launcher is paused and stopped, as when another activity covers it, before the
        // started SearchActivity is built.
        launcherController.pause().stop();
        final SearchActivity search = startNext(SearchActivity.class).get();
        final ListView list = search.getListView();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(search.findViewById(R.id.search_src_text).isShown());

        search.onQueryTextSubmit("HORÁK");
        assertFalse(new PalmSearchAction(search, "x").isEnabled(search.getCurrentTree()));
        // The upper-case query is expected to match two books whose summary is the author's name
        // as stored.
        waitFor(() -> search.getCurrentTree() instanceof SearchCatalogTree && list.getCount() == 2);
        for (int i = 0; i < 2; ++i) {
            assertEquals("Radek Horák", ((NetworkBookTree) list.getItemAtPosition(i)).getSummary());
        }

        ShadowToast.reset();
        search.onQueryTextSubmit("zzz");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Hledání nic nenašlo.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchKeyPatternReachesNetworkSearch() throws Exception {
        final LauncherActivity launcher = openCatalog();
        assertTrue(launcher.onSearchRequested());
        launcherController.pause();

        // The search tree's unique key goes into APP_DATA so NetworkSearchActivity can find the
        // tree to fill. The activity finishes at once after taking the query.
        final SearchCatalogTree tree = PalmSearchAction.getSearchTree(launcher.getCurrentTree());
        final Bundle appData = new Bundle();
        appData.putSerializable("TreeKey", tree.getUniqueKey());
        final NetworkSearchActivity search = Robolectric.buildActivity(NetworkSearchActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "přes")
                        .putExtra(SearchManager.APP_DATA, appData)).setup().get();
        assertTrue(search.isFinishing());
        assertEquals("přes", NetworkLibrary.Instance().NetworkSearchPatternOption.getValue());
        waitFor(() -> tree.subtrees().size() == 2);

        // After resume, the second child fragment shows the tree's two subtrees in the same order.
        launcherController.resume();
        final AbsListView grid = (AbsListView) launcher.getSupportFragmentManager().findFragmentByTag(NetworkCatalogFragment.TAG)
                .getChildFragmentManager().getFragments().get(1).getView().findViewById(R.id.booksGrid);
        waitFor(() -> grid.getCount() == 2);
        assertEquals(tree.subtrees(), Arrays.asList(grid.getItemAtPosition(0), grid.getItemAtPosition(1)));
    }
}
