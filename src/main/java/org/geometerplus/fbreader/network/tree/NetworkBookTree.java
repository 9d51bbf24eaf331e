/*
 * Shows one network book as a tree node, taking its name, id and link from the NetworkBookItem.
 * Its id is the entry id, which NetworkCatalogTree checks to skip entries it has already added.
 */
package org.geometerplus.fbreader.network.tree;

import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.NetworkBookItem;
import org.geometerplus.fbreader.network.NetworkThumbnail;
import org.geometerplus.fbreader.network.NetworkTree;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.zlibrary.core.image.ZLImage;

public class NetworkBookTree extends NetworkTree {
    public final NetworkBookItem Book;

    public NetworkBookTree(NetworkTree parent, NetworkBookItem book) {
        super(parent);
        Book = book;
    }

    @Override
    public INetworkLink getLink() {
        return Book.Link;
    }

    @Override
    public String getName() {
        return Book.Title;
    }

    /**
     * The authors, joined by commas.
     */
    @Override
    public String getSummary() {
        // Example: authors A and B give "A, B"; a book with no authors gives an empty string, not
        // null.
        final StringBuilder authors = new StringBuilder();
        for (NetworkBookItem.AuthorData author : Book.Authors) {
            if (authors.length() > 0) {
                authors.append(", ");
            }
            authors.append(author.DisplayName);
        }
        return authors.toString();
    }

    @Override
    protected String getStringId() {
        return Book.Id;
    }

    @Override
    public ZLImage getThumbnail() {
        // Only the thumbnail URL is used here, whereas NetworkTree.createCover also tries the full
        // image.
        final String url = Book.getUrl(UrlInfo.Type.Thumbnail);
        return url != null ? new NetworkThumbnail(url) : null;
    }
}
