/*
 * Runs Robolectric scenarios on a store book's detail screen: opening a book from the catalog grid
 * and paging between its siblings, buying a paid book in the browser, downloading and reading a
 * book or its demo, finding downloaded books in the local library and reopening them from the
 * reader, and laying out the action buttons for each mix of links and files. Most tests start from
 * openBook, which waits for the grid to fill and then starts the detail activity the tap
 * requested. Assertions read each pager page's views and compare the action button labels joined
 * into one string.
 */
package cz.cynobex.mobile.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.GoogleAnalytics;
import android.widget.AbsListView;
import android.widget.TextView;

import cz.cynobex.mobile.app.core.FBReader;
import cz.cynobex.mobile.app.core.api.FBReaderIntents;
import cz.cynobex.mobile.app.core.library.LibraryActivity;
import cz.cynobex.mobile.app.core.network.action.NetworkBookActions;
import cz.cynobex.mobile.app.core.libraryService.BookCollectionShadow;
import cz.cynobex.mobile.app.palm.activity.BookDetailActivity;
import cz.cynobex.mobile.app.palm.activity.LauncherActivity;
import cz.cynobex.mobile.app.palm.activity.NetworkBookInfoActivity;
import cz.cynobex.mobile.app.palm.fragment.NetworkCatalogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.NetworkBookItem;
import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.opds.OPDSCustomNetworkLink;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;
import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoCollection;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoWithDate;
import org.geometerplus.zlibrary.core.util.MimeType;
import org.junit.Test;
import org.robolectric.Robolectric;

public class BookTest extends AppTest {
    /**
     * These are the four action slots in the order buttons() reports them.
     */
    private static final int[] BUTTONS = {R.id.book_action_button1, R.id.book_action_button2,
            R.id.book_action_button3, R.id.book_action_button4};

    /**
     * Taps the book at that place of the "Novinky" grid; the book's detail opens.
     */
    private NetworkBookInfoActivity openBook(int index) throws Exception {
        final LauncherActivity launcher = openCatalog();
        final Fragment catalog = launcher.getSupportFragmentManager().findFragmentByTag(NetworkCatalogFragment.TAG);
        // The second child fragment of the catalog holds the grid of new books.
        final AbsListView grid = (AbsListView) catalog.getChildFragmentManager().getFragments().get(1)
                .getView().findViewById(R.id.booksGrid);
        // Waits until all ten books are in the grid so the tapped position exists.
        waitFor(() -> grid.getCount() == 10);
        // Clicks at the given position and passes the index as the item id too.
        grid.performItemClick(null, index, index);
        return openedBook();
    }

    private NetworkBookInfoActivity openedBook() throws Exception {
        final NetworkBookInfoActivity info = startNext(NetworkBookInfoActivity.class).get();
        // The pager's adapter is set once the activity has its books, and settle then lets the
        // pages lay out.
        waitFor(() -> ((ViewPager) info.findViewById(R.id.bookPager)).getAdapter() != null);
        settle();
        return info;
    }

    private static View page(NetworkBookInfoActivity info, int position) {
        for (Fragment fragment : info.getSupportFragmentManager().getFragments()) {
            // Pages are found by the position argument each page fragment carries, because the
            // manager's list can hold null entries and pages other than the current one.
            if (fragment != null && fragment.getArguments().getInt("state_position") == position) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no page " + position);
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The labels of the visible action buttons, and "-" for a hidden one.
     */
    private static String buttons(View page) {
        final StringBuilder labels = new StringBuilder();
        for (int id : BUTTONS) {
            final View button = page.findViewById(id);
            // A paid book with a demo yields "Koupit|Stáhnout ukázku|-|-|": every slot ends with
            // '|', and a hidden slot shows as '-'.
            labels.append(button.getVisibility() == View.VISIBLE ? ((TextView) button).getText() : "-").append('|');
        }
        return labels.toString();
    }

    @Test
    public void bookTapOpensItsDetailAmongItsSiblings() throws Exception {
        final NetworkBookInfoActivity info = openBook(1);
        final ViewPager pager = (ViewPager) info.findViewById(R.id.bookPager);
        // All ten grid books become pages, and the tapped index is the current one.
        assertEquals(10, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        final View page = page(info, 1);
        final NetworkBookTree book = (NetworkBookTree) info.getSelectedTree(1);
        assertEquals(book.Book.Title, info.getSupportActionBar().getTitle());
        assertEquals(info.getString(R.string.BookTitle, book.Book.Title), text(page, R.id.book_title));
        assertEquals(info.getString(R.string.BookAuthor, book.getSummary()), text(page, R.id.book_authors));
        assertTrue(text(page, R.id.book_tags).startsWith(info.getString(R.string.BookTags, "")));
        assertFalse(text(page, R.id.book_description).isEmpty());
        // The cover becomes visible only after its image has loaded in the background, so the test
        // waits for it.
        waitFor(() -> page.findViewById(R.id.bookCover).getVisibility() == View.VISIBLE);

        pager.setCurrentItem(2);
        // The action bar title follows the page that is shown.
        assertEquals(((NetworkBookTree) info.getSelectedTree(2)).Book.Title, info.getSupportActionBar().getTitle());

        // Android restores the screen in a new process, where the book's catalog is not loaded.
        set(NetworkLibrary.class, "ourInstance", null);
        // The same intent carries only the tree key. With no library loaded, the test expects the
        // activity to finish instead of showing a book.
        final NetworkBookInfoActivity restored = Robolectric.buildActivity(NetworkBookInfoActivity.class, info.getIntent()).setup().get();
        waitFor(restored::isFinishing);
    }

    @Test
    public void paidBookIsBoughtInTheBrowserAndItsDemoDownloadedAndRead() throws Exception {
        final NetworkBookInfoActivity info = openBook(1);
        final View page = page(info, 1);
        final NetworkBookTree book = (NetworkBookTree) info.getSelectedTree(1);
        // A paid book offers buying and its demo, and nothing else.
        assertEquals("Koupit|Stáhnout ukázku|-|-|", buttons(page));

        page.findViewById(R.id.book_action_button1).performClick();
        final Intent buy = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        // Buying opens the book's buy link through a view intent.
        assertEquals(book.Book.getUrl(UrlInfo.Type.BookBuy), buy.getDataString());

        page.findViewById(R.id.book_action_button2).performClick();
        // The download service is started by hand, because Robolectric only records the start
        // request.
        runDownload();
        // Once the demo is saved, its download button hides and the read and delete demo buttons
        // show in slots three and four.
        waitFor(() -> "Koupit|-|Číst ukázku|Smazat ukázku|".equals(buttons(page)));
        // The finished download also starts the reader, with the demo as the book extra.
        final Intent reader = shadowOf(app).getNextStartedActivity();
        assertEquals(FBReader.class.getName(), reader.getComponent().getClassName());
        assertEquals(book.Book.Title, FBReaderIntents.getBookExtra(reader).getTitle());
        // The demo file exists on disk and is not empty.
        assertTrue(new File(FBReaderIntents.getBookExtra(reader).getPath()).length() > 0);

        // Deleting the demo brings back the first layout.
        page.findViewById(R.id.book_action_button4).performClick();
        assertEquals("Koupit|Stáhnout ukázku|-|-|", buttons(page));
    }

    @Test
    public void freeBookIsDownloadedAndRead() throws Exception {
        final NetworkBookInfoActivity info = openBook(0);
        final View page = page(info, 0);
        // A free book offers the full download and its demo.
        assertEquals("Stáhnout knihu|Stáhnout ukázku|-|-|", buttons(page));
        page.findViewById(R.id.book_action_button1).performClick();
        runDownload();
        // Once the book is downloaded, reading and deleting it take the first two slots.
        waitFor(() -> "Číst knihu|Smazat knihu|-|-|".equals(buttons(page)));
        assertEquals(FBReader.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void downloadedBooksAreListedWithTheirDetailAndRead() throws Exception {
        final NetworkBookInfoActivity bookInfo = openBook(0);
        final NetworkBookTree tree = (NetworkBookTree) bookInfo.getSelectedTree(0);
        page(bookInfo, 0).findViewById(R.id.book_action_button1).performClick();
        runDownload();
        // The reader's start marks the end of the download, and consuming it here leaves the
        // library screen as the next recorded start.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        shadowOf(app).getNextStartedActivity();
        // The catalog's status icon now shows the book as downloaded.
        assertEquals(R.drawable.book_status_downloaded,
                NetworkBookActions.getBookStatusHolo(tree.Book, launcherController.get().SERVICE_CONNECTION));

        launcherController.get().findViewById(R.id.btnMenuLocalLibrary).performClick();
        final ListView books = (ListView) ((ViewGroup) startNext(LibraryActivity.class).get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Only the one downloaded book is listed, under its title.
        assertEquals(1, books.getCount());
        assertEquals(tree.Book.Title, books.getItemAtPosition(0));
        books.performItemClick(null, 0, 0);
        final BookDetailActivity detail = startNext(BookDetailActivity.class).get();
        assertEquals(detail.getString(R.string.BookTitle, tree.Book.Title), text(detail.getWindow().getDecorView(), R.id.book_title));
        assertEquals(detail.getString(R.string.BookAuthor, tree.getSummary()), text(detail.getWindow().getDecorView(), R.id.book_authors));
        assertEquals(tree.Book.getSummary().toString(), text(detail.getWindow().getDecorView(), R.id.book_description));
        waitFor(() -> detail.findViewById(R.id.bookCover).getVisibility() == View.VISIBLE);

        // Clears the recorded analytics hits so the open event is the first one.
        GoogleAnalytics.HITS.clear();
        detail.findViewById(R.id.book_info_button_open).performClick();
        assertEquals("Číst knížku", GoogleAnalytics.HITS.get(0).get(Fields.EVENT_ACTION));
        final FBReader reader = startNext(FBReader.class).get();
        assertEquals(tree.Book.Title, reader.getTitle());

        final ArrayList<View> info = new ArrayList<View>();
        // The reader's book info action is found by its label.
        reader.getWindow().getDecorView().findViewsWithText(info, "O knize", View.FIND_VIEWS_WITH_TEXT);
        info.get(0).performClick();
        final BookDetailActivity fromReader = startNext(BookDetailActivity.class).get();
        fromReader.findViewById(R.id.book_info_button_open).performClick();
        // Opening from a detail screen that the reader started for the same book just returns to
        // that reader.
        assertTrue(fromReader.isFinishing());

        info.get(0).performClick();
        final BookDetailActivity updated = startNext(BookDetailActivity.class).get();
        // After the book is saved through the library service, opening from this detail screen no
        // longer just finishes; it starts the reader again.
        final BookCollectionShadow collection = new BookCollectionShadow();
        collection.bindToService(app, null);
        collection.saveBook(FBReaderIntents.getBookExtra(updated.getIntent()));
        collection.unbind();
        // Lets the service's callbacks run on the main looper.
        settle();
        updated.findViewById(R.id.book_info_button_open).performClick();
        assertFalse(updated.isFinishing());
        startNext(FBReader.class);
    }

    /**
     * Builds a book that has exactly the given link types, the id as title and one author; each
     * URL differs by id and type.
     */
    private static NetworkBookItem book(INetworkLink link, String id, UrlInfo.Type... types) {
        final UrlInfoCollection<UrlInfo> urls = new UrlInfoCollection<UrlInfo>();
        for (UrlInfo.Type type : types) {
            urls.addInfo(new UrlInfo(type, "https://api.ebookstore.example/" + id + type, MimeType.get("text/html")));
        }
        return new NetworkBookItem(link, id, id, Collections.singletonList(new NetworkBookItem.AuthorData("A")),
                new ArrayList<String>(), null, urls);
    }

    @Test
    public void actionButtonsAreLaidOutByTheirCount() throws Exception {
        // A custom catalog link with no URLs of its own, which is enough to parent the test books.
        final INetworkLink link = new OPDSCustomNetworkLink(1, INetworkLink.Type.Custom, "site", "T", null, null,
                new UrlInfoCollection<UrlInfoWithDate>());
        // The catalog hangs under the library's root tree.
        final NetworkCatalogTree catalog = new NetworkCatalogTree(NetworkLibrary.Instance().getRootTree(), link, "C", null, "c");
        // The four books cover the layouts: buy only, free with a demo, paid with the demo on
        // disk, and free with both files on disk.
        new NetworkBookTree(catalog, book(link, "one", UrlInfo.Type.BookBuy));
        new NetworkBookTree(catalog, book(link, "two", UrlInfo.Type.Book, UrlInfo.Type.BookDemo));
        new NetworkBookTree(catalog, book(link, "three", UrlInfo.Type.BookBuy, UrlInfo.Type.BookDemo));
        new NetworkBookTree(catalog, book(link, "four", UrlInfo.Type.Book, UrlInfo.Type.BookDemo));
        // As the expected labels show, files named after the id, as .epub and .demo.epub in the
        // app's Books folder, count as downloaded.
        final File books = new File(app.getFilesDir(), "Books");
        books.mkdirs();
        for (String name : new String[]{"three.demo.epub", "four.epub", "four.demo.epub"}) {
            new File(books, name).createNewFile();
        }
        // Starts the detail of the first book by its tree key from an activity that is never set
        // up, so only the recorded intent matters.
        Robolectric.buildActivity(LauncherActivity.class).get()
                .startActivity(new Intent(app, NetworkBookInfoActivity.class).putExtra("TreeKey", catalog.subtrees().get(0).getUniqueKey()));
        final NetworkBookInfoActivity info = openedBook();
        final ViewPager pager = (ViewPager) info.findViewById(R.id.bookPager);
        // On each page a downloaded file swaps its download button for read and delete buttons,
        // and a paid book keeps Koupit in slot one.
        final String[] expected = {"Koupit|-|-|-|", "Stáhnout knihu|Stáhnout ukázku|-|-|",
                "Koupit|-|Číst ukázku|Smazat ukázku|", "Číst knihu|Smazat knihu|Číst ukázku|Smazat ukázku|"};
        for (int i = 0; i < 4; ++i) {
            // Jumps without animation, and settle lets the page be created.
            pager.setCurrentItem(i, false);
            settle();
            assertEquals(expected[i], buttons(page(info, i)));
        }
        pager.setCurrentItem(0, false);
        settle();
        // A book without a summary shows the fallback description text.
        assertEquals("Popis knihy není k dispozici.", text(page(info, 0), R.id.book_description));
    }
}
