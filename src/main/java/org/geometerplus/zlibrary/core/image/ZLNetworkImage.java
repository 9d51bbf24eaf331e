/*
 * Fetches an image's bytes over HTTP at most once and keeps them in memory for getData and
 * saveToFile. The fetch goes through the network manager's perform call, with a reader that copies
 * the whole response into a byte array. synchronize is the blocking step that startSynchronization
 * runs on a background thread, and getData returns null until it has finished.
 */
package org.geometerplus.zlibrary.core.image;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.geometerplus.zlibrary.core.network.ZLNetworkException;
import org.geometerplus.zlibrary.core.network.ZLNetworkManager;

/**
 * An image loaded from its URL; the data is kept in memory once loaded.
 */
public class ZLNetworkImage extends ZLLoadableImage {
    private final String myUrl;
    private volatile byte[] myData;

    public ZLNetworkImage(String url) {
        myUrl = url;
    }

    @Override
    public String getURI() {
        return myUrl;
    }

    public byte[] getData() {
        return myData;
    }

    @Override
    public void synchronize() {
        if (!isSynchronized()) {
            try {
                myData = ZLNetworkManager.perform(myUrl, new ZLNetworkManager.Reader<byte[]>() {
                    public byte[] read(InputStream stream) throws IOException {
                        final ByteArrayOutputStream out = new ByteArrayOutputStream();
                        ZLNetworkManager.copy(stream, out);
                        return out.toByteArray();
                    }
                });
            } catch (ZLNetworkException e) {
                // A failed request still marks the image as synchronized, so it is not fetched
                // again and getData stays null.
                myData = null;
            }
            setSynchronized();
        }
    }

    @Override
    public boolean saveToFile(String path) {
        // Nothing is written when no data was loaded, and false covers both this case and an I/O
        // failure.
        if (myData == null) {
            return false;
        }
        try {
            final FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(myData);
            } finally {
                // Closing in finally releases the file handle even when the write throws.
                out.close();
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
