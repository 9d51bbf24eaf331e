/*
 * Shortcuts that find a subview by id and cast it: to TextView to set its text, or to ImageView to
 * return it.
 */
package cz.cynobex.mobile.app.util;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public abstract class ViewUtil {
    public static void setSubviewText(View view, int id, String text) {
        ((TextView) view.findViewById(id)).setText(text);
    }

    public static ImageView findImageView(View view, int id) {
        return (ImageView) view.findViewById(id);
    }
}
