/*
 * Builds a non-cancelable dialog around an inflated layout with optional title and message views,
 * for subclasses to add buttons to. The constructor creates the views and the dialog, then the
 * chained setters update them and show and dismiss control visibility; with a null activity every
 * field stays null and each method does nothing.
 */
package in.alnovo.gstar.custom;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import in.alnovo.gstar.R;

public abstract class BaseDialog {

    protected Activity activity;
    protected Dialog dialog;
    protected View contentView;
    private TextView messageView;
    private TextView titleView;

    /**
     * A null activity returns before anything is built, so later calls see null fields and skip
     * their work.
     */
    public BaseDialog(Activity activity, int contentViewId) {
        if (activity == null) {
            return;
        }

        this.activity = activity;
        contentView = activity.getLayoutInflater().inflate(contentViewId, null);

        titleView = (TextView) contentView.findViewById(R.id.txtTitle);
        messageView = (TextView) contentView.findViewById(R.id.txtMessage);

        // Clears whatever text the layout holds; either view may be missing from the layout, which
        // the setters tolerate.
        setTitle("");
        setMessage("");

        dialog = new Dialog(activity, R.style.CustomAlertDialog);
        dialog.setContentView(contentView);
        dialog.setCancelable(false);

        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.windowAnimations = R.style.DialogAnimation;
        // The transparent window background leaves only the layout's own drawing visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * Returns the dialog even when nothing was shown, so callers get null after a null activity.
     */
    public Dialog show() {
        if (activity != null && dialog != null) {
            dialog.show();
        }
        return dialog;
    }

    public BaseDialog setTitle(String text) {
        if (titleView != null) {
            titleView.setText(text);
            titleView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public BaseDialog setCancelable(boolean cancelable) {
        if (dialog != null) {
            dialog.setCancelable(cancelable);
        }
        return this;
    }

    public BaseDialog setMessage(String text) {
        if (messageView != null) {
            messageView.setText(text);
            messageView.setVisibility(View.VISIBLE);
        }
        return this;
    }

    public void dismiss() {
        if (activity != null && dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
