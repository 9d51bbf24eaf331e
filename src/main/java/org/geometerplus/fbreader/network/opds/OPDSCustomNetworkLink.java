/*
 * A custom catalog link held in memory: an id, a fixed site name and language, an editable title
 * and summary, and one URL for each type, kept in a UrlInfoCollection. reloadInfo reads the
 * catalog's feed through OPDSFeed and copies back its texts and search link; NetworkLibrary then
 * saves the link to the database.
 */
package org.geometerplus.fbreader.network.opds;

import org.geometerplus.fbreader.network.ICustomNetworkLink;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoCollection;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoWithDate;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * A catalog link the user (or the app) added: an OPDS feed URL with its title, summary and search
 * link.
 */
public class OPDSCustomNetworkLink implements ICustomNetworkLink {
    private int myId;
    private final String mySiteName;
    /**
     * Volatile because reloadInfo may replace these on a background thread while other threads
     * read them.
     */
    private volatile String myTitle;
    private volatile String mySummary;
    private final String myLanguage;
    private final UrlInfoCollection<UrlInfoWithDate> myInfos;

    public OPDSCustomNetworkLink(int id, Type type, String siteName, String title, String summary,
                                 String language, UrlInfoCollection<UrlInfoWithDate> infos) {
        myId = id;
        mySiteName = siteName;
        myTitle = title;
        mySummary = summary;
        myLanguage = language;
        myInfos = infos;
    }

    public int getId() {
        return myId;
    }

    public void setId(int id) {
        myId = id;
    }

    public String getSiteName() {
        return mySiteName;
    }

    public String getTitle() {
        return myTitle;
    }

    public void setTitle(String title) {
        myTitle = title;
    }

    public String getSummary() {
        return mySummary;
    }

    public void setSummary(String summary) {
        mySummary = summary;
    }

    public String getLanguage() {
        return myLanguage;
    }

    public UrlInfo getUrlInfo(UrlInfo.Type type) {
        return myInfos.getInfo(type);
    }

    public String getUrl(UrlInfo.Type type) {
        return myInfos.getUrl(type);
    }

    public void setUrl(UrlInfo.Type type, String url, MimeType mime) {
        // Replaces any earlier URL of the same type, since the collection keeps one for each type.
        myInfos.addInfo(new UrlInfoWithDate(type, url, mime));
    }

    public void reloadInfo(boolean urlsOnly, boolean quietly) throws ZLNetworkException {
        // Fields are set only after the feed has been read, so a ZLNetworkException thrown here
        // leaves the link unchanged.
        final OPDSFeed feed = OPDSFeed.read(getUrl(UrlInfo.Type.Catalog));
        if (!urlsOnly) {
            myTitle = feed.Title;
            mySummary = feed.Summary;
        }
        // A feed without a search link leaves the search URL the link already had.
        if (feed.Search != null) {
            setUrl(UrlInfo.Type.Search, feed.Search.Url, feed.Search.Mime);
        }
    }
}
