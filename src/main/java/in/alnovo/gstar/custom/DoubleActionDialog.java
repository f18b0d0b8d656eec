/*
 * Two-button dialog on the shared dialog base, with submit and cancel buttons from a fixed layout.
 * Each button starts with a click handler that only dismisses the dialog; the setters replace
 * handlers and labels and return this for chaining.
 */
package in.alnovo.gstar.custom;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import in.alnovo.gstar.R;

public class DoubleActionDialog extends BaseDialog {

    private Button submitButton;
    private Button cancelButton;

    public DoubleActionDialog(Activity activity) {
        super(activity, R.layout.view_dialog_double_action);

        submitButton = (Button) contentView.findViewById(R.id.btnSubmit);
        cancelButton = (Button) contentView.findViewById(R.id.btnCancel);

        // Passing null installs the dismiss-only handlers, so a fresh dialog closes on either
        // button.
        setSubmitListener(null);
        setCancelListener(null);
    }

    /**
     * A non-null listener replaces the default completely, so it must dismiss the dialog itself if
     * the dialog should close; null restores the default.
     */
    public DoubleActionDialog setCancelListener(View.OnClickListener listener) {
        if (cancelButton != null) {
            if (listener != null) {
                cancelButton.setOnClickListener(listener);
            } else {
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The showing check avoids dismissing a dialog that is already closed.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
        return this;
    }

    /**
     * Same rule as the cancel setter: a custom listener takes over dismissal.
     */
    public DoubleActionDialog setSubmitListener(View.OnClickListener listener) {
        if (submitButton != null) {
            if (listener != null) {
                submitButton.setOnClickListener(listener);
            } else {
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                });
            }
        }
        return this;
    }

    public DoubleActionDialog setSubmitText(String text) {
        if (submitButton != null) {
            submitButton.setText(text);
        }
        return this;
    }

    public DoubleActionDialog setCancelText(String text) {
        if (cancelButton != null) {
            cancelButton.setText(text);
        }
        return this;
    }
}
