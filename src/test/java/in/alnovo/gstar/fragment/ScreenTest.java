/*
 * Shared setup for the screen tests, built on AppTest. tutorialSeen runs before each test. open
 * then signs in, waits for the dashboard, opens a drawer entry and sets activity, which shown()
 * and tab() need. editReplies adds an interceptor to the shared client builder, and stopEditing
 * removes it after every test; GroupsTest calls editReplies before open.
 */
package in.alnovo.gstar.fragment;

import android.content.Context;
import android.view.View;

import org.junit.After;
import org.junit.Before;

import java.util.function.UnaryOperator;

import in.alnovo.gstar.AppTest;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.TabPagerAdapter;
import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;

/* Opens a drawer screen signed in, once the dashboard (its tutorial marked as seen) has filled its tiles */
abstract class ScreenTest extends AppTest {
    /**
     * open waits until none of these six views is shown on the first screen.
     */
    private static final int[] TILES = {R.id.indicator_circle_chart, R.id.indicator_progress_chart, R.id.indicator_tabular_data,
            R.id.indicator_line_chart_view, R.id.indicator_progress_active_users, R.id.indicator_progress_missing_heartbeat};
    protected MainActivity activity;
    private Interceptor editor;

    @Before
    public void tutorialSeen() {
        // commit writes the flag at once, before signIn starts the activity.
        app.getSharedPreferences("AUTOLINQ TAP", Context.MODE_PRIVATE).edit().putBoolean("TAP", true).commit();
    }

    /* The app reads the server's replies to the requests (address?form) that match as the edit makes them */
    protected void editReplies(String asked, UnaryOperator<String> edit) throws Exception {
        // The interceptor is kept in editor so stopEditing removes this same instance. A test that
        // never edits leaves editor null, and removing null leaves the list unchanged.
        clientBuilder().addInterceptor(editor = chain -> {
            Buffer form = new Buffer();
            chain.request().body().writeTo(form);
            Response reply = chain.proceed(chain.request());
            // The text matched is the URL, a "?" and the request's form body. A reply that does
            // not match passes through unchanged. A matching one gets a new body built from the
            // edited text, with the same content type, because string() has consumed the original.
            return !(chain.request().url() + "?" + form.readUtf8()).matches(asked) ? reply : reply.newBuilder()
                    .body(ResponseBody.create(reply.body().contentType(), edit.apply(reply.body().string()))).build();
        });
    }

    @After
    public void stopEditing() throws Exception {
        clientBuilder().interceptors().remove(editor);
    }

    @SuppressWarnings("unchecked")
    protected <T extends android.support.v4.a.h> T open(int title, Class<T> type) {
        activity = signIn();
        View home = shown().u();
        waitFor("the dashboard's tiles", () -> {
            for (int tile : TILES)
                if (home.findViewById(tile).isShown()) return false;
            return true;
        });
        openFromDrawer(activity, title);
        waitFor("the screen", () -> type.isInstance(shown()));
        // The cast is backed by the isInstance wait just above.
        return (T) shown();
    }

    protected android.support.v4.a.h shown() {
        return activity.f().a(R.id.fragment_container);
    }

    /* Taps the tab at that position and gives its list */
    @SuppressWarnings("unchecked")
    protected <T extends BaseListFragment> T tab(BaseTabFragment tabs, int position) {
        waitFor("the tabs", () -> tabs.tabLayout.getTabCount() > position);
        tabs.tabLayout.a(position).e();
        T list = (T) ((TabPagerAdapter) tabs.viewPager.getAdapter()).a(position);
        waitFor("the list", () -> list.listView != null && list.listView.isShown());
        return list;
    }

    protected void waitForRows(BaseListFragment list, int count) {
        waitFor(count + " rows", () -> list.adapter.getCount() == count);
    }

    /* Scrolls the list to its end until no more rows come */
    protected void scrollToEnd(BaseListFragment list) {
        waitFor("the last page", () -> {
            // Each round selects the current last row. The wait ends only once the list has no
            // footer view, so rows loaded while scrolling are reached too.
            list.listView.setSelection(list.adapter.getCount() - 1);
            return list.listView.getFooterViewsCount() == 0;
        });
    }
}
