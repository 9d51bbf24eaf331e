package org.geometerplus.fbreader.network.tree;

import org.geometerplus.fbreader.network.NetworkTree;

/**
 * The books of one series within a catalog.
 */
public abstract class NetworkSeriesTree extends NetworkTree {
    protected NetworkSeriesTree(NetworkTree parent) {
        super(parent);
    }
}
