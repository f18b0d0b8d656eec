/*
 * Stand-in for the design library's TextInputLayout (obfuscated as v): a vertical LinearLayout that shows the
 * error on its EditText child.
 */
package android.support.design.widget;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;

public class v extends LinearLayout {

    public v(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void setError(CharSequence error) {
        for (int i = 0; i < getChildCount(); i++)
            if (getChildAt(i) instanceof EditText) ((EditText) getChildAt(i)).setError(error);
    }
}
