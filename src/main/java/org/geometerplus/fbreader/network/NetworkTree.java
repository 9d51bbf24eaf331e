/*
 * The base for each node of the network library tree: every node names the link it belongs to and
 * may offer a thumbnail, none by default. createCover builds a network image for a book from its
 * Image URL, or from its Thumbnail URL if there is no Image URL.
 */
package org.geometerplus.fbreader.network;

import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.tree.FBTree;
import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLNetworkImage;

public abstract class NetworkTree extends FBTree {
    protected NetworkTree() {
    }

    protected NetworkTree(NetworkTree parent) {
        super(parent);
    }

    public abstract INetworkLink getLink();

    public ZLImage getThumbnail() {
        return null;
    }

    /**
     * The book's cover (or, without one, its thumbnail), loaded on demand; null if it has none.
     */
    public static ZLImage createCover(NetworkBookItem book) {
        String url = book.getUrl(UrlInfo.Type.Image);
        if (url == null) {
            url = book.getUrl(UrlInfo.Type.Thumbnail);
        }
        return url != null ? new ZLNetworkImage(url) : null;
    }
}
