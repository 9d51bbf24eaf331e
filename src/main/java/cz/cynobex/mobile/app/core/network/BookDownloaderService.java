/*
 * Runs each download on its own thread and keys it by URL in a static set, so a second start for a
 * URL already in progress does nothing. After the file is written, the book is saved through a
 * fresh BookCollectionShadow, the URL leaves the set, and the library is told ItemAdded. A network
 * failure also removes the URL and reports the library's error code instead. isBeingDownloaded
 * exposes the set to BookDownloaderServiceConnection.
 */
package cz.cynobex.mobile.app.core.network;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import cz.cynobex.mobile.app.core.api.FBReaderIntents;
import cz.cynobex.mobile.app.core.libraryService.BookCollectionShadow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.network.ZLNetworkManager;

/**
 * Downloads a book file (the intent's data) to the book's path, adds the book to the collection
 * and tells the library (ItemAdded).
 */
public class BookDownloaderService extends Service {
    /**
     * Synchronized because the main thread adds and queries the set while worker threads remove
     * from it.
     */
    private static final Set<String> ourDownloads = Collections.synchronizedSet(new HashSet<String>());

    static boolean isBeingDownloaded(String url) {
        return ourDownloads.contains(url);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A plain Binder carries no interface; binding only creates and holds the service, and
        // callers read its state through the static set.
        return new Binder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        final String url = intent.getDataString();
        final Book book = FBReaderIntents.getBookExtra(intent);
        // add returns false when the URL is already present, so a duplicate start only returns
        // START_NOT_STICKY.
        if (ourDownloads.add(url)) {
            new Thread(new Runnable() {
                public void run() {
                    final NetworkLibrary library = NetworkLibrary.Instance();
                    try {
                        download(url, new File(book.getPath()));
                        final BookCollectionShadow collection = new BookCollectionShadow();
                        collection.bindToService(BookDownloaderService.this, null);
                        collection.saveBook(book);
                        collection.unbind();
                        // Removed before the event is fired, so listeners that check
                        // isBeingDownloaded see the book as finished.
                        ourDownloads.remove(url);
                        library.fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.ItemAdded);
                    } catch (ZLNetworkException e) {
                        ourDownloads.remove(url);
                        library.fireModelChangedEvent(NetworkLibrary.errorCode(e));
                    }
                    // stopSelf(startId) stops the service only if this is its most recent start,
                    // so downloads started later keep it running.
                    stopSelf(startId);
                }
            }).start();
        }
        return START_NOT_STICKY;
    }

    private static void download(String url, final File file) throws ZLNetworkException {
        // Creates any missing parent directories of the target file before writing.
        file.getParentFile().mkdirs();
        ZLNetworkManager.perform(url, new ZLNetworkManager.Reader<Void>() {
            public Void read(InputStream stream) throws IOException {
                // The output file is closed even when the copy throws.
                final FileOutputStream out = new FileOutputStream(file);
                try {
                    ZLNetworkManager.copy(stream, out);
                } finally {
                    out.close();
                }
                return null;
            }
        });
    }
}
