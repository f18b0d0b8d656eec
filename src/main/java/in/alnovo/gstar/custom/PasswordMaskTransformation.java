/*
 * Password transformation that shows each character as an asterisk and switches the field's
 * typeface: the asset font while the field is empty, so the hint uses it, and the default typeface
 * once text is typed. getTransformation wraps the text in a masking sequence that keeps the real
 * length.
 */
package in.alnovo.gstar.custom;

import android.graphics.Typeface;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;

public class PasswordMaskTransformation extends PasswordTransformationMethod {

    private Typeface typeface;
    private EditText editText;

    public PasswordMaskTransformation(EditText editText) {
        this.editText = editText;

        typeface = Typeface.createFromAsset(editText.getContext().getAssets(), "Montserrat-Light.ttf");
    }

    @Override
    public CharSequence getTransformation(CharSequence source, View view) {
        return new MaskedCharSequence(source);
    }

    private class MaskedCharSequence implements CharSequence {

        private CharSequence text;

        MaskedCharSequence(CharSequence text) {
            this.text = text;
        }

        @Override
        public int length() {
            return text.length();
        }

        @Override
        public char charAt(int index) {
            // Every position displays '*', whatever the underlying character.
            return '*';
        }

        @Override
        public CharSequence subSequence(int start, int end) {
            return text.subSequence(start, end);
        }
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
        super.onTextChanged(text, start, before, count);

        // Checked after each edit; e.g. deleting the last character brings back the asset font.
        if (editText.length() > 0) {
            editText.setTypeface(null);
        } else {
            editText.setTypeface(typeface);
        }
    }

}
