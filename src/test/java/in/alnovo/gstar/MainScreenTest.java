/*
 * Tests the main screen after sign-in: the drawer and each screen it opens, the exit and logout
 * confirmations, logout with and without a network, a token the server does not know, and the
 * first-run tutorial overlay. Logout is carried out by LogoutService, which the tests run by hand
 * through runLogout from the intent the app started. serverKnows checks over plain HTTP whether an
 * old token and key still work. setNetwork fakes the connectivity state, and receiverState reads
 * whether the network receiver component is enabled.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;
import com.makeramen.roundedimageview.RoundedImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.controller.LogoutService;
import in.alnovo.gstar.fragment.AlertTabsFragment;
import in.alnovo.gstar.fragment.DeviceMapFragment;
import in.alnovo.gstar.fragment.DeviceTabsFragment;
import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.InventoryPagerFragment;
import in.alnovo.gstar.fragment.OrganizationListFragment;
import in.alnovo.gstar.fragment.SettingsFragment;

public class MainScreenTest extends AppTest {

    private Object screen(MainActivity main) {
        return main.f().a(R.id.fragment_container);
    }

    /**
     * Finds a drawer item by title, or null; every child is cast to the item type, so the menu is
     * expected to hold only such items.
     */
    private View drawerItem(MainActivity main, String title) {
        LinearLayout items = main.getDrawer().getLeftMenuView().findViewById(R.id.layout_left_menu);
        for (int i = 0; i < items.getChildCount(); i++)
            if (((com.d.a.c) items.getChildAt(i)).getTitle().equals(title)) return items.getChildAt(i);
        return null;
    }

    /**
     * Runs the main looper after the click so posted work such as fragment changes is done before
     * the next check.
     */
    private void click(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The latest dialog must be showing with the message before its submit button is pressed.
     */
    private void submitLatestDialog(String message) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(texts(dialog.getWindow().getDecorView()).contains(message));
        click(dialog.findViewById(R.id.btnSubmit));
    }

    /* Whether the server still answers a call made with this login's token and key */
    private boolean serverKnows(String token, String key) throws Exception {
        // Posts access_key in the body with the token header; a 200 means the pair is still
        // accepted, any other code that it is not.
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "OAuthEngine_v3/user/details/get/by/user/id").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("token", token);
        c.getOutputStream().write(("access_key=" + key).getBytes());
        return c.getResponseCode() == 200;
    }

    private void runLogout(Intent intent) {
        assertEquals(LogoutService.class.getName(), intent.getComponent().getClassName());
        // Started services are only recorded, so the service is created and given one start
        // command here.
        Robolectric.buildService(LogoutService.class, intent).create().startCommand(0, 1);
    }

    private void setNetwork(boolean up) {
        // Marks every network connected or disconnected through its shadow.
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo())
            shadowOf(info).setConnectionStatus(up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    private int receiverState() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, LogoutService.NetworkReceiver.class));
    }

    /* The toolbar's navigation button: the menu icon on the dashboard, back elsewhere */
    private void clickNavigation(MainActivity main) {
        // Clicks every ImageButton child of the toolbar, which is expected to be the navigation
        // button alone.
        for (int i = 0; i < main.toolbar.getChildCount(); i++)
            if (main.toolbar.getChildAt(i) instanceof ImageButton) click(main.toolbar.getChildAt(i));
    }

    @Test
    public void drawerOpensEachScreenAndBackReturns() {
        MainActivity main = signIn();
        // On the dashboard the navigation button opens the drawer.
        clickNavigation(main);
        assertTrue(main.getDrawer().b());
        View menu = main.getDrawer().getLeftMenuView();
        // The drawer picture loads asynchronously and counts as loaded once a 64-pixel-wide bitmap
        // is shown rounded.
        waitFor("the drawer's picture", () -> ((RoundedImageView) menu.findViewById(R.id.image_view)).getDrawable() instanceof RoundedDrawable
                && ((RoundedDrawable) ((RoundedImageView) menu.findViewById(R.id.image_view)).getDrawable()).getSourceBitmap().getWidth() == 64);
        assertEquals("Alice Morgan", ((TextView) menu.findViewById(R.id.txt_title)).getText().toString());
        assertEquals("alice.morgan@examplecorp.com", ((TextView) menu.findViewById(R.id.txt_email)).getText().toString());

        Map<String, Class<?>> screens = Map.of("Dashboard", HomeFragment.class, "Alert Center", AlertTabsFragment.class,
                "Device Map", DeviceMapFragment.class, "Asset Live", DeviceTabsFragment.class, "Inventory", InventoryPagerFragment.class,
                "Groups", OrganizationListFragment.class, "Settings", SettingsFragment.class);
        List<String> order = Arrays.asList("Dashboard", "Alert Center", "Device Map", "Asset Live", "Inventory", "Groups", "Settings");
        LinearLayout items = menu.findViewById(R.id.layout_left_menu);
        assertEquals(7, items.getChildCount());
        // Frames wait for the clock, as on a device: each screen opens while the drawer is still closing
        ShadowChoreographer.setPaused(true);
        for (int i = 0; i < order.size(); i++) {
            com.d.a.c item = (com.d.a.c) items.getChildAt(i);
            assertEquals(order.get(i), item.getTitle());
            assertNotNull(item.getIconView().getDrawable());
            item.performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            assertFalse(main.getDrawer().b());
            assertEquals(screens.get(order.get(i)), screen(main).getClass());
            assertEquals(order.get(i), ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
            assertEquals("Alice Morgan", text(menu, R.id.txt_title));
            // Exactly one item, the one just clicked, is selected.
            for (int j = 0; j < items.getChildCount(); j++) assertEquals(i == j, items.getChildAt(j).isSelected());
        }
        ShadowChoreographer.setPaused(false);

        // Away from the dashboard the navigation button acts as back, returning to the dashboard
        // and moving the selection to the first item.
        clickNavigation(main);
        assertTrue(screen(main) instanceof HomeFragment);
        assertEquals("Dashboard", ((TextView) main.findViewById(R.id.txt_title)).getText().toString());
        assertTrue(items.getChildAt(0).isSelected());
        assertFalse(items.getChildAt(6).isSelected());

        // Back on the dashboard asks for confirmation; the activity finishes only on submit.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        submitLatestDialog("Do you really want to exit the application?");
        assertTrue(main.isFinishing());
    }

    @Test
    public void logoutExpiresTheLoginAndShowsSignIn() throws Exception {
        MainActivity main = signIn();
        // remember is set so the test can see that logout keeps it.
        prefs().edit().putBoolean("remember", true).commit();
        String token = prefs().getString("access_token", ""), key = prefs().getString("access_key", "");
        assertTrue(serverKnows(token, key));
        clickNavigation(main);
        View footer = main.getDrawer().getLeftMenuView().findViewById(R.id.layout_footer);
        click(footer);
        // Cancel closes the dialog without starting the logout service.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
        click(footer);
        submitLatestDialog("Do you want to log out?");
        assertTrue(main.isFinishing());

        runLogout(shadowOf(app).getNextStartedService());
        // The service clears the session but keeps remember; prefs end holding only the api, the
        // user name and remember.
        waitFor("the logout", () -> !prefs().contains("access_token") && prefs().contains("remember"));
        // The server no longer accepts the old token and key.
        assertFalse(serverKnows(token, key));
        assertEquals(Map.of("api", server.baseUrl(), "username", "alice.morgan@examplecorp.com", "remember", true), prefs().getAll());
        Intent login = nextStarted();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        assertFalse(activity.isFinishing());
        assertTrue(activity.findViewById(R.id.edit_username).isShown());
    }

    @Test
    public void logoutOfflineWaitsForTheNetwork() throws Exception {
        signIn();
        String token = prefs().getString("access_token", ""), key = prefs().getString("access_key", "");
        // Offline, the service only clears the login flag and enables the network receiver,
        // leaving the server session alive.
        setNetwork(false);
        runLogout(new Intent(app, LogoutService.class));
        waitFor("the network receiver", () -> receiverState() == PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
        assertFalse(prefs().getBoolean("login", true));
        assertTrue(serverKnows(token, key));

        // The connectivity broadcast makes the receiver start the service again, which now ends
        // the session and disables the receiver.
        setNetwork(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        runLogout(shadowOf(app).getNextStartedService());
        waitFor("the logout", () -> receiverState() == PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
        assertFalse(prefs().contains("access_token"));
        assertFalse(serverKnows(token, key));
    }

    @Test
    public void unknownTokenExpiresTheSessionOnce() throws Exception {
        // The once-only flag in ApiClient is reset, since an earlier test in the same run may have
        // set it.
        java.lang.reflect.Field handled = ApiClient.class.getDeclaredField("sessionExpiredHandled");
        handled.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicBoolean) handled.get(null)).set(false);
        // A stored login whose token and key the server does not know, so MainActivity's calls are
        // refused.
        prefs().edit().putBoolean("login", true).putString("user_id", "alice.morgan@examplecorp.com")
                .putString("access_token", "forgotten").putString("access_key", "forgotten").commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the session to expire", main::isFinishing);
        // Extra time lets later refused calls come back, to show they add no second toast or
        // service start.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("Session Expired", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        Intent logout = shadowOf(app).getNextStartedService();
        assertTrue(logout.getBooleanExtra("relogin", false));
        // Only one logout start, carrying relogin, is recorded.
        assertNull(shadowOf(app).getNextStartedService());
        runLogout(logout);
        Intent[] login = new Intent[1];
        waitFor("sign-in", () -> (login[0] = nextStarted()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
    }

    /**
     * A touch down and up at one point, then the looper runs so the tutorial can move to its next
     * step.
     */
    private void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tutorialPlaysOnceOnTheFirstDashboard() {
        MainActivity main = signIn();
        // Four seconds of looper time let the tutorial start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        String[] titles = {"Filter", "Search", "Menu", "Alert Center", "Gis", "Asset Live", "Asset Inventory", "Group", "Logout"};
        for (int i = 0; i < titles.length; i++) {
            // Each step is an overlay added last to the decor view; steps from index 3 on point at
            // drawer items, so the drawer is open for them.
            View overlay = decor.getChildAt(decor.getChildCount() - 1);
            assertTrue(titles[i], texts(overlay).contains(titles[i]));
            assertEquals(i >= 3, main.getDrawer().b());
            tap(overlay);
        }
        // After the last step only the first decor child remains, the drawer is closed, and TAP is
        // stored.
        assertEquals(1, decor.getChildCount());
        assertFalse(main.getDrawer().b());
        assertTrue(app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).getBoolean("TAP", false));

        // A new main screen with TAP stored shows no overlay.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, ((ViewGroup) again.getWindow().getDecorView()).getChildCount());
    }

    @Test
    public void tutorialWaitsForTheDashboardRebuiltAtOnce() {
        // Recreating right after sign-in rebuilds the dashboard, and the tutorial must still go on
        // to store TAP.
        signIn().recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).getBoolean("TAP", false));
    }
}
