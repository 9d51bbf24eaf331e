/*
 * Builds a tree of named nodes in which each child adds itself to its parent's list as it is
 * constructed. A node's identity is a Key chain of the sibling ids on the path from the root.
 * Child lists are read and changed under the owning node's monitor, and subtrees() returns a copy
 * so callers can iterate without holding that lock. Subclasses supply the name and id and may
 * override the opening hooks. By default a node reports that it is ready to open, with no message
 * and no wait.
 */
package org.geometerplus.fbreader.tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class FBTree {

    /**
     * The path of string ids from the root to a tree; equal paths are equal keys.
     */
    public static class Key implements Serializable {
        public final Key Parent;
        public final String Id;

        Key(Key parent, String id) {
            Parent = parent;
            Id = id;
        }

        @Override
        public boolean equals(Object other) {
            if (!(other instanceof Key)) {
                return false;
            }
            final Key key = (Key) other;
            // Compares the ids first and then walks up both parent chains, so keys are equal only
            // when every id up to the root matches; for example, root/a/b differs from root/c/b.
            return Id.equals(key.Id) && (Parent == null ? key.Parent == null : Parent.equals(key.Parent));
        }

        @Override
        public int hashCode() {
            // Hashing only the last id stays consistent with equals, because equal keys always
            // have equal ids.
            return Id.hashCode();
        }
    }

    public enum Status {
        READY_TO_OPEN,
        WAIT_FOR_OPEN,
        ALWAYS_RELOAD_BEFORE_OPENING,
        CANNOT_OPEN
    }

    public final FBTree Parent;
    private final List<FBTree> mySubtrees = new ArrayList<FBTree>();
    private Key myKey;

    protected FBTree() {
        Parent = null;
    }

    protected FBTree(FBTree parent) {
        Parent = parent;
        // Locks the parent because the parent's subtree methods synchronize on that same object.
        synchronized (parent) {
            parent.mySubtrees.add(this);
        }
    }

    /**
     * A new modifiable copy of the children.
     */
    public synchronized List<FBTree> subtrees() {
        return new ArrayList<FBTree>(mySubtrees);
    }

    public synchronized boolean hasChildren() {
        return !mySubtrees.isEmpty();
    }

    public synchronized void clear() {
        mySubtrees.clear();
    }

    public synchronized FBTree getSubtree(String id) {
        for (FBTree tree : mySubtrees) {
            if (tree.getStringId().equals(id)) {
                return tree;
            }
        }
        return null;
    }

    public abstract String getName();

    public String getSummary() {
        return null;
    }

    public String getTreeTitle() {
        return getName();
    }

    /**
     * The id of this tree among its siblings.
     */
    protected abstract String getStringId();

    public Key getUniqueKey() {
        if (myKey == null) {
            // The key is built once and cached, and the parent's key is fetched and cached
            // recursively, so the string id has to be final by the first call.
            myKey = new Key(Parent != null ? Parent.getUniqueKey() : null, getStringId());
        }
        return myKey;
    }

    public Status getOpeningStatus() {
        return Status.READY_TO_OPEN;
    }

    public String getOpeningStatusMessage() {
        return null;
    }

    public void waitForOpening() {
    }
}
