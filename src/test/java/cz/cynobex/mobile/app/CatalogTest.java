/*
 * Drives the launcher's online catalog screen against the test store server. It checks the three
 * tabs, paging of the books grid, opening a genre, error toasts, the drawer's effect on the
 * options menu, and opening a catalog from a URL intent. Tests reach fragments through tab and
 * list, which find a tab by the position stored in its arguments and then its list or grid. Counts
 * that depend on store responses are checked through waitFor rather than read directly.
 */
package cz.cynobex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cz.cynobex.mobile.app.core.library.LibraryActivity;
import cz.cynobex.mobile.app.palm.activity.BooksCategoryActivity;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.fragment.BooksGridFragment;
import cz.cynobex.mobile.app.palm.fragment.CategoryFragment;
import cz.cynobex.mobile.app.palm.fragment.NetworkCatalogFragment;

import ebookstore.StoreServer;

import java.util.HashSet;
import java.util.Set;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class CatalogTest extends AppTest {

    /**
     * Scans the catalog fragment's child fragments for the one whose "state_position" argument
     * equals index, skipping null slots. An unmatched index fails the test with an AssertionError
     * instead of returning null, so callers can use the result directly.
     */
    private static Fragment tab(LauncherActivity launcher, int index) {
        final Fragment catalog = launcher.getSupportFragmentManager().findFragmentByTag(NetworkCatalogFragment.TAG);
        for (Fragment fragment : catalog.getChildFragmentManager().getFragments()) {
            if (fragment != null && fragment.getArguments().getInt("state_position") == index) {
                return fragment;
            }
        }
        throw new AssertionError("no tab " + index);
    }

    /**
     * Genre tabs are CategoryFragment instances holding the standard android.R.id.list view. Every
     * other tab is assumed to hold R.id.booksGrid.
     */
    private static AbsListView list(Fragment fragment) {
        return (AbsListView) fragment.getView().findViewById(fragment instanceof CategoryFragment ? android.R.id.list : R.id.booksGrid);
    }

    @Test
    public void catalogHomeShowsTabsOfGenresAndBooks() throws Exception {
        final LauncherActivity launcher = openCatalog();
        // The tab strip is the first child of the sliding tab layout, with one title view per tab
        // in order. The pager opening on item 1 makes the middle tab the selected one.
        final ViewGroup strip = (ViewGroup) ((ViewGroup) launcher.findViewById(R.id.sliding_tab_layout)).getChildAt(0);
        assertEquals(3, strip.getChildCount());
        assertEquals("Žánry", ((TextView) strip.getChildAt(0)).getText().toString());
        assertEquals("Novinky", ((TextView) strip.getChildAt(1)).getText().toString());
        assertEquals("Nejprodávanější", ((TextView) strip.getChildAt(2)).getText().toString());
        assertTrue(strip.getChildAt(1).isSelected());
        assertEquals(1, ((ViewPager) launcher.findViewById(R.id.main_view_pager)).getCurrentItem());

        assertTrue(tab(launcher, 0) instanceof CategoryFragment);
        // Both tabs fill from the store, so this waits for 6 genres and a first page of 10 books
        // before reading any item.
        waitFor(() -> list(tab(launcher, 0)).getCount() == 6 && list(tab(launcher, 1)).getCount() == 10);
        assertEquals("Detektivky", ((NetworkCatalogTree) list(tab(launcher, 0)).getItemAtPosition(0)).getName());

        final AbsListView grid = list(tab(launcher, 1));
        assertTrue(tab(launcher, 1) instanceof BooksGridFragment);
        // Builds a cell straight from the adapter, so the binding of name, author and cover is
        // checked without a layout pass.
        final View item = grid.getAdapter().getView(0, null, grid);
        assertFalse(((TextView) item.findViewById(R.id.bookName)).getText().toString().isEmpty());
        assertFalse(((TextView) item.findViewById(R.id.bookAuthor)).getText().toString().isEmpty());
        assertNotNull(((ImageView) item.findViewById(R.id.bookImage)).getDrawable());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        final LauncherActivity launcher = openCatalog();
        final BooksGridFragment novinky = (BooksGridFragment) tab(launcher, 1);
        waitFor(() -> list(novinky).getCount() == 10);
        // Each call reports the last rows as visible, e.g. first 2 + 8 visible = 10 of 10. The
        // test then waits for the next 10 items before scrolling again.
        novinky.onScroll(list(novinky), 2, 8, 10);
        waitFor(() -> list(novinky).getCount() == 20);
        novinky.onScroll(list(novinky), 12, 8, 20);
        waitFor(() -> list(novinky).getCount() == 30);
        novinky.onScroll(list(novinky), 22, 8, 30);
        // After a third end-of-list scroll settles, the grid must hold exactly 30 distinct items.
        settle();
        final Set<Object> books = new HashSet<Object>();
        for (int i = 0; i < list(novinky).getCount(); ++i) {
            books.add(list(novinky).getItemAtPosition(i));
        }
        assertEquals(30, books.size());
    }

    @Test
    public void genreTapListsItsBooks() throws Exception {
        final LauncherActivity launcher = openCatalog();
        final AbsListView genres = list(tab(launcher, 0));
        waitFor(() -> genres.getCount() == 6);
        // A null view still fires the list's click listener for position 0, the first genre. The
        // activity it starts is built by startNext.
        genres.performItemClick(null, 0, 0);
        final BooksCategoryActivity genre = startNext(BooksCategoryActivity.class).get();
        final ListView books = genre.getListView();
        waitFor(() -> books.getCount() == 7);
        final View row = books.getAdapter().getView(0, null, books);
        assertFalse(((TextView) row.findViewById(R.id.primaryTextView)).getText().toString().isEmpty());
        assertEquals(View.VISIBLE, row.findViewById(R.id.secondaryTextView).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.book_status_icon).getVisibility());
    }

    /**
     * Toasts are reset first so the wait below only sees a toast raised by this genre. The outcome
     * is read from that toast, not from the started screen.
     */
    private String openGenre(LauncherActivity launcher, int index) throws Exception {
        ShadowToast.reset();
        final AbsListView genres = list(tab(launcher, 0));
        waitFor(() -> genres.getCount() == 6);
        genres.performItemClick(null, index, index);
        startNext(BooksCategoryActivity.class);
        waitFor(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void catalogErrorsAreShown() throws Exception {
        final LauncherActivity launcher = openCatalog();
        // Genre 5 is served as an empty catalog. A one-shot 503 and then a stopped store give the
        // server and network error strings. startStore sits in finally so later tests get a
        // running store even if the assertion fails.
        assertEquals("Katalog je prázdný.", openGenre(launcher, 5));
        StoreServer.failNext(503);
        assertEquals(launcher.getString(R.string.ServerError), openGenre(launcher, 1));
        stopStore();
        try {
            assertEquals(launcher.getString(R.string.NetworkError), openGenre(launcher, 2));
        } finally {
            startStore();
        }
    }

    @Test
    public void drawerOpensOverTheMenuAndItsEntriesOpenTheirScreens() throws Exception {
        final LauncherActivity launcher = openCatalog();
        Menu menu = new RoboMenu(launcher);
        launcher.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.action_search));
        final DrawerLayout drawer = (DrawerLayout) launcher.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // openDrawer animates, so each pass steps the drawer's scroller and the main looper by one
        // 16 ms frame. It gives up after 100 frames.
        for (int i = 0; i < 100 && !drawer.isDrawerOpen(Gravity.START); ++i) {
            drawer.computeScroll();
            SystemClock.sleep(16);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A fresh menu is created after the drawer opens; the search action must then be absent.
        menu = new RoboMenu(launcher);
        launcher.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.action_search));
        launcher.findViewById(R.id.btnMenuLocalLibrary).performClick();
        startNext(LibraryActivity.class);
    }

    @Test
    public void catalogUrlIntentOpensThatCatalog() throws Exception {
        final LauncherActivity launcher = openCatalog();
        final String url = "https://api.ebookstore.example/web/opds/p/novinky";
        final Intent intent = new Intent("android.fbreader.action.OPEN_NETWORK_CATALOG", Uri.parse(url));
        // The intent is delivered as a new intent to the running launcher, whose current tree must
        // then be the catalog at that exact URL.
        launcherController.newIntent(intent);
        assertEquals(url, ((NetworkCatalogTree) launcher.getCurrentTree()).getUrl());

        // A URL matching no known catalog leaves the current tree unchanged. The catalog reached
        // before keeps its children in the shared NetworkLibrary.
        launcherController.newIntent(intent.setData(Uri.parse("https://api.ebookstore.example/unknown")));
        assertEquals(url, ((NetworkCatalogTree) launcher.getCurrentTree()).getUrl());
        assertTrue(NetworkLibrary.Instance().getCatalogTreeByUrl(url).hasChildren());
    }
}
