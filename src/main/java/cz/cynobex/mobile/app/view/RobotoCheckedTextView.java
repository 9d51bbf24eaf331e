/*
 * A CheckedTextView that can load a font from the app's assets. The font path comes either from a
 * constructor argument or from the first attribute of the RobotoTextView styleable in XML. All
 * three constructors funnel into setFont.
 */
package cz.cynobex.mobile.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.CheckedTextView;

import cz.cynobex.mobile.app.R;

public class RobotoCheckedTextView extends CheckedTextView {

    public RobotoCheckedTextView(Context context, String typefaceName) {
        super(context);
        setFont(context, typefaceName);
    }

    public RobotoCheckedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In the layout editor preview, assets are not loaded and the default font is kept.
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            // Index 0 of the RobotoTextView styleable holds the asset path of the font.
            String typefaceName = array.getString(0);
            array.recycle();
            setFont(context, typefaceName);
        }
    }

    public RobotoCheckedTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            String typefaceName = array.getString(0);
            array.recycle();
            setFont(context, typefaceName);
        }
    }

    private void setFont(Context context, String typefaceName) {
        // A null or empty name keeps the view's current typeface.
        if (!TextUtils.isEmpty(typefaceName)) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
            setTypeface(typeface);
        }
    }

}
