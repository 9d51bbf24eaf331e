/*
 * Builds the list of actions that fit one network book in its current state, and performs them.
 * The state comes from the disk, as whether the book or demo file exists under Books in the app's
 * files directory, and from the download service's in-progress set. Each NBAction keeps the book
 * item and the service connection, and its Code picks both the URL and what run does. Reading and
 * deleting use a local Book whose path is the same file a download writes to.
 */
package cz.cynobex.mobile.app.core.network.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cz.cynobex.mobile.app.R;
import cz.cynobex.mobile.app.core.FBReader;
import cz.cynobex.mobile.app.core.api.FBReaderIntents;
import cz.cynobex.mobile.app.core.libraryService.BookCollectionShadow;
import cz.cynobex.mobile.app.core.network.BookDownloaderService;
import cz.cynobex.mobile.app.core.network.BookDownloaderServiceConnection;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Tag;
import org.geometerplus.fbreader.network.NetworkBookItem;
import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.tree.NetworkBookTree;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * What can be done with a network book now: buy it, download, read or delete it, or its demo.
 */
public abstract class NetworkBookActions {
    /**
     * Each code is distinct so run and isDemo can switch on it; the three DEMO codes form the demo
     * set.
     */
    static final int DOWNLOAD_BOOK = 51;
    static final int DOWNLOAD_DEMO = 52;
    public static final int READ_BOOK = 53;
    public static final int READ_DEMO = 54;
    static final int DELETE_BOOK = 55;
    static final int DELETE_DEMO = 56;
    static final int BUY = 57;

    public static class NBAction extends BookAction {
        private final NetworkBookItem myBook;
        private final BookDownloaderServiceConnection myConnection;

        NBAction(Activity activity, int code, String resourceKey, NetworkBookItem book,
                 BookDownloaderServiceConnection connection) {
            super(activity, code, resourceKey);
            myBook = book;
            myConnection = connection;
        }

        private boolean isDemo() {
            // Demo codes use the BookDemo URL and the .demo file; every other code uses the full
            // book.
            return Code == DOWNLOAD_DEMO || Code == READ_DEMO || Code == DELETE_DEMO;
        }

        private String getUrl() {
            return myBook.getUrl(isDemo() ? UrlInfo.Type.BookDemo : UrlInfo.Type.Book);
        }

        @Override
        public boolean isEnabled(NetworkTree tree) {
            // Only the two download codes can be disabled, and only while their own URL is
            // downloading. Example: READ_BOOK makes the first part true, so it is enabled;
            // DOWNLOAD_DEMO falls through to the in-progress check.
            return Code != DOWNLOAD_BOOK && Code != DOWNLOAD_DEMO || !myConnection.isBeingDownloaded(getUrl());
        }

        @Override
        public void run(NetworkTree tree) {
            // The path comes from localFile, so the download target, the reader and the delete all
            // refer to the same file.
            final Book book = createBook(myActivity, myBook, isDemo());
            switch (Code) {
                case BUY:
                    // Opens the store's purchase URL in whichever app handles ACTION_VIEW for it.
                    myActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(myBook.getUrl(UrlInfo.Type.BookBuy))));
                    break;
                case DOWNLOAD_BOOK:
                case DOWNLOAD_DEMO:
                    myActivity.startService(FBReaderIntents.putBookExtra(
                            new Intent(myActivity, BookDownloaderService.class).setData(Uri.parse(getUrl())), book));
                    break;
                case READ_BOOK:
                case READ_DEMO:
                    FBReader.openBookActivity(myActivity, book, null);
                    break;
                case DELETE_BOOK:
                case DELETE_DEMO:
                    // The file is removed first, then the collection row, and the library's
                    // listeners are told SomeCode.
                    new File(book.getPath()).delete();
                    final BookCollectionShadow collection = new BookCollectionShadow();
                    collection.bindToService(myActivity, null);
                    collection.removeBook(book);
                    collection.unbind();
                    NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
                    break;
            }
        }
    }

    /**
     * The actions that fit the book now, in button order: the book's (read and delete once it is
     * downloaded, else download when the store gives it, else buy), then the demo's (read and
     * delete once it is downloaded, else download while the book is not).
     */
    public static List<NBAction> getContextMenuActions(Activity activity, NetworkBookTree tree,
                                                       BookDownloaderServiceConnection connection) {
        final NetworkBookItem book = tree.Book;
        final List<NBAction> actions = new ArrayList<NBAction>();
        // Checked once and reused below, where a downloaded book suppresses the demo download.
        final boolean isDownloaded = localFile(activity, book, false).exists();
        if (isDownloaded) {
            actions.add(new NBAction(activity, READ_BOOK, "readBook", book, connection));
            actions.add(new NBAction(activity, DELETE_BOOK, "deleteBook", book, connection));
        } else if (book.getUrl(UrlInfo.Type.Book) != null) {
            actions.add(new NBAction(activity, DOWNLOAD_BOOK, "downloadBook", book, connection));
        } else if (book.getUrl(UrlInfo.Type.BookBuy) != null) {
            actions.add(new NBAction(activity, BUY, "buy", book, connection));
        }
        // Example: book downloaded and demo not gives READ_BOOK and DELETE_BOOK only; neither
        // downloaded, with Book and BookDemo URLs, gives DOWNLOAD_BOOK then DOWNLOAD_DEMO.
        if (localFile(activity, book, true).exists()) {
            actions.add(new NBAction(activity, READ_DEMO, "readDemo", book, connection));
            actions.add(new NBAction(activity, DELETE_DEMO, "deleteDemo", book, connection));
        } else if (!isDownloaded && book.getUrl(UrlInfo.Type.BookDemo) != null) {
            actions.add(new NBAction(activity, DOWNLOAD_DEMO, "downloadDemo", book, connection));
        }
        return actions;
    }

    /**
     * The list-row icon of the book's state: being downloaded, downloaded, or 0 for none.
     */
    public static int getBookStatusHolo(NetworkBookItem book, BookDownloaderServiceConnection connection) {
        // An in-progress download of either URL wins over any file already on disk.
        if (connection.isBeingDownloaded(book.getUrl(UrlInfo.Type.Book))
                || connection.isBeingDownloaded(book.getUrl(UrlInfo.Type.BookDemo))) {
            return R.drawable.book_status_downloading;
        }
        // getContext is the application context saved at bind time, so this call needs
        // bindToService to have run first.
        final Context context = connection.getContext();
        if (localFile(context, book, false).exists() || localFile(context, book, true).exists()) {
            return R.drawable.book_status_downloaded;
        }
        return 0;
    }

    private static File localFile(Context context, NetworkBookItem book, boolean demo) {
        // Characters other than word characters, dot and hyphen become underscores. Example: Id
        // "a/b:c" gives Books/a_b_c.epub, and Books/a_b_c.demo.epub for the demo.
        return new File(context.getFilesDir(), "Books/" + book.Id.replaceAll("[^\\w.-]", "_") + (demo ? ".demo" : "") + ".epub");
    }

    /**
     * Copies the item's authors, tags, title and summary into a local Book; the cover is kept only
     * as its URI, or null when NetworkTree gives no image.
     */
    private static Book createBook(Context context, NetworkBookItem item, boolean demo) {
        final List<Author> authors = new ArrayList<Author>();
        for (NetworkBookItem.AuthorData author : item.Authors) {
            authors.add(new Author(author.DisplayName));
        }
        final List<Tag> tags = new ArrayList<Tag>();
        for (String tag : item.Tags) {
            tags.add(new Tag(tag));
        }
        final ZLImage cover = NetworkTree.createCover(item);
        return new Book(localFile(context, item, demo).getPath(), item.Title, authors, tags, item.Summary,
                cover != null ? cover.getURI() : null);
    }
}
