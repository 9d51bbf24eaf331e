/*
 * Turns an HTML string into styled text with Android's Html parser.
 */
package org.geometerplus.fbreader.network;

import android.text.Html;

public abstract class HtmlUtil {
    public static CharSequence getHtmlText(String text) {
        return Html.fromHtml(text);
    }
}
