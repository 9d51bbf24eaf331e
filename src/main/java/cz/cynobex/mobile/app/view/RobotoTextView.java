/*
 * A TextView that loads a font from the app's assets. The asset path is given directly or through
 * the first RobotoTextView styleable attribute.
 */
package cz.cynobex.mobile.app.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import cz.cynobex.mobile.app.R;

public class RobotoTextView extends TextView {

    public RobotoTextView(Context context, String typefaceName) {
        super(context);
        setFont(context, typefaceName);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
            String typefaceName = array.getString(0);
            array.recycle();
            setFont(context, typefaceName);
        }
    }

    private void setFont(Context context, String typefaceName) {
        // Only null is skipped here. An empty name is still passed to createFromAsset, unlike in
        // RobotoCheckedTextView.
        if (typefaceName != null) {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), typefaceName);
            setTypeface(typeface);
        }
    }
}
