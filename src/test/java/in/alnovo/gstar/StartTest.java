/*
 * Checks where the launcher activity leads. With no saved sign-in it stays on the sign-in form;
 * with a saved sign-in it finishes and starts the dashboard activity. Both tests reach the
 * launcher through the package manager's launch intent, as a home screen would, so they follow any
 * change to the manifest's launcher entry.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

import in.alnovo.gstar.fragment.HomeFragment;

public class StartTest extends AppTest {

    /**
     * Resolves the class named by the launch intent and runs it through setup with that same
     * intent, so the activity sees what a real launch passes it.
     */
    private Activity startLauncher() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, launch).setup().get();
    }

    @Test
    public void launcherShowsTheSignInForm() throws Exception {
        Activity activity = startLauncher();
        assertEquals(LoginActivity.class, activity.getClass());
        assertTrue(activity.findViewById(R.id.edit_username).isShown());
        assertTrue(activity.findViewById(R.id.edit_password).isShown());
        assertTrue(texts(activity.getWindow().getDecorView()).contains("SIGN IN"));
    }

    @Test
    public void signedInUserGoesStraightToTheDashboard() throws Exception {
        // The saved "login" flag makes the launcher skip the form; a user id is stored alongside
        // it.
        prefs().edit().putBoolean("login", true).putString("user_id", "alice.morgan@examplecorp.com").commit();
        Activity login = startLauncher();
        assertTrue(login.isFinishing());
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitFor("the dashboard", () -> main.f().a(R.id.fragment_container) instanceof HomeFragment);
    }
}
