/*
 * Holds one book entry read from a catalog feed, with the link it came from, its authors, tags,
 * HTML summary and URLs by type. getSummary renders the HTML only when it is asked for, and getUrl
 * looks the type up in the URL collection, so a missing type gives null.
 */
package org.geometerplus.fbreader.network;

import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.fbreader.network.urlInfo.UrlInfoCollection;

import java.util.List;

public class NetworkBookItem {
    public static class AuthorData {
        public final String DisplayName;

        public AuthorData(String displayName) {
            DisplayName = displayName;
        }
    }

    public final INetworkLink Link;
    public final String Id;
    public final String Title;
    public final List<AuthorData> Authors;
    public final List<String> Tags;
    /**
     * The description as HTML, or null.
     */
    public final String Summary;
    /**
     * The collection handed in by the caller is kept by reference; NetworkCatalogTree passes the
     * parsed entry's own Urls.
     */
    public final UrlInfoCollection<UrlInfo> URLs;

    public NetworkBookItem(INetworkLink link, String id, String title, List<AuthorData> authors,
                           List<String> tags, String summary, UrlInfoCollection<UrlInfo> urls) {
        Link = link;
        Id = id;
        Title = title;
        Authors = authors;
        Tags = tags;
        Summary = summary;
        URLs = urls;
    }

    public CharSequence getSummary() {
        return Summary != null ? HtmlUtil.getHtmlText(Summary) : null;
    }

    public String getUrl(UrlInfo.Type type) {
        return URLs.getUrl(type);
    }
}
