/*
 * Stand-in for appcompat's AlertDialog (obfuscated as b) and its Builder (a_2): the framework AlertDialog.
 */
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

/**
 * The dialog exists from construction and each setter changes it at once, unlike appcompat's
 * Builder, which holds settings until a dialog is built.
 */
public class b extends AlertDialog {

    b(Context context, int theme) {
        super(context, theme);
    }

    public Button a(int which) {
        return getButton(which);
    }

    /* Builder */
    public static class a_2 {
        private final b dialog;

        public a_2(Context context, int theme) {
            dialog = new b(context, theme);
        }

        public a_2 a(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, text, listener);
            return this;
        }

        public a_2 b(CharSequence text, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, text, listener);
            return this;
        }

        public a_2 b(View view) {
            dialog.setView(view);
            return this;
        }

        public a_2 a(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public a_2 b(CharSequence message) {
            dialog.setMessage(message);
            return this;
        }

        public b b() {
            return dialog;
        }
    }
}
