/*
 * One-button dialog on the shared dialog base; its button dismisses the dialog until a custom
 * listener replaces that behaviour, and the setters chain by returning this.
 */
package in.alnovo.gstar.custom;

import android.app.Activity;
import android.view.View;
import android.widget.Button;

import in.alnovo.gstar.R;

public class SingleActionDialog extends BaseDialog {

    private Button actionButton;

    public SingleActionDialog(Activity activity) {
        super(activity, R.layout.view_dialog_single_action);

        // The single button uses the btnSubmit id, the same id as the two-button layout's submit
        // button.
        actionButton = (Button) contentView.findViewById(R.id.btnSubmit);
        setActionListener(null);
    }

    /**
     * A non-null listener fully replaces the default, so it must dismiss the dialog itself if
     * needed; null restores dismiss-only behaviour.
     */
    public SingleActionDialog setActionListener(View.OnClickListener listener) {
        if (actionButton != null) {
            if (listener != null) {
                actionButton.setOnClickListener(listener);
            } else {
                actionButton.setOnClickListener(new View.OnClickListener() {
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

    public SingleActionDialog setActionText(String text) {
        if (actionButton != null) {
            actionButton.setText(text);
        }
        return this;
    }
}
