/*
 * An ImageView adding no behavior; its constructor just passes context and XML attributes on.
 */
package in.alnovo.gstar.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CustomImageView extends ImageView {

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
