/*
 * Persists HTTP cookies in a SQLite table and answers lookups from an in-memory cookie store. init
 * creates the single instance from the application context and installs it as the store of the
 * default CookieHandler, which accepts cookies only from the server that set them. The constructor
 * copies every saved row into memory. add, remove and removeAll change memory and the table
 * together under the instance lock, while the get methods read memory only.
 */
package org.geometerplus.zlibrary.ui.android.network;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.List;

/**
 * The network layer's cookies, kept in SQLite: installed as the default CookieHandler's store,
 * loaded at init and written on every change.
 */
public class SQLiteCookieDatabase extends SQLiteOpenHelper implements CookieStore {
    private static SQLiteCookieDatabase ourInstance;

    public static synchronized void init(Context context) {
        if (ourInstance == null) {
            // The application context is used so the helper holds no reference to a short-lived
            // component.
            ourInstance = new SQLiteCookieDatabase(context.getApplicationContext());
            CookieHandler.setDefault(new CookieManager(ourInstance, CookiePolicy.ACCEPT_ORIGINAL_SERVER));
        }
    }

    /**
     * A plain CookieManager's store does the matching by URI, domain and path; this class only
     * mirrors it to disk.
     */
    private final CookieStore myCookies = new CookieManager().getCookieStore();

    private SQLiteCookieDatabase(Context context) {
        super(context, "cookies.db", null, 1);
        // Opening the database here runs onCreate first on a fresh install, so the table exists
        // before its rows are loaded.
        final Cursor cursor = getReadableDatabase().rawQuery("SELECT uri,name,value,domain,path FROM Cookies", null);
        while (cursor.moveToNext()) {
            final HttpCookie cookie = new HttpCookie(cursor.getString(1), cursor.getString(2));
            cookie.setDomain(cursor.getString(3));
            cookie.setPath(cursor.getString(4));
            myCookies.add(URI.create(cursor.getString(0)), cookie);
        }
        cursor.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE Cookies(uri TEXT, name TEXT, value TEXT, domain TEXT, path TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void add(URI uri, HttpCookie cookie) {
        myCookies.add(uri, cookie);
        // Any stored row with the same name, domain and path is removed first, so a replaced
        // cookie leaves a single row. An expired cookie is only removed, which is how a server
        // deletes one.
        delete(cookie);
        if (!cookie.hasExpired()) {
            final ContentValues values = new ContentValues();
            values.put("uri", uri.toString());
            values.put("name", cookie.getName());
            values.put("value", cookie.getValue());
            values.put("domain", cookie.getDomain());
            values.put("path", cookie.getPath());
            getWritableDatabase().insert("Cookies", null, values);
        }
    }

    public synchronized List<HttpCookie> get(URI uri) {
        return myCookies.get(uri);
    }

    public synchronized List<HttpCookie> getCookies() {
        return myCookies.getCookies();
    }

    public synchronized List<URI> getURIs() {
        return myCookies.getURIs();
    }

    public synchronized boolean remove(URI uri, HttpCookie cookie) {
        delete(cookie);
        return myCookies.remove(uri, cookie);
    }

    public synchronized boolean removeAll() {
        // The table is emptied before the memory store so that nothing survives to be reloaded at
        // the next start.
        getWritableDatabase().delete("Cookies", null, null);
        return myCookies.removeAll();
    }

    private void delete(HttpCookie cookie) {
        // IFNULL maps a missing domain or path to "" on both sides, because SQL's = never matches
        // NULL. A cookie without a path therefore matches rows whose path is NULL or empty.
        getWritableDatabase().delete("Cookies", "name = ? AND IFNULL(domain, '') = ? AND IFNULL(path, '') = ?",
                new String[]{cookie.getName(), nonNull(cookie.getDomain()), nonNull(cookie.getPath())});
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
