/*
 * Keeps the process-wide network library: the custom links read from and saved to the network
 * database, a root tree with one catalog subtree for each link URL, the loader running for each
 * tree, and the listeners told of changes. initialize must run first: it reads the links once and
 * calls synchronize to build the catalog trees. Catalog trees store their running loader here, so
 * isLoadingInProgress is true exactly while one is stored, and they report results through
 * fireModelChangedEvent. Changes to the link list happen under this object's lock.
 */
package org.geometerplus.fbreader.network;

import cz.cynobex.mobile.app.core.network.SQLiteNetworkDatabase;
import cz.cynobex.mobile.app.palm.utils.PalmHTTPResponseCodes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.geometerplus.fbreader.network.tree.NetworkCatalogTree;
import org.geometerplus.fbreader.network.tree.RootTree;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.network.ZLNetworkManager;

/**
 * The custom catalog links, the tree of what has been loaded from them (one catalog tree a link
 * under the root), the running loaders and the change listeners.
 */
public class NetworkLibrary {

    /**
     * Receives each change the library fires; params carry extra data, such as the found search
     * tree that comes with Found.
     */
    public interface ChangeListener {
        enum Code {
            SomeCode,
            InitializationFinished,
            InitializationFailed,
            Found,
            NotFound,
            EmptyCatalog,
            AuthorizationFailed,
            EmptyNetworkLibrary,
            ServerError,
            NetworkError,
            ItemAdded
        }

        void onLibraryChanged(Code code, Object[] params);
    }

    public static class StringOption {
        /**
         * Starts empty rather than null; volatile so a value set on one thread is seen by the
         * others.
         */
        private volatile String myValue = "";

        public String getValue() {
            return myValue;
        }

        public void setValue(String value) {
            myValue = value;
        }
    }

    private static NetworkLibrary ourInstance;

    /**
     * Builds the single instance on the first call; synchronized so that two threads cannot build
     * two.
     */
    public static synchronized NetworkLibrary Instance() {
        if (ourInstance == null) {
            ourInstance = new NetworkLibrary();
        }
        return ourInstance;
    }

    public final StringOption NetworkSearchPatternOption = new StringOption();

    /**
     * Copy-on-write, so fireModelChangedEvent iterates over a snapshot and a listener may remove
     * itself while it is being notified without a ConcurrentModificationException.
     */
    private final List<ChangeListener> myListeners = new CopyOnWriteArrayList<ChangeListener>();
    /**
     * Guarded by this object's lock; the background update copies the list under that lock before
     * it iterates.
     */
    private final List<ICustomNetworkLink> myLinks = new ArrayList<ICustomNetworkLink>();
    private final RootTree myRootTree = new RootTree();
    /**
     * Maps a tree to the loader running for it; a synchronized map, because loader threads remove
     * their own entries while other threads store and query entries.
     */
    private final Map<NetworkTree, Runnable> myLoaders = Collections.synchronizedMap(new HashMap<NetworkTree, Runnable>());
    private volatile boolean myIsInitialized;
    private volatile boolean myUpdateInProgress;

    private NetworkLibrary() {
    }

    public void addChangeListener(ChangeListener listener) {
        myListeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        myListeners.remove(listener);
    }

    /**
     * Listeners run on the calling thread, which for the loaders and the background update is a
     * worker thread rather than the main one.
     */
    public void fireModelChangedEvent(ChangeListener.Code code, Object... params) {
        for (ChangeListener listener : myListeners) {
            listener.onLibraryChanged(code, params);
        }
    }

    /**
     * The code that tells listeners of a failed request.
     */
    public static ChangeListener.Code errorCode(ZLNetworkException e) {
        // Example: 401 gives AuthorizationFailed, 503 gives ServerError and 404 gives
        // NetworkError; the EMPTY_LIBRARY code is tested before the range check for 500 and above.
        if (e.Code == 401) {
            return ChangeListener.Code.AuthorizationFailed;
        } else if (e.Code == PalmHTTPResponseCodes.EMPTY_LIBRARY) {
            return ChangeListener.Code.EmptyNetworkLibrary;
        } else if (e.Code >= 500) {
            return ChangeListener.Code.ServerError;
        }
        return ChangeListener.Code.NetworkError;
    }

    /**
     * Signs the customer out of the network layer; the catalogs loaded with the customer's
     * credentials lose their items, so they are loaded anew when opened.
     */
    public void signOut() {
        // ZLNetworkManager.signOut yields the affected URLs; each URL that names a loaded catalog
        // has that catalog's subtrees cleared.
        for (String url : ZLNetworkManager.signOut()) {
            final NetworkTree tree = getCatalogTreeByUrl(url);
            if (tree != null) {
                tree.clear();
            }
        }
    }

    public boolean isInitialized() {
        return myIsInitialized;
    }

    /**
     * Reads the links kept in the network database and builds the root's catalog trees.
     */
    public synchronized void initialize() {
        // The guard makes repeated calls harmless: the links are read only once, so none is added
        // twice.
        if (!myIsInitialized) {
            myLinks.addAll(SQLiteNetworkDatabase.Instance().listLinks());
            myIsInitialized = true;
            // Runs under the same lock; Java monitors are reentrant, so the nested synchronized
            // call does not block.
            synchronize();
        }
    }

    /**
     * Gives each link a catalog tree under the root.
     */
    public synchronized void synchronize() {
        // Catalog trees are keyed by the link's catalog URL, so a link whose URL already has a
        // subtree is skipped, and a later call adds trees only for links added since.
        for (ICustomNetworkLink link : myLinks) {
            final String url = link.getUrl(UrlInfo.Type.Catalog);
            if (myRootTree.getSubtree(url) == null) {
                // The constructor attaches the tree to the root; the null title and summary make
                // it show the link's own.
                new NetworkCatalogTree(myRootTree, link, null, null, url);
            }
        }
    }

    /**
     * Reloads the links' URLs (the search link) off the main thread and keeps them.
     */
    public void runBackgroundUpdate(boolean clearCache) {
        // Returns at once while an update is running; the worker clears the flag after it has gone
        // through every link.
        if (myUpdateInProgress) {
            return;
        }
        myUpdateInProgress = true;
        new Thread(new Runnable() {
            public void run() {
                final List<ICustomNetworkLink> links;
                // Copied under the lock, so addCustomLink can change the list while the slow
                // network reads run.
                synchronized (NetworkLibrary.this) {
                    links = new ArrayList<ICustomNetworkLink>(myLinks);
                }
                for (ICustomNetworkLink link : links) {
                    try {
                        // urlsOnly leaves the title and summary alone, so only the search link can
                        // change; a link that fails keeps its state and is not saved.
                        link.reloadInfo(true, true);
                        SQLiteNetworkDatabase.Instance().saveLink(link);
                    } catch (ZLNetworkException e) {
                        // the link keeps the URLs it had
                    }
                }
                myUpdateInProgress = false;
                fireModelChangedEvent(ChangeListener.Code.SomeCode);
            }
        }).start();
    }

    public boolean isUpdateInProgress() {
        return myUpdateInProgress;
    }

    public RootTree getRootTree() {
        return myRootTree;
    }

    /**
     * Follows the key's parent chain recursively: the topmost key must equal the root's key, and
     * each level below looks up its child by Id; a missing level gives null.
     */
    public NetworkTree getTreeByKey(FBTree.Key key) {
        if (key == null) {
            return null;
        }
        if (key.Parent == null) {
            return key.equals(myRootTree.getUniqueKey()) ? myRootTree : null;
        }
        final NetworkTree parent = getTreeByKey(key.Parent);
        return parent != null ? (NetworkTree) parent.getSubtree(key.Id) : null;
    }

    /**
     * The loaded catalog tree with that feed URL, or null.
     */
    public NetworkTree getCatalogTreeByUrl(String url) {
        return findCatalog(myRootTree, url);
    }

    /**
     * A depth-first search that only descends into catalog trees, so book trees are never
     * searched; the first match in tree order wins.
     */
    private static NetworkTree findCatalog(FBTree tree, String url) {
        for (FBTree subtree : tree.subtrees()) {
            if (subtree instanceof NetworkCatalogTree) {
                if (url.equals(((NetworkCatalogTree) subtree).getUrl())) {
                    return (NetworkTree) subtree;
                }
                final NetworkTree found = findCatalog(subtree, url);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public Runnable getStoredLoader(NetworkTree tree) {
        return myLoaders.get(tree);
    }

    public void storeLoader(NetworkTree tree, Runnable loader) {
        myLoaders.put(tree, loader);
    }

    public void removeStoredLoader(NetworkTree tree) {
        myLoaders.remove(tree);
    }

    /**
     * True from the storeLoader call in startLoader until the loader removes itself, whether it
     * succeeds or fails.
     */
    public boolean isLoadingInProgress(NetworkTree tree) {
        return getStoredLoader(tree) != null;
    }

    /**
     * Adds a new link, or keeps the changes of one already added; either way it is saved.
     */
    public void addCustomLink(ICustomNetworkLink link) {
        synchronized (this) {
            // contains uses the link's equals, so a link already present is not added again but is
            // still saved below.
            if (!myLinks.contains(link)) {
                myLinks.add(link);
            }
        }
        // Saved outside the lock, so other threads are not blocked during the database write.
        SQLiteNetworkDatabase.Instance().saveLink(link);
    }
}
