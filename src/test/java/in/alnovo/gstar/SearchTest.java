/*
 * Exercises device search: a keyword is typed into SearchActivity and submitted through the search
 * editor action, and the matches appear in a list. Picking a match finishes the activity with a
 * device_id result, which the caller turns into a performance page. Each test opens the dashboard
 * through DashboardTest first.
 */
package in.alnovo.gstar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.PerformanceDashboardFragment;

import java.util.List;

public class SearchTest extends AppTest {

    private SearchActivity open(Intent request) {
        // Takes the intent it is given, so a request captured from the caller can be replayed.
        return Robolectric.buildActivity(SearchActivity.class, request).setup().get();
    }

    private static void search(SearchActivity search, String keyword) {
        EditText field = search.findViewById(R.id.edit_keyword);
        field.setText(keyword);
        // Firing the search IME action takes the same path as a keyboard's search key.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void pickedDeviceOpensItsPage() {
        HomeFragment home = DashboardTest.dashboard(this);
        shadowOf(home.m()).clickMenuItem(R.id.action_search);
        Intent request = nextStarted();
        assertEquals(SearchActivity.class.getName(), request.getComponent().getClassName());
        SearchActivity search = open(request);
        search(search, "harbor");
        ListView list = search.findViewById(R.id.list_search);
        waitFor("the matches", () -> list.getCount() > 0);
        // Each row gives two texts, the alias and then the type with the site, so the first six
        // texts are the first three matches.
        assertEquals(List.of("Harbor Meter 11", "Smart Meter · Oakland Harbor", "Harbor Meter 12", "Smart Meter · Oakland Harbor",
                "Broadway Light 101", "Street Light · Oakland Harbor"), texts(list).subList(0, 6));

        // Position 1 is the second match, so its id, MTR-OAK-12, becomes the result.
        shadowOf(list).performItemClick(1);
        assertTrue(search.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        Intent result = shadowOf(search).getResultIntent();
        assertEquals("MTR-OAK-12", result.getStringExtra("device_id"));

        shadowOf(home.m()).receiveResult(request, Activity.RESULT_OK, result);
        waitFor("the device page", () -> home.m().f().a(R.id.fragment_container) instanceof PerformanceDashboardFragment);
        // The fragment's arguments carry the device as a JSON string containing the picked id.
        String device = home.m().f().a(R.id.fragment_container).j().getString("device");
        assertTrue(device, device.contains("\"device_device_device_id\":\"MTR-OAK-12\""));
    }

    @Test
    public void emptyKeywordOrNoMatchListsNothing() {
        DashboardTest.dashboard(this);
        SearchActivity search = open(new Intent(app, SearchActivity.class));
        ListView list = search.findViewById(R.id.list_search);
        search(search, "meter");
        waitFor("the matches", () -> list.getCount() == 5);

        ShadowLog.clear();
        search(search, "  ");
        // A blank keyword empties the list at once, with no wait.
        assertEquals(0, list.getCount());
        search(search, "zzz");
        waitFor("the reply", () -> !ShadowLog.getLogsForTag("RES\u00A0").isEmpty());
        int[] settle = {0};
        // The counter makes waitFor poll eleven more times after the reply is logged, giving the
        // list time to update.
        waitFor("the list", () -> ++settle[0] > 10);
        assertEquals(0, list.getCount());
        // A single URL log since the clear shows that the blank keyword sent no request and only
        // zzz did.
        assertEquals(1, ShadowLog.getLogsForTag("URL\u00A0").size());
    }
}
