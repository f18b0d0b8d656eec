/*
 * Covers the settings page, the profile views and password change. Each test signs in or sets the
 * stored user, opens the drawer's settings entry or launches an activity, and then checks texts,
 * pictures, toasts and the activities started. The click helper drains the main looper after each
 * click, so work the click posts has run before the assertions. One user's server data fills
 * names, contact details and a 64-pixel-wide picture, while a second user with fewer details shows
 * placeholders.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.CardView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomImageView;
import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.ProfileFragment;
import in.alnovo.gstar.fragment.SettingsFragment;

public class SettingsTest extends AppTest {

    private void click(View view) {
        view.performClick();
        // Without idling, work posted by the click would not have run when the next assertion
        // reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SettingsFragment openSettings(MainActivity main) {
        LinearLayout items = main.getDrawer().getLeftMenuView().findViewById(R.id.layout_left_menu);
        // The settings entry is the child at index 6 of the left menu's item layout.
        click(items.getChildAt(6));
        return (SettingsFragment) main.f().a(R.id.fragment_container);
    }

    private static int bitmapWidth(View root, int id) {
        Drawable drawable = ((ImageView) root.findViewById(id)).getDrawable();
        // Reads the bitmap from either a plain BitmapDrawable or a RoundedDrawable.
        Bitmap bitmap = drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap()
                : drawable instanceof RoundedDrawable ? ((RoundedDrawable) drawable).getSourceBitmap() : null;
        // Returns -1 when there is no bitmap yet, so waitFor can poll before the picture loads.
        return bitmap == null ? -1 : bitmap.getWidth();
    }

    private void press(View card, int action) {
        // Sends one touch event with the given action at (1, 1), with down time and event time
        // both 0, straight to the card's touch handling.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 1, 1, 0));
    }

    private int cardColor(View card) {
        return ((CardView) card).getCardBackgroundColor().getDefaultColor();
    }

    @Test
    public void settingsShowLastActivityAndOpenProfileAndPassword() {
        MainActivity main = signIn();
        View settings = openSettings(main).u();
        assertTrue(prefs().contains("last_activity"));
        // The last_activity time is shown formatted with MainActivity.dateFormat.
        assertEquals(MainActivity.dateFormat.format(prefs().getLong("last_activity", 0)), text(settings, R.id.txt_last_updated));

        click(settings.findViewById(R.id.cardProfile));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertEquals("ALICE MORGAN", text(sheet.getWindow().getDecorView(), R.id.txt_name));
        assertEquals("alice.morgan@examplecorp.com", text(sheet.getWindow().getDecorView(), R.id.txt_email));
        assertEquals("+1-555-0100-201", text(sheet.getWindow().getDecorView(), R.id.txt_mobile));
        assertEquals("100 Harbor Way, Suite 4, Oakland, California", text(sheet.getWindow().getDecorView(), R.id.txt_address));
        // The picture loads asynchronously to width 64, so it is awaited, while the cover is
        // already 13 wide.
        waitFor("the picture", () -> bitmapWidth(sheet.getWindow().getDecorView(), R.id.img_picture) == 64);
        assertEquals(13, bitmapWidth(sheet.getWindow().getDecorView(), R.id.img_cover));
        click(sheet.findViewById(R.id.img_back));
        assertFalse(sheet.isShowing());

        click(settings.findViewById(R.id.txt_Profile));
        // The profile text and the change password card each start their own activity.
        assertEquals(ProfileActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(settings.findViewById(R.id.cardChangePassword));
        assertEquals(ChangePasswordActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void profileWithoutNamesAtSignOrPicture() {
        MainActivity main = signIn("ops.viewer@examplecorp.com", "viewer");
        // The user_id has no @ and the picture is removed, to check how names and email are
        // derived without them.
        prefs().edit().putString("user_id", "ops.viewer").remove("picture").commit();
        click(openSettings(main).u().findViewById(R.id.cardProfile));
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // From the user_id ops.viewer, the sheet shows the name OPS VIEWER and the bare user_id as
        // its email.
        assertEquals("OPS VIEWER", text(sheet, R.id.txt_name));
        assertEquals("ops.viewer", text(sheet, R.id.txt_email));
        assertEquals("OPS VIEWER", text(launch(ProfileActivity.class).getWindow().getDecorView(), R.id.txt_name));
        View header = launch(MainActivity.class).getDrawer().getLeftMenuView();
        // The drawer header fills in later, showing the user_id as email and Ops Viewer in title
        // case.
        waitFor("the drawer's header", () -> text(header, R.id.txt_email).equals("ops.viewer") && text(header, R.id.txt_title).equals("Ops Viewer"));
    }

    @Test
    public void cardsTintWhilePressed() {
        View card = openSettings(signIn()).u().findViewById(R.id.cardChangePassword);
        TextView label = (TextView) ((CardView) card).getChildAt(0);
        press(card, MotionEvent.ACTION_DOWN);
        // Pressing tints the card with the accent colour and turns its label white.
        assertEquals(app.getColor(R.color.color_accent), cardColor(card));
        assertEquals(Color.WHITE, label.getCurrentTextColor());
        press(card, MotionEvent.ACTION_UP);
        // Releasing restores a white card and a gray label.
        assertEquals(Color.WHITE, cardColor(card));
        assertEquals(Color.GRAY, label.getCurrentTextColor());
        press(card, MotionEvent.ACTION_DOWN);
        press(card, MotionEvent.ACTION_CANCEL);
        // A cancel after a press also restores the white card.
        assertEquals(Color.WHITE, cardColor(card));
    }

    private ChangePasswordActivity changePassword(String current, String fresh, String confirm) {
        ChangePasswordActivity activity = launch(ChangePasswordActivity.class);
        ((EditText) activity.findViewById(R.id.edit_current)).setText(current);
        ((EditText) activity.findViewById(R.id.edit_new)).setText(fresh);
        ((EditText) activity.findViewById(R.id.edit_confirm)).setText(confirm);
        // Fills the three fields in the order current, new, confirm before submitting.
        click(activity.findViewById(R.id.txt_submit));
        return activity;
    }

    @Test
    public void changedPasswordSignsInNextTime() {
        signIn();
        ChangePasswordActivity activity = changePassword("gstar123", "Pump&77x", "Pump&77x");
        // Finishing the activity marks that the server accepted the change.
        waitFor("the answer", activity::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // login is set to false before signing in again with the new password; HomeFragment in the
        // container shows that the new password was accepted.
        prefs().edit().putBoolean("login", false).commit();
        assertTrue(signIn("alice.morgan@examplecorp.com", "Pump&77x").f().a(R.id.fragment_container) instanceof HomeFragment);
    }

    @Test
    public void changePasswordChecksItsFields() {
        signIn();
        // Each row holds current, new, confirm and the expected toast. A new password of one space
        // counts as empty.
        String[][] cases = {{"", "a", "a", "Enter current password!"}, {"gstar123", " ", " ", "Enter new password!"},
                {"gstar123", "Fresh#2025", "Fresh#2026", "Passwords do not match!"}};
        for (String[] c : cases) {
            ChangePasswordActivity activity = changePassword(c[0], c[1], c[2]);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
            // These checks fail before anything is sent, so the activity stays open.
            assertFalse(activity.isFinishing());
        }
        ChangePasswordActivity wrong = changePassword("wrong", "Fresh#2025", "Fresh#2025");
        // A wrong current password passes the local checks, so its toast comes later from the
        // server's answer and has to be awaited.
        waitFor("the answer", () -> "Current password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void profileScreenRefreshesFromTheServer() {
        signIn();
        // A stale first name is stored first, so seeing the full name proves the screen reloaded
        // from the server.
        prefs().edit().putString("first_name", "Old").commit();
        ProfileActivity profile = launch(ProfileActivity.class);
        View root = profile.getWindow().getDecorView();
        GradientDrawable background = (GradientDrawable) ((View) profile.findViewById(R.id.img_back).getParent()).getBackground();
        // The back button's parent has a gradient background whose first colour is the primary
        // colour.
        assertEquals(app.getColor(R.color.color_primary), background.getColors()[0]);
        waitFor("the refresh", () -> text(root, R.id.txt_name).equals("ALICE MORGAN"));
        assertEquals("alice.morgan@examplecorp.com", text(root, R.id.txt_email));
        assertEquals("100 Harbor Way, Suite 4, Oakland, California", text(root, R.id.txt_address));
        // The short location keeps the spacing exactly as shown: a leading space and two spaces
        // after the comma.
        assertEquals(" Oakland,  California", text(root, R.id.txt_location_short));
        assertEquals("+1-555-0100-201", text(root, R.id.txt_mobile));
        waitFor("the picture", () -> bitmapWidth(root, R.id.img_picture) == 64);
        click(profile.findViewById(R.id.img_back));
        assertTrue(profile.isFinishing());
    }

    @Test
    public void unreachableProfileScreenTriesAgainAfterAPauseUntilClosed() throws Exception {
        prefs().edit().putString("user_id", "alice.morgan@examplecorp.com").commit();
        // With the server stopped, every profile request fails, and the log below counts the
        // attempts.
        server.stop();
        ShadowLog.clear();
        ProfileActivity profile = launch(ProfileActivity.class);
        waitFor("the first try", () -> profileRequests() == 1);
        // After the first failure no second try comes within one second, but one does come later.
        Thread.sleep(1000);
        assertEquals(1, profileRequests());
        waitFor("a second try", () -> profileRequests() == 2);
        profile.finish();
        long closed = SystemClock.uptimeMillis();
        // After finish, no third request appears within 6 s of uptime.
        waitFor("a pause", () -> SystemClock.uptimeMillis() > closed + 6000);
        assertEquals(2, profileRequests());
    }

    private long profileRequests() {
        // Counts log lines ending in the user details URL.
        return ShadowLog.getLogs().stream().filter(l -> l.msg.endsWith(ApiClient.USER_DETAILS_URL)).count();
    }

    @Test
    public void profileScreenShowsPlaceholders() {
        signIn("ops.viewer@examplecorp.com", "viewer");
        View root = launch(ProfileActivity.class).getWindow().getDecorView();
        assertEquals("OPS VIEWER", text(root, R.id.txt_name));
        // This user has no stored address or phone, so fixed placeholder texts are shown and the
        // short location is empty.
        assertEquals("100, Example Street,\nSuite A, Sample City,\nXX 00000", text(root, R.id.txt_address));
        assertEquals("", text(root, R.id.txt_location_short));
        assertEquals("+1-555-1234-XXX", text(root, R.id.txt_mobile));
    }

    @Test
    public void profilePageFromTheDrawerHeader() {
        MainActivity main = signIn();
        // Clicking the drawer header's title opens ProfileFragment in the container.
        click(main.getDrawer().getLeftMenuView().findViewById(R.id.txt_title));
        ProfileFragment page = (ProfileFragment) main.f().a(R.id.fragment_container);
        View card = main.findViewById(R.id.card_picture);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The picture card on the activity is shown while the fragment's own app bar is hidden.
        assertEquals(View.GONE, page.u().findViewById(R.id.app_bar_layout).getVisibility());
        assertEquals("ALICE MORGAN", text(page.u(), R.id.txt_name));
        assertEquals("alice.morgan@examplecorp.com", text(page.u(), R.id.txt_email));
        assertEquals("+1-555-0100-201", text(page.u(), R.id.txt_mobile));
        // On this page the address parts are joined with a comma and two spaces.
        assertEquals("100 Harbor Way,  Suite 4,  Oakland,  California", text(page.u(), R.id.txt_address));
        waitFor("the picture", () -> bitmapWidth(card, R.id.img_picture) == 64);
        assertEquals(13, bitmapWidth(card, R.id.img_cover));

        click(card.findViewById(R.id.img_picture));
        Intent picture = nextStarted();
        assertEquals(PictureActivity.class.getName(), picture.getComponent().getClassName());
        PictureActivity full = Robolectric.buildActivity(PictureActivity.class, picture).setup().get();
        // Clicking the picture starts PictureActivity, which shows the same 64-wide bitmap.
        assertEquals(64, ((BitmapDrawable) ((CustomImageView) full.findViewById(R.id.img_picture)).getDrawable()).getBitmap().getWidth());

        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.f().a(R.id.fragment_container) instanceof HomeFragment);
        // Going back returns to HomeFragment and hides the picture card again.
        assertEquals(View.GONE, card.getVisibility());
        assertEquals("Alice Morgan", text(main.getDrawer().getLeftMenuView(), R.id.txt_title));
    }
}
