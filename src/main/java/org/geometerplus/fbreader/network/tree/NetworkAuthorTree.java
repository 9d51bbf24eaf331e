package org.geometerplus.fbreader.network.tree;

import org.geometerplus.fbreader.network.NetworkTree;

/**
 * The books of one author within a catalog.
 */
public abstract class NetworkAuthorTree extends NetworkTree {
    protected NetworkAuthorTree(NetworkTree parent) {
        super(parent);
    }
}
