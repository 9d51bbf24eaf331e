package org.geometerplus.zlibrary.ui.android.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ZLAndroidImageData {
    private final byte[] myData;

    ZLAndroidImageData(byte[] data) {
        myData = data;
    }

    /**
     * The image, scaled down to fit the bounds when it is larger; null if it can't be decoded.
     */
    public Bitmap getBitmap(int maxWidth, int maxHeight) {
        final Bitmap bitmap = BitmapFactory.decodeByteArray(myData, 0, myData.length);
        if (bitmap == null) {
            return null;
        }
        final float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        if (scale >= 1) {
            return bitmap;
        }
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
                Math.max(1, (int) (bitmap.getHeight() * scale)), true);
    }
}
