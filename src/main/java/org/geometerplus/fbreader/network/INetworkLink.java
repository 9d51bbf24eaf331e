/*
 * Describes a catalog link: its id, site name, texts, language and the URL kept for each URL type.
 */
package org.geometerplus.fbreader.network;

import org.geometerplus.fbreader.network.urlInfo.UrlInfo;

public interface INetworkLink {
    enum Type {
        Predefined,
        Custom
    }

    int getId();

    String getSiteName();

    String getTitle();

    String getSummary();

    String getLanguage();

    UrlInfo getUrlInfo(UrlInfo.Type type);

    String getUrl(UrlInfo.Type type);
}
