/*
 * Stand-in for appcompat's AppCompatEditText (obfuscated as n): the framework EditText.
 */
package android.support.v7.widget;

import android.content.Context;
import android.widget.EditText;

public class n extends EditText {

    public n(Context context) {
        super(context);
    }
}
