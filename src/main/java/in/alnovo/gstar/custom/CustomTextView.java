/*
 * TextView that loads its typeface from an asset file named by the fontAsset XML attribute. Only
 * the constructors that receive attributes apply them, and nothing is applied in the layout
 * editor.
 */
package in.alnovo.gstar.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import in.alnovo.gstar.R;

public class CustomTextView extends TextView {

    String fontName;

    public CustomTextView(Context context) {
        super(context);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyAttributes(context, attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        applyAttributes(context, attrs);
    }

    Typeface typeface;

    private void applyAttributes(Context context, AttributeSet attrs) {
        // Edit mode is the layout editor preview, where asset fonts are skipped.
        if (isInEditMode()) {
            return;
        }
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.custom_tv);
            int index = typedArray.getIndexCount();

            // Loops only over the attributes actually set in XML for the custom_tv styleable.
            for (int i = 0; i < index; i++) {
                int attr = typedArray.getIndex(i);
                switch (attr) {
                    case R.styleable.custom_tv_fontAsset:
                        fontName = typedArray.getString(attr);
                        // fontName is a path relative to the app's assets folder.
                        typeface = Typeface.createFromAsset(context.getAssets(), fontName);
                        setTypeface(typeface);
                        break;
                }
                // Runs once per set attribute inside the loop, so the spacing is applied only when
                // at least one custom_tv attribute is present; letter spacing needs API 21.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    setLetterSpacing(0.01f);
                }
            }
            // Recycling hands the array back to the framework, so it must not be used afterwards.
            typedArray.recycle();
        }
    }

}
