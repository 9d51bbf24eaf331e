/*
 * Runs a search on the parent catalog's link and shows the results as its children. Its URL is the
 * fixed key "@Search"; startItemsLoader fills in the link's search template and loads the result
 * as a first page, and onLoadingFinished reports Found or NotFound instead of EmptyCatalog.
 */
package org.geometerplus.fbreader.network.tree;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.geometerplus.fbreader.network.NetworkLibrary;
import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.zlibrary.core.resources.ZLResource;
import org.geometerplus.zlibrary.core.util.MimeType;

/**
 * The last child of a catalog whose link can search: its children are the found books.
 */
public class SearchCatalogTree extends NetworkCatalogTree {

    SearchCatalogTree(NetworkCatalogTree parent) {
        super(parent, parent.Link, ZLResource.resource("networkView").getResource("search").getValue(), null, "@Search");
    }

    @Override
    public String getTreeTitle() {
        return "Search";
    }

    public MimeType getMimeType() {
        return Link.getUrlInfo(UrlInfo.Type.Search).Mime;
    }

    /**
     * Searches the store; the library then fires Found with this tree, or NotFound.
     */
    public void startItemsLoader(String pattern) {
        try {
            // Example: the pattern "war and peace" is encoded as war+and+peace, which replaces
            // {searchTerms} in the template.
            startLoader(Link.getUrl(UrlInfo.Type.Search).replace("{searchTerms}", URLEncoder.encode(pattern, "UTF-8")), true);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void startItemsLoader() {
        startItemsLoader(NetworkLibrary.Instance().NetworkSearchPatternOption.getValue());
    }

    @Override
    protected void onLoadingFinished(boolean firstPage) {
        // Later pages report nothing; only the first page decides whether anything was found.
        if (firstPage) {
            if (hasChildren()) {
                NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.Found, this);
            } else {
                NetworkLibrary.Instance().fireModelChangedEvent(NetworkLibrary.ChangeListener.Code.NotFound);
            }
        }
    }
}
