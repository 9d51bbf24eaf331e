/*
 * The UrlInfo subtype that custom links keep; it adds no fields of its own.
 */
package org.geometerplus.fbreader.network.urlInfo;

import org.geometerplus.zlibrary.core.util.MimeType;

public class UrlInfoWithDate extends UrlInfo {
    public UrlInfoWithDate(Type type, String url, MimeType mime) {
        super(type, url, mime);
    }
}
