/*
 * Base for screens that show a tab strip over a CustomViewPager whose tabs come from a server
 * list. The first view creation posts to the subclass's getUrl(). onResponse then builds a
 * TabPagerAdapter holding an ALL tab plus one tab per returned object, each page made by
 * createFragment, and styles the tab labels. The root view's tag records whether that request is
 * still pending: it is set true on inflation and false on success or failure, and the menu
 * callback reads it to show or hide the activity's progress indicator.
 */
package in.alnovo.gstar.fragment;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.TabPagerAdapter;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.CustomViewPager;
import in.alnovo.gstar.util.AppUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class BaseTabFragment extends android.support.v4.a.h implements ViewPager.f, Callback {

    public CustomViewPager viewPager;
    protected TabLayout tabLayout;
    /**
     * Cast from m() on first view creation; every later use depends on that cast having succeeded.
     */
    private MainActivity activity;
    private View tabView;

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.a(inflater, container, savedInstanceState);

        // Inflation and the request happen once, and later calls return the cached tabView without
        // fetching again.
        if (tabView == null) {
            activity = (MainActivity) m();
            tabView = inflater.inflate(R.layout.fragment_view_pager_with_tabs, container, false);
            // true marks the tab request as in flight for a(Menu, MenuInflater).
            tabView.setTag(true);
            viewPager = (CustomViewPager) tabView.findViewById(R.id.viewPager);
            viewPager.a(this);
            tabLayout = (TabLayout) tabView.findViewById(R.id.tab_layout);

            // Posts an empty body to getUrl() with this fragment as the callback.
            ApiClient.post(m(), getUrl(), "", this);
        }
        return tabView;
    }

    @Override
    public void a(int state) {

    }

    /**
     * Away from the first page the tab strip and pager are added to the activity's ignored views;
     * on page 0 they are removed again.
     */
    @Override
    public void a(int position, float positionOffset, int positionOffsetPixels) {
        if (position != 0) {
            activity.addIgnoredView(tabLayout);
            activity.addIgnoredView(viewPager);
        } else {
            activity.removeIgnoredView(tabLayout);
            activity.removeIgnoredView(viewPager);
        }
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }

    /**
     * Hides the first item whenever any item is visible. While the pager has no children, a true
     * tag keeps progress showing, and a false tag hides it and calls d(false).
     */
    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        if (menu.hasVisibleItems())
            menu.getItem(0).setVisible(false);

        if (u() != null && viewPager.getChildCount() <= 0) {
            if ((boolean) u().getTag()) {
                activity.showProgress(true);
            } else {
                activity.showProgress(false);
                d(false);
            }
        }
    }

    protected abstract String getTitle();

    @Override
    public void b(int position) {
        AnalyticsTracker.trackEvent(m().getApplication(), getTitle(), "Swiping Tabs");
    }

    /**
     * Only the pager is removed from the ignored views here; the tab strip is left as it is.
     */
    @Override
    public void c() {
        super.c();
        activity.removeIgnoredView(viewPager);
    }

    protected abstract String getUrl();

    protected abstract android.support.v4.a.h createFragment(int position);

    @Override
    public void onFailure(Call call, IOException e) {
        e.printStackTrace();
        AppUtils.showAlert(this, true, R.string.unable_to_connect, R.string.internet_error);

        if (u() != null)
            u().setTag(false);

        activity.showProgress(false);
    }

    @Override
    public void onResponse(final Call call, final Response response) {
        // The response is handled only while m() and u() are non-null and s() is true; otherwise
        // it is dropped and the tag and progress stay as they are.
        if (m() != null && u() != null && s()) {
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        JSONObject json = new JSONObject(response.body().string());
                        JSONArray jsonArray = json.getJSONArray("object");

                        if (jsonArray.length() > 0) {
                            TabPagerAdapter adapter = new TabPagerAdapter(p());

                            // Inventory reads id and alias, and every other subclass reads the
                            // device-type fields.
                            String id = (BaseTabFragment.this instanceof InventoryPagerFragment) ? "id" : "device_devicetype_id";
                            String alias = (BaseTabFragment.this instanceof InventoryPagerFragment) ? "alias" : "device_devicetype_alias";

                            // The ALL tab, built by createFragment(0), is added before the first
                            // element, so n objects give n + 1 tabs; e.g. ids 3 and 7 yield ALL,
                            // createFragment(3), createFragment(7).
                            for (int i = 0; i < jsonArray.length(); i++) {
                                if (i == 0) {
                                    adapter.addFragment(createFragment(i), "ALL");
                                }
                                JSONObject o = jsonArray.getJSONObject(i);
                                adapter.addFragment(createFragment(o.getInt(id)), o.getString(alias));
                            }

                            viewPager.setAdapter(adapter);
                            tabLayout.setupWithViewPager(viewPager);

                            // Styling walks TabLayout's view tree: child 0 is the tab strip and
                            // child 1 of each tab is its label. A mismatch fails only that tab's
                            // try block, and letter spacing is applied only on API 21 and later,
                            // where setLetterSpacing exists.
                            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                                try {
                                    LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
                                    LinearLayout tabLinearLayout = (LinearLayout) linearLayout.getChildAt(i);
                                    TextView tabTextView = (TextView) tabLinearLayout.getChildAt(1);
                                    tabTextView.setTypeface(Typeface.createFromAsset(m().getAssets(), "Montserrat-Medium.ttf"));
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                                        tabTextView.setLetterSpacing(0.05f);
                                } catch (Exception o) {
                                    o.printStackTrace();
                                }
                            }

                            AppUtils.showAlert(BaseTabFragment.this, false, 0, 0);
                        } else {
                            AppUtils.showAlert(BaseTabFragment.this, true, R.string.no_device_type_found, R.string.empty_list_message);
                        }
                        // The tag is cleared for both empty and non-empty results, so the menu
                        // callback stops showing progress.
                        if (u() != null)
                            u().setTag(false);

                        activity.showProgress(false);
                    } catch (Exception e) {
                        // Any JSON or read error goes through onFailure, with non-IO exceptions
                        // wrapped in an IOException that keeps the same message.
                        onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e.getMessage()));
                    }
                }
            });
        }
    }

    /**
     * Each call sets the toolbar title and logs a screen view, both using getTitle().
     */
    @Override
    public void v() {
        super.v();
        AppUtils.setupToolbar(this, getTitle());
        AnalyticsTracker.trackScreen(m().getApplication(), getTitle());

    }
}
