/*
 * A hidden two-step dialog for changing the server base URL. setupMultiTap() registers a
 * MultiTapListener on rootView with a count of 8. When that listener fires, showPasswordDialog()
 * opens in password mode ("Next"). A matching entry dismisses that dialog and calls the same
 * method again in URL mode ("Done"), with the current URL prefilled. A valid URL wipes every
 * stored preference, is saved under "api" with a trailing slash, and the login screen is launched.
 * In both steps, bad input keeps the dialog open with an inline error.
 */
package in.alnovo.gstar.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.v;
import android.support.v7.widget.n;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import in.alnovo.gstar.LoginActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.custom.MultiTapListener;
import in.alnovo.gstar.util.PrefStore;

@SuppressWarnings("ALL")
public class ApiSettingsDialog {
    private Context context;
    private View rootView;

    public ApiSettingsDialog(Context context, View rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    /**
     * positiveAction picks the mode and is also the positive button's label: "Next" means the
     * password step, and any other value means the URL step.
     */
    private void showPasswordDialog(final String hint, final String positiveAction) {
        final PrefStore session = new PrefStore(context);

        final v textInputLayout = new v(context);
        textInputLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        final n editText = new n(context);
        editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        editText.setHint(hint);

        if (positiveAction.equals("Next"))
            editText.append("");
        else {
            editText.append(session.getApiUrl());
            // Puts the cursor at offset 5 of the prefilled URL, so the stored URL must be at least
            // five characters long.
            editText.setSelection(5);
        }

        // The password step masks the typed text, and the URL step asks for a URI-style keyboard.
        editText.setInputType(positiveAction.equals("Next") ?
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD :
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        textInputLayout.addView(editText);

        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.addView(textInputLayout);

        linearLayout.setPadding(40, 30, 40, 20);

        linearLayout.setLayoutParams(
                new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        // Both steps show the current base URL in the message, so the user sees what will be
        // replaced.
        String message = context.getString(R.string.currently_has) + session.getApiUrl();


        final android.support.v7.app.b dialog = new android.support.v7.app.b.a_2(context, R.style.CustomAlertDialog)
                .a(positiveAction, null)
                .b("Cancel", null)
                .b(linearLayout)
                .a(false)
                .b(message)
                .b();
        dialog.show();

        // Override onclick listener to prevent auto-dismiss
        dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            // This handler is attached after show() and replaces the button's default action, so
            // the dialog closes only where dismiss() is called, which happens only on valid input.
            @Override
            public void onClick(View v) {
                // Check if switching to next dialog
                if (positiveAction.equals("Next")) {
                    String password = editText.getText().toString();

                    // The trimmed entry is compared with a fixed value. Any other entry leaves the
                    // dialog open.
                    if (password.trim().equals("123")) {
                        // Make sure to dismiss current dialog since the
                        // onclick is overridden.
                        dialog.dismiss();

                        // Trigger next password dialog
                        showPasswordDialog(context.getString(R.string.p_e_a_u), "Done");
                    } else {
                        // Selecting the text means the next keystroke replaces the wrong entry.
                        editText.selectAll();
                        textInputLayout.setError(context.getString(R.string.incorrect_pass));
                    }
                }
                // Check if not done
                else {
                    String url = editText.getText().toString().trim();

                    // Validity is only a Patterns.WEB_URL match, and no request is made to the new
                    // server. clear() then drops every preference, including tokens and login
                    // state, so the user must sign in again against the new URL.
                    if (Patterns.WEB_URL.matcher(url).matches()) {
                        // Make sure to dismiss current dialog since the
                        // onclick is overridden.
                        dialog.dismiss();

                        // Clear all the data
                        session.clear();

                        if (url.charAt(url.length() - 1) != '/')
                            url += "/";

                        // Update the base url.
                        session.putString("api", url);

                        // Relaunch the application with a fresh task.
                        Intent loginIntent = new Intent(context, LoginActivity.class);
                        ComponentName componentName = loginIntent.getComponent();
                        context.startActivity(android.support.v4.b.b.a(componentName));
                    } else {
                        editText.selectAll();
                        textInputLayout.setError(context.getString(R.string.it_doesnt_seem));
                    }
                }
            }
        });
    }

    /** Opens the API URL dialog after repeated taps on the root view. */
    public void setupMultiTap() {
        // Setup API Url dialog override.
        new MultiTapListener(8, rootView) {
            @Override
            public void onTapsReached(View v, int totalTaps) {
                // Any exception while building or showing the dialog, such as one from
                // setSelection, is printed and kept from leaving the tap handler.
                try {
                    showPasswordDialog(context.getString(R.string.p_e_p), "Next");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
