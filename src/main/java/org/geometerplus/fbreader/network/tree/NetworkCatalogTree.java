/*
 * Loads a catalog's children from its OPDS feed and keeps the next-page URL for paging.
 * startItemsLoader and loadMoreChildren both go through startLoader, which stores a loader with
 * NetworkLibrary and then starts it on a new thread posted from the main looper. The loader reads
 * the feed, adds a catalog subtree for each entry with a catalog link and a book subtree for each
 * other entry, and reports through library events. The stored loader marks the tree as busy until
 * the loader ends.
 */
package org.geometerplus.fbreader.network.tree;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.NetworkBookItem;
import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.opds.OPDSFeed;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.util.ZLBoolean3;

/**
 * A catalog: its children come from its feed, a page at a time.
 */
public class NetworkCatalogTree extends NetworkTree {
    public final INetworkLink Link;
    private final String myTitle;
    private final String mySummary;
    private final String myUrl;
    /**
     * Null until a loaded page has a next link; each load replaces it, so the last page leaves it
     * null.
     */
    private volatile String myNextUrl;

    /**
     * A null title or summary is taken from the link (a link's own catalog).
     */
    public NetworkCatalogTree(NetworkTree parent, INetworkLink link, String title, String summary, String url) {
        super(parent);
        Link = link;
        myTitle = title;
        mySummary = summary;
        myUrl = url;
    }

    @Override
    public INetworkLink getLink() {
        return Link;
    }

    @Override
    public String getName() {
        // A link's own catalog, built with a null title, shows the link's title; nested catalogs
        // show their entry's title.
        return myTitle != null ? myTitle : Link.getTitle();
    }

    @Override
    public String getSummary() {
        // Decided by the title, not the summary: a titled tree with no summary shows none rather
        // than the link's summary.
        return myTitle != null ? mySummary : Link.getSummary();
    }

    @Override
    protected String getStringId() {
        return myUrl;
    }

    public String getUrl() {
        return myUrl;
    }

    public ZLBoolean3 getVisibility() {
        return ZLBoolean3.B3_TRUE;
    }

    /**
     * Loads the catalog anew, off the main thread.
     */
    public void startItemsLoader() {
        startLoader(myUrl, true);
    }

    /**
     * Loads the next page when the feed has one, nothing is loading and the caller has seen every
     * child loaded so far.
     */
    public void loadMoreChildren(int currentCount) {
        final String next = myNextUrl;
        // Example: with 20 children loaded, a call with currentCount 20 loads the next page, while
        // a call with 15 does nothing.
        if (next != null && currentCount >= subtrees().size() && !NetworkLibrary.Instance().isLoadingInProgress(this)) {
            startLoader(next, false);
        }
    }

    protected void startLoader(final String url, final boolean firstPage) {
        final NetworkLibrary library = NetworkLibrary.Instance();
        final Runnable loader = new Runnable() {
            public void run() {
                NetworkLibrary.ChangeListener.Code error = null;
                try {
                    load(url, firstPage);
                } catch (ZLNetworkException e) {
                    error = NetworkLibrary.errorCode(e);
                }
                // Removed before any event fires, so listeners already see the tree as idle and
                // may start a new load.
                library.removeStoredLoader(NetworkCatalogTree.this);
                if (error != null) {
                    library.fireModelChangedEvent(error);
                } else {
                    onLoadingFinished(firstPage);
                }
            }
        };
        // Stored before the thread exists, so isLoadingInProgress is true from here on and
        // loadMoreChildren cannot start a second loader.
        library.storeLoader(this, loader);
        // Started once the main thread is through the work at hand: a screen that starts a
        // loader in onCreate has then registered its listener and credentials.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                new Thread(loader).start();
            }
        });
    }

    private void load(String url, boolean firstPage) throws ZLNetworkException {
        final OPDSFeed feed = OPDSFeed.read(url);
        // The feed has already been read; only the change to the children runs under the tree's
        // lock.
        synchronized (this) {
            if (firstPage) {
                // A first page replaces all the children, including an earlier search tree.
                clear();
            }
            for (OPDSFeed.Entry entry : feed.Entries) {
                // Entries already present by id are skipped, so overlapping pages add no
                // duplicates.
                if (getSubtree(entry.Id) != null) {
                    continue;
                }
                final String catalogUrl = entry.Urls.getUrl(UrlInfo.Type.Catalog);
                if (catalogUrl != null) {
                    new NetworkCatalogTree(this, Link, entry.Title, entry.Summary, catalogUrl);
                } else {
                    final List<NetworkBookItem.AuthorData> authors = new ArrayList<NetworkBookItem.AuthorData>();
                    for (String name : entry.Authors) {
                        authors.add(new NetworkBookItem.AuthorData(name));
                    }
                    new NetworkBookTree(this, new NetworkBookItem(
                            Link, entry.Id, entry.Title, authors, entry.Tags, entry.Summary, entry.Urls));
                }
            }
            // Only top-level catalogs get a search tree, and only when their link has a search
            // URL; it is built after the entries, so it comes last among the children.
            if (firstPage && Link.getUrl(UrlInfo.Type.Search) != null && Parent instanceof RootTree) {
                new SearchCatalogTree(this);
            }
        }
        myNextUrl = feed.NextUrl;
        // Fired for every page; onLoadingFinished may fire more events once the loader is done.
        NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.SomeCode);
    }

    protected void onLoadingFinished(boolean firstPage) {
        // Checked after every page, not only the first.
        if (!hasChildren()) {
            NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.EmptyCatalog);
        }
    }
}
