/*
 * Serializable author record holding only the name to display.
 */
package org.geometerplus.fbreader.book;

import java.io.Serializable;

public class Author implements Serializable {
    public final String DisplayName;

    public Author(String displayName) {
        DisplayName = displayName;
    }
}
