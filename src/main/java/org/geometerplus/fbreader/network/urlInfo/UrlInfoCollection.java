package org.geometerplus.fbreader.network.urlInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * At most one info a type: a new info replaces the one of its type.
 */
public class UrlInfoCollection<T extends UrlInfo> {
    private final List<T> myInfos = new ArrayList<T>();

    public synchronized void addInfo(T info) {
        myInfos.remove(getInfo(info.InfoType));
        myInfos.add(info);
    }

    public synchronized T getInfo(UrlInfo.Type type) {
        for (T info : myInfos) {
            if (info.InfoType == type) {
                return info;
            }
        }
        return null;
    }

    public String getUrl(UrlInfo.Type type) {
        final T info = getInfo(type);
        return info != null ? info.Url : null;
    }
}
