/*
 * Stores downloaded books as rows of one SQLite table keyed by file path, and rebuilds Book
 * objects from those rows. bindToService must come before books, saveBook or removeBook, which use
 * the database it opens, and unbind closes it again. Each instance owns its own database handle,
 * while the listener list is static and shared by every instance. Author and tag names are stored
 * as newline-joined text and split back on read.
 */
package cz.cynobex.mobile.app.core.libraryService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.fbreader.book.Author;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.BookUtil;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.book.Tag;
import org.geometerplus.zlibrary.core.image.ZLImage;

/**
 * The collection of downloaded books, kept in SQLite. Listeners hear, on the main thread, of a
 * book that is saved again.
 */
public class BookCollectionShadow implements IBookCollection {
    /**
     * Static, so a listener added through one instance hears saves made through another, such as
     * the downloader's short-lived one. Copy-on-write lets the posted loop iterate while listeners
     * are added or removed.
     */
    private static final List<Listener> ourListeners = new CopyOnWriteArrayList<Listener>();

    private SQLiteDatabase myDatabase;

    public synchronized void bindToService(Context context, Runnable onBound) {
        // A second bind on an open instance keeps the existing database; the application context
        // keeps the helper from holding an Activity.
        if (myDatabase == null) {
            myDatabase = new SQLiteOpenHelper(context.getApplicationContext(), "books.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    // path is the primary key, which is what makes the REPLACE in saveBook
                    // overwrite an earlier save of the same file.
                    db.execSQL("CREATE TABLE Books(path TEXT PRIMARY KEY, title TEXT, authors TEXT, tags TEXT, annotation TEXT, cover TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
        }
        // The callback runs at once on the caller's thread, after the database is open.
        if (onBound != null) {
            onBound.run();
        }
    }

    public synchronized void unbind() {
        if (myDatabase != null) {
            myDatabase.close();
            myDatabase = null;
        }
    }

    public void addListener(Listener listener) {
        ourListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        ourListeners.remove(listener);
    }

    public synchronized List<Book> books() {
        final List<Book> books = new ArrayList<Book>();
        // Rows come back sorted by title, and the columns are read by index in this SELECT order:
        // 0 is path and 5 is cover.
        final Cursor cursor = myDatabase.rawQuery("SELECT path,title,authors,tags,annotation,cover FROM Books ORDER BY title", null);
        while (cursor.moveToNext()) {
            final List<Author> authors = new ArrayList<Author>();
            // Example: a stored authors value "A\nB" yields two Author objects, while null or ""
            // yields none.
            for (String name : split(cursor.getString(2))) {
                authors.add(new Author(name));
            }
            final List<Tag> tags = new ArrayList<Tag>();
            for (String name : split(cursor.getString(3))) {
                tags.add(new Tag(name));
            }
            books.add(new Book(cursor.getString(0), cursor.getString(1), authors, tags, cursor.getString(4), cursor.getString(5)));
        }
        cursor.close();
        return books;
    }

    /**
     * Adds the book, or updates the one with its file; an update is told to the listeners.
     */
    public synchronized void saveBook(final Book book) {
        final Cursor cursor = myDatabase.rawQuery("SELECT 1 FROM Books WHERE path = ?", new String[]{book.getPath()});
        // Checked before the write: after the REPLACE the row always exists, so a new book could
        // no longer be told from a resave.
        final boolean isKnown = cursor.moveToFirst();
        cursor.close();
        final List<String> authors = new ArrayList<String>();
        for (Author author : book.authors()) {
            authors.add(author.DisplayName);
        }
        final List<String> tags = new ArrayList<String>();
        for (Tag tag : book.tags()) {
            tags.add(tag.Name);
        }
        final ZLImage cover = BookUtil.getCover(book);
        final ContentValues values = new ContentValues();
        values.put("path", book.getPath());
        values.put("title", book.getTitle());
        values.put("authors", TextUtils.join("\n", authors));
        values.put("tags", TextUtils.join("\n", tags));
        values.put("annotation", BookUtil.getAnnotation(book));
        values.put("cover", cover != null ? cover.getURI() : null);
        // CONFLICT_REPLACE deletes any old row with this path and inserts the new one, so every
        // column is overwritten, nulls included.
        myDatabase.insertWithOnConflict("Books", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        if (isKnown) {
            // Posted to the main looper so that listeners run on the UI thread even when saveBook
            // is called from the downloader's worker thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    for (Listener listener : ourListeners) {
                        listener.onBookEvent(BookEvent.Updated, book);
                    }
                }
            });
        }
    }

    public synchronized void removeBook(Book book) {
        myDatabase.delete("Books", "path = ?", new String[]{book.getPath()});
    }

    private static String[] split(String joined) {
        // TextUtils.isEmpty covers both null and "", so an empty column gives no entries rather
        // than one empty name.
        return TextUtils.isEmpty(joined) ? new String[0] : joined.split("\n");
    }
}
