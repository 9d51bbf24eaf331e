/*
 * An image identified by a URI that can save itself to a file path.
 */
package org.geometerplus.zlibrary.core.image;

public interface ZLImage {
    String getURI();

    boolean saveToFile(String path);
}
