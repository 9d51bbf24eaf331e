/*
 * The top node of the network library: it belongs to no link, and its fixed id "@Root" is the key
 * getTreeByKey must match to start a key's path.
 */
package org.geometerplus.fbreader.network.tree;

import org.geometerplus.fbreader.network.INetworkLink;
import org.geometerplus.fbreader.network.NetworkTree;

/**
 * The network library's root: one catalog tree a link.
 */
public class RootTree extends NetworkTree {
    @Override
    public INetworkLink getLink() {
        return null;
    }

    @Override
    public String getName() {
        return "@Root";
    }

    @Override
    protected String getStringId() {
        return "@Root";
    }
}
