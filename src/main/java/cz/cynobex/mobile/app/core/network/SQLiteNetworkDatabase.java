/*
 * Stores custom catalog links in two tables. Links holds one row per link, and LinkUrls holds any
 * number of type, url and mime rows per link_id. The constructor registers itself as the instance
 * that Instance returns, so Instance gives null until something constructs one. listLinks rebuilds
 * OPDSCustomNetworkLink objects with their URL collections, and saveLink writes a link and its URL
 * rows in one transaction.
 */
package cz.cynobex.mobile.app.core.network;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.network.ICustomNetworkLink;
import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.opds.OPDSCustomNetworkLink;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoCollection;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoWithDate;
import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * Keeps the custom catalog links, with their URLs, so the library finds them at the next start.
 */
public class SQLiteNetworkDatabase extends SQLiteOpenHelper {
    /**
     * Set by the constructor; the last instance constructed is the one returned.
     */
    private static SQLiteNetworkDatabase ourInstance;

    public static SQLiteNetworkDatabase Instance() {
        return ourInstance;
    }

    public SQLiteNetworkDatabase(Application application) {
        super(application, "network.db", null, 1);
        ourInstance = this;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // In SQLite an INTEGER PRIMARY KEY is the rowid, so insert returns the new link's id.
        db.execSQL("CREATE TABLE Links(link_id INTEGER PRIMARY KEY, title TEXT, site_name TEXT, summary TEXT, language TEXT)");
        // There is no key constraint here; saveLink deletes a link's rows before writing them
        // again, and that is what keeps duplicates out.
        db.execSQL("CREATE TABLE LinkUrls(link_id INTEGER, key TEXT, url TEXT, mime TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<ICustomNetworkLink> listLinks() {
        final List<ICustomNetworkLink> links = new ArrayList<ICustomNetworkLink>();
        final SQLiteDatabase db = getReadableDatabase();
        // The outer cursor stays open while each link runs its own URL query on the same database.
        final Cursor cursor = db.rawQuery("SELECT link_id,title,site_name,summary,language FROM Links", null);
        while (cursor.moveToNext()) {
            final UrlInfoCollection<UrlInfoWithDate> infos = new UrlInfoCollection<UrlInfoWithDate>();
            final Cursor urls = db.rawQuery("SELECT key,url,mime FROM LinkUrls WHERE link_id = ?",
                    new String[]{cursor.getString(0)});
            while (urls.moveToNext()) {
                // key holds the UrlInfo.Type name that saveLink wrote; valueOf turns it back into
                // the enum and throws for a name the enum lacks.
                infos.addInfo(new UrlInfoWithDate(UrlInfo.Type.valueOf(urls.getString(0)), urls.getString(1),
                        MimeType.get(urls.getString(2))));
            }
            urls.close();
            links.add(new OPDSCustomNetworkLink(cursor.getInt(0), INetworkLink.Type.Custom, cursor.getString(2),
                    cursor.getString(1), cursor.getString(3), cursor.getString(4), infos));
        }
        cursor.close();
        return links;
    }

    /**
     * Inserts a new link (giving it its id) or updates a saved one.
     */
    public synchronized void saveLink(ICustomNetworkLink link) {
        final SQLiteDatabase db = getWritableDatabase();
        // One transaction, so the Links row and its URL rows change together; without
        // setTransactionSuccessful, endTransaction rolls everything back.
        db.beginTransaction();
        try {
            final ContentValues values = new ContentValues();
            values.put("title", link.getTitle());
            values.put("site_name", link.getSiteName());
            values.put("summary", link.getSummary());
            values.put("language", link.getLanguage());
            // -1 marks a link that was never saved; the rowid from insert becomes its id before
            // the URL rows below need it.
            if (link.getId() == -1) {
                link.setId((int) db.insert("Links", null, values));
            } else {
                db.update("Links", values, "link_id = ?", new String[]{String.valueOf(link.getId())});
                // The old URL rows go first, so the loop below writes the link's full current set
                // rather than adding to it.
                db.delete("LinkUrls", "link_id = ?", new String[]{String.valueOf(link.getId())});
            }
            // One row is written per type that the link has a UrlInfo for; types without one are
            // skipped.
            for (UrlInfo.Type type : UrlInfo.Type.values()) {
                final UrlInfo info = link.getUrlInfo(type);
                if (info != null) {
                    final ContentValues url = new ContentValues();
                    url.put("link_id", link.getId());
                    url.put("key", type.name());
                    url.put("url", info.Url);
                    url.put("mime", info.Mime.Name);
                    db.insert("LinkUrls", null, url);
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
