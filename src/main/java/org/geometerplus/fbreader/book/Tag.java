/*
 * Holds one tag name as a serializable value.
 */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Tag implements Serializable {
    public final String Name;

    public Tag(String name) {
        Name = name;
    }
}
