/*
 * Pairs a URL with its MIME type and the role it plays, such as a catalog feed, a search template
 * or a book download.
 */
package org.geometerplus.fbreader.network.urlInfo;

import org.geometerplus.zlibrary.core.util.MimeType;

public class UrlInfo {
    public enum Type {
        Catalog,
        Search,
        Thumbnail,
        Image,
        Book,
        BookDemo,
        BookBuy
    }

    public final Type InfoType;
    public final String Url;
    public final MimeType Mime;

    public UrlInfo(Type type, String url, MimeType mime) {
        InfoType = type;
        Url = url;
        Mime = mime;
    }
}
