package org.geometerplus.fbreader.network;

import org.geometerplus.fbreader.network.urlInfo.UrlInfo;
import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.util.MimeType;

public interface ICustomNetworkLink extends INetworkLink {
    void setId(int id);

    void setTitle(String title);

    void setSummary(String summary);

    void setUrl(UrlInfo.Type type, String url, MimeType mime);

    /**
     * Reads the catalog's root feed: its title and summary (unless urlsOnly) and its search link.
     */
    void reloadInfo(boolean urlsOnly, boolean quietly) throws ZLNetworkException;
}
