/*
 * Tests the sign-in screen against the platform server: field checks and wrong credentials, a
 * successful sign-in and what it stores, masking of secrets in the log, the hidden server-address
 * setting, the forgot-password screen and the privacy link. submit fills both fields on a fresh
 * LoginActivity and clicks submit. answer types into the latest dialog's first EditText, found by
 * find, and presses its positive button.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    /**
     * Returns the screen so a test can inspect it; server replies arrive only while waitFor runs
     * the looper.
     */
    private LoginActivity submit(String user, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.txt_submit).performClick();
        return login;
    }

    /**
     * Waits instead of asserting, since toasts that follow a server reply come from a callback.
     */
    private void waitForToast(int resId) {
        String text = app.getString(resId);
        waitFor("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void emptyFieldsAndWrongPasswordAreRefused() {
        // A whitespace-only name and an empty password are refused with a toast straight after the
        // click, so no waitFor is needed.
        submit(" ", "gstar123");
        assertEquals(app.getString(R.string.username_error), ShadowToast.getTextOfLatestToast());
        submit("alice.morgan@examplecorp.com", "");
        assertEquals(app.getString(R.string.password_error), ShadowToast.getTextOfLatestToast());
        submit("alice.morgan@examplecorp.com", "wrong");
        waitForToast(R.string.credentials_error);
        // A wrong password starts no screen and leaves the login flag unset.
        assertNull(nextStarted());
        assertFalse(prefs().getBoolean("login", false));
        // Appending wrong/ to the base url gives a path the server does not know, hence the
        // not-found toast; the progress dialog must be closed afterwards.
        prefs().edit().putString("api", server.baseUrl() + "wrong/").commit();
        LoginActivity lost = submit("alice.morgan@examplecorp.com", "gstar123");
        waitForToast(R.string.resource_not_found);
        assertFalse(lost.progressDialog.isShowing());
    }

    @Test
    public void rightCredentialsStoreTheSessionAndOpenTheMainScreen() {
        LoginActivity login = launch(LoginActivity.class);
        ((CheckBox) login.findViewById(R.id.chk_remember)).setChecked(true);
        ((EditText) login.findViewById(R.id.edit_username)).setText("Alice.Morgan@examplecorp.com ");
        ((EditText) login.findViewById(R.id.edit_password)).setText("gstar123");
        login.findViewById(R.id.txt_submit).performClick();
        Intent[] main = new Intent[1];
        waitFor("the main screen", () -> (main[0] = nextStarted()) != null);
        assertEquals(MainActivity.class.getName(), main[0].getComponent().getClassName());
        // The main screen is started with the profile extra set.
        assertTrue(main[0].getBooleanExtra("profile", false));
        assertTrue(prefs().getBoolean("login", false));
        assertEquals("alice.morgan@examplecorp.com", prefs().getString("user_id", ""));
        assertFalse(prefs().getString("access_token", "").isEmpty());
        assertEquals("Alice", prefs().getString("first_name", ""));
        assertTrue(prefs().getString("picture", "").contains("webapps/"));
        assertEquals(server.baseUrl(), prefs().getString("api", ""));

        // With the login flag cleared, a new sign-in screen must prefill the remembered name and
        // keep remember checked.
        prefs().edit().putBoolean("login", false).commit();
        LoginActivity again = launch(LoginActivity.class);
        assertEquals("Alice.Morgan@examplecorp.com",
                ((EditText) again.findViewById(R.id.edit_username)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chk_remember)).isChecked());
    }

    @Test
    public void everyCallCarriesTheSessionAndIsLoggedMasked() {
        // Clears the log so only this sign-in's lines are searched.
        ShadowLog.clear();
        signIn();
        // Request bodies are logged with each value replaced by ***, for the sign-in, session and
        // access-key calls.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("user_name:***&password:***&application_id:***")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("token:***&user_key:***&user_id:***")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("access_key:***")));
        assertFalse(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("gstar123")));
        // Replies are masked too: the access token in JSON shows as ***, and neither the token's
        // value nor the listed profile details appear anywhere in the log.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("\"access_token\":***")));
        for (String secret : new String[]{prefs().getString("access_token", ""), "Harbor Way", "+1-555-0100-201"})
            assertFalse(secret, ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(secret)));
        // Masking affects only the log; the stored first name is unchanged.
        assertEquals("Alice", prefs().getString("first_name", ""));
    }

    /**
     * Depth-first search that returns the first view of the type, the root included, or null.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        return null;
    }

    /**
     * Returns the field so its error can be checked after the press.
     */
    private EditText answer(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = find(dialog.getWindow().getDecorView(), EditText.class);
        field.setText(text);
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return field;
    }

    @Test
    public void hiddenServerSettingSavesAValidUrlAndRestartsSignIn() {
        LoginActivity login = launch(LoginActivity.class);
        View title = login.findViewById(R.id.txt_title);
        // Eight quick taps on the title open the hidden server dialog, which quotes the current
        // base url.
        for (int i = 0; i < 8; i++) {
            long now = SystemClock.uptimeMillis();
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
            title.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("The app currently uses " + server.baseUrl()));
        // The dialog first asks for a password: a wrong one sets an error, the right one moves on
        // to the address.
        assertEquals(app.getString(R.string.incorrect_pass), answer("124").getError().toString());
        answer("123");
        // Text that is not a url gets an error and leaves the stored api unchanged.
        assertEquals(app.getString(R.string.it_doesnt_seem), answer("not a url").getError().toString());
        assertEquals(server.baseUrl(), prefs().getString("api", ""));
        answer("http://127.0.0.1:" + (server.port() + 1));
        assertEquals("http://127.0.0.1:" + (server.port() + 1) + "/", prefs().getString("api", ""));
        Intent restart = nextStarted();
        assertEquals(LoginActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void forgotPasswordRefusesAnInvalidAddressAndShowsTheServersAnswer() {
        // The link only records a start of ForgotPasswordActivity, so the test launches that
        // screen itself.
        launch(LoginActivity.class).findViewById(R.id.txt_forgot).performClick();
        assertEquals(ForgotPasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
        ForgotPasswordActivity forgot = launch(ForgotPasswordActivity.class);
        EditText email = forgot.findViewById(R.id.edit_email);
        email.setText("alice.morgan");
        forgot.findViewById(R.id.txt_submit).performClick();
        // An address without a domain part is refused with a toast straight after the click.
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());

        email.setText("alice.morgan@examplecorp.com");
        forgot.findViewById(R.id.txt_submit).performClick();
        // The known and the unknown address get different server answers, each matched loosely by
        // a word in the toast.
        waitFor("the reset answer", () -> ShadowToast.getTextOfLatestToast().toLowerCase().contains("reset"));
        email.setText("nobody@examplecorp.com");
        forgot.findViewById(R.id.txt_submit).performClick();
        waitFor("the unknown answer", () -> ShadowToast.getTextOfLatestToast().toLowerCase().contains("no account"));
    }

    @Test
    public void privacyPolicyLinkOpensItsUrl() {
        // The privacy link fires an ACTION_VIEW intent for its url.
        launch(LoginActivity.class).findViewById(R.id.txt_privacy_policy).performClick();
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://playstore.example/", view.getDataString());
    }
}
