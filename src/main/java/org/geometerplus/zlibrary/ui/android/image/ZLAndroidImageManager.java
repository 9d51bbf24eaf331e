/*
 * Turns a loaded network image's bytes into Android image data through one shared instance. Images
 * of other kinds, and network images not yet loaded, yield null.
 */
package org.geometerplus.zlibrary.ui.android.image;

import org.geometerplus.zlibrary.core.image.ZLImage;
import org.geometerplus.zlibrary.core.image.ZLNetworkImage;

public class ZLAndroidImageManager {
    private static final ZLAndroidImageManager ourInstance = new ZLAndroidImageManager();

    public static ZLAndroidImageManager Instance() {
        return ourInstance;
    }

    /**
     * The data of a loaded image, or null when there is none (yet).
     */
    public ZLAndroidImageData getImageData(ZLImage image) {
        if (image instanceof ZLNetworkImage) {
            final byte[] data = ((ZLNetworkImage) image).getData();
            if (data != null) {
                // The wrapper keeps a reference to the image's own array.
                return new ZLAndroidImageData(data);
            }
        }
        return null;
    }
}
