/*
 * Base for searchable, paged list screens: it inflates and caches one list layout, gives the list
 * an adapter built by the subclass, and acts as the OkHttp callback whose responses fill that
 * list. Each response is parsed into JSON objects on the network thread and reversed, then posted
 * to the UI thread. There it is appended to the adapter or, for the organization subclass, reduced
 * to the root's direct children with the root shown in a header. Search menu callbacks filter the
 * adapter, toggle swiping on the subclass's CustomViewPager and restart paging, and c() cancels
 * registered calls and drops the last parsed batch.
 */
package in.alnovo.gstar.fragment;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.paging.listview.PagingListView;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.R;
import in.alnovo.gstar.adapter.SearchableAdapter;
import in.alnovo.gstar.custom.CustomViewPager;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * onLoadMoreItems from the paging interface is not defined here, so each subclass supplies it; a()
 * and a_ call it to restart loading after a search ends.
 */
public abstract class BaseListFragment extends android.support.v4.a.h implements SearchView.b,
        SearchView.c, View.OnClickListener, AdapterView.OnItemClickListener,
        PagingListView.Pagingable, Callback {

    protected PrefStore prefs;
    /**
     * Calls a subclass can register so that c() cancels them; null entries are skipped there.
     */
    protected ArrayList<Call> pendingCalls = new ArrayList<>();
    protected SearchableAdapter adapter;
    protected PagingListView listView;
    protected SearchView searchView;
    protected View rootView;
    protected int pageSize = 10;
    /**
     * Holds only the most recent parsed batch: onResponse replaces it on the network thread, the
     * posted UI runnable reads it later, and c() empties it.
     */
    protected ArrayList<JsonObject> items = new ArrayList<>();


    /**
     * Must run after rootView is inflated. The floating button only hides the header, which
     * onResponse shows once it finds the root organization.
     */
    private void initViews() {
        companyLogo = (ImageView) rootView.findViewById(R.id.companyLogo);
        companyTitle = (TextView) rootView.findViewById(R.id.companyTitle);
        forwardButton = (FloatingActionButton) rootView.findViewById(R.id.forwardButton);

        forwardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                headerLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Counts matches in a single scan, e.g. "/root/a" with '/' gives 2; a null str throws
     * NullPointerException.
     */
    public int countChar(String str, char c) {
        char ch[] = str.toCharArray();
        int count = 0;
        for (int i = 0; i < ch.length; i++) {
            if (ch[i] == c)
                count++;
        }
        return count;
    }

    RelativeLayout headerLayout;
    ImageView companyLogo;
    FloatingActionButton forwardButton;
    TextView companyTitle;


    @SuppressLint("InflateParams")
    @Override
    public View a(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view is built only on the first call, and later calls return the cached rootView, so
        // the adapter and listeners are set up once.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_list,
                    null, false);
            prefs = new PrefStore(m());

            // The adapter has to exist before setAdapter below and before any response arrives,
            // because onResponse and b use it without a null check.
            adapter = createAdapter();

            listView = (PagingListView) rootView.findViewById(R.id.list_view);
            headerLayout = (RelativeLayout) rootView.findViewById(R.id.headerLayout);

            listView.setAdapter(adapter);
            // Paging starts enabled so the list requests its first page through onLoadMoreItems.
            listView.setHasMoreItems(true);
            listView.setPagingableListener(this);
            listView.setOnItemClickListener(this);
            initViews();

        }
        return rootView;
    }

    @Override
    public void a(Bundle savedInstanceState) {
        super.a(savedInstanceState);
        d(true);
    }


    @Override
    public void a(Menu menu) {
        // Runs against the menu that a(Menu, MenuInflater) inflated. The search item shows only
        // once the adapter holds at least one item, and the invalidateOptionsMenu call after data
        // is appended makes this check run again.
        if (menu != null) {
            if (menu.findItem(R.id.action_search) != null) {

                searchView = (SearchView) menu.findItem(R.id.action_search)
                        .getActionView();

                searchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
                searchView.setIconifiedByDefault(true);

                searchView.setOnQueryTextListener(this);
                searchView.setOnCloseListener(this);
                searchView.setOnSearchClickListener(this);

                menu.findItem(R.id.action_search).setVisible(adapter.getAllItems().size() > 0);
            }
        }
        super.a(menu);
    }

    @Override
    public void a(Menu menu, MenuInflater inflater) {
        super.a(menu, inflater);
        // Clearing first leaves menu_list as the only entries, so a rebuilt menu does not collect
        // duplicate items.
        menu.clear();
        inflater.inflate(R.menu.menu_list, menu);

    }

    /**
     * When the search closes, an empty adapter shows the empty-data alert, swiping is re-enabled
     * and paging restarts so onLoadMoreItems fetches again; it returns false.
     */
    @Override
    public boolean a() {

        if (adapter != null && adapter.getCount() <= 0) {
            AppUtils.showAlertWithImage(this, true, R.drawable.img_empty_data_list, R.string.dont_have_record, R.string.no_data_available);
        }

        if (getViewPager() != null)
            getViewPager().setPagingEnabled(true);
        listView.setHasMoreItems(true);
        onLoadMoreItems();
        return false;
    }

    /**
     * The query text is not used: the filter is reset to "" so every item shows again, the
     * empty-data alert appears if the full list is empty, and loading restarts.
     */
    @Override
    public boolean a_(String query) {
        m().invalidateOptionsMenu();
        if (adapter != null) {
            adapter.getFilter().filter("");
            adapter.notifyDataSetChanged();

            if (adapter.getAllItems().isEmpty()) {
                AppUtils.showAlertWithImage(this, true, R.drawable.img_empty_data_list, R.string.dont_have_record, R.string.no_data_available);
            }
            listView.setHasMoreItems(true);
            onLoadMoreItems();
        }

        if (getViewPager() != null)
            getViewPager().setPagingEnabled(true);
        return false;
    }

    protected abstract CustomViewPager getViewPager();


    /**
     * Filters the adapter on each text change.
     */
    @Override
    public boolean b(String v) {
        adapter.getFilter().filter(v);
        return false;
    }

    /**
     * Cancels each non-null registered call, then empties pendingCalls and the last parsed batch.
     */
    @Override
    public void c() {
        super.c();
        for (Call c : pendingCalls) {
            if (c != null)
                c.cancel();
        }
        pendingCalls.clear();
        items.clear();
    }

    protected abstract SearchableAdapter createAdapter();

    @Override
    public void e(boolean menuVisible) {
        super.e(menuVisible);
    }

    /**
     * Registered as the search-open listener in a(Menu). Focus moves forward only on API 17 and
     * later, then the query and hint reset, loading stops, any alert is hidden and pager swiping
     * is disabled. One analytics event is logged for each matching subclass, and none for the
     * others.
     */
    @Override
    public void onClick(View v) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            searchView.requestFocus(View.FOCUS_FORWARD);
        searchView.setQuery("", false);
        searchView.setQueryHint("Search...");
        listView.onFinishLoading(false, null);
        AppUtils.showAlert(this, false, 0, 0);

        if (getViewPager() != null)
            getViewPager().setPagingEnabled(false);


        if (this instanceof DeviceAlertListFragment)
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_alrt), "Searching Alerts");
        else if (this instanceof DeviceLiveListFragment)
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_repo), "Searching Devices");
        else if (this instanceof InventoryListFragment)
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_inve), "Searching Inventory");
        else if (this instanceof OrganizationListFragment)
            AnalyticsTracker.trackEvent(m().getApplication(), c(R.string.scr_grps), "Searching Groups");
    }

    @Override
    public void onFailure(Call call, final IOException e) {

        // The UI update is posted only while m() and u() are non-null and s() is true, otherwise
        // the failure is dropped; turning paging off stops further onLoadMoreItems calls.
        if (m() != null && u() != null && s()) {
            m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listView.setHasMoreItems(false);
                }
            });
        }
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // OkHttp calls this off the UI thread, so parsing happens here and all view work goes
            // through runOnUiThread. A blank body is ignored, and the list's loading state stays
            // as it was.
            String content = response.body().string();
            if (!content.trim().equals("")) {
                items = JsonUtils.parseArray(content, "object");
                // Server order is reversed before display, e.g. [A, B, C] becomes [C, B, A].
                Collections.reverse(items);

                if (m() != null) {
                    m().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // An empty batch stops the loading footer, and if nothing has ever
                            // been shown the empty-data alert appears.
                            if (items.size() == 0) {
                                listView.onFinishLoading(false, null);
                                if (adapter.getCount() <= 0) {
                                    AppUtils.showAlertWithImage(BaseListFragment.this, true, R.drawable.img_empty_data_list, R.string.dont_have_record, R.string.no_data_available);
                                }
                            } else if (BaseListFragment.this instanceof OrganizationListFragment) {


                                // Organization mode replaces the adapter's contents instead of
                                // appending and switches paging off, since the whole tree arrives
                                // in one response.
                                ArrayList<JsonObject> childOrganizations = new ArrayList<>();
                                String organizationPath = "";

                                // the root organization is the one whose path contains exactly one '/'
                                for (int g = 0; g < items.size(); g++) {
                                    JsonObject item = items.get(g);
                                    if (item.has("organization_organization_path")) {

                                        // If several paths contain one '/', the last in the
                                        // reversed list wins.
                                        if (countChar(item.get("organization_organization_path").getAsString(), '/') == 1)
                                            organizationPath = JsonUtils.getStringOrDefault(item.get("organization_organization_path"), "N/A").trim();
                                    }
                                }

                                for (int j = 0; j < items.size(); j++) {
                                    JsonObject item = items.get(j);
                                    // If no root was found, nothing is added and the list finishes
                                    // empty.
                                    if (!organizationPath.isEmpty()) {
                                        String itemStr = JsonUtils.getStringOrDefault(item.get("organization_organization_path"), "N/A");

                                        if (itemStr.contains(organizationPath)) {
                                           String childPath =  itemStr.replace(organizationPath,"");

                                            // depth counts the '/' left after the root path is
                                            // removed. With root "/r", "/r/a" leaves "/a" (depth
                                            // 1, a child), "/r" leaves "" (depth 0, the root) and
                                            // "/r/a/b" leaves "/a/b" (depth 2, skipped).
                                            int depth = (childPath.length() - childPath.replace("/","").length());

                                            if (depth == 1) {
                                                // count the direct children of this organization
                                                int count = 0;
                                                for (int h = 0; h < items.size(); h++) {
                                                    // String.valueOf on the JsonElement gives its JSON
                                                    // text with the quotes included, and a missing field
                                                    // gives "null". The quotes hold no '/', so for item
                                                    // "/r/a" the path "/r/a/b" leaves b plus a quote and
                                                    // is counted, while "/r/a/b/c" still contains '/'
                                                    // and is not.
                                                    if (String.valueOf(items.get(h).get("organization_organization_path")).contains(JsonUtils.getStringOrDefault(item.get("organization_organization_path"), "N/A") + "/")) {
                                                        if (j != h) {
                                                            if (!String.valueOf(items.get(h).get("organization_organization_path")).replace(JsonUtils.getStringOrDefault(item.get("organization_organization_path"), "N/A") + "/", "").contains("/")) {
                                                                count++;
                                                            }
                                                        }
                                                    }
                                                }
                                                item.addProperty("sub_organization_count",count);
                                                childOrganizations.add(item);
                                            } else if(depth == 0) {
                                                // The root itself is not listed; its alias becomes
                                                // the header title.
                                                headerLayout.setVisibility(View.VISIBLE);
                                                companyTitle.setText(item.get("organization_organization_alias").getAsString());
                                            }
                                        }
                                    }
                                }
                                // The children go both to the list and into the adapter as its
                                // full item set.
                                listView.onFinishLoading(true, childOrganizations);
                                listView.setHasMoreItems(false);
                                adapter.setAllItems(childOrganizations);

                            } else if (items.size() == 1 && items.get(0).has("all_count") && adapter.getCount() > 0) {
                                listView.onFinishLoading(false, null);

                                if (adapter.getCount() <= 0) {
                                    AppUtils.showAlertWithImage(BaseListFragment.this, true, R.drawable.img_empty_data_list, R.string.dont_have_record, R.string.no_data_available);
                                }
                            } else {
                                // In normal paging the batch is appended to the list and to the
                                // adapter's full item list, and the menu is rebuilt so the search
                                // item can appear.
                                listView.onFinishLoading(true, items);
                                adapter.getAllItems().addAll(items);
                                if (m() != null)
                                    m().invalidateOptionsMenu();
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any read or parse failure stops the loading footer on the UI thread; listView is
            // null-checked there.
            e.printStackTrace();
            if (m() != null) {
                m().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.onFinishLoading(false, null);
                        }
                    }
                });
            }
        }
    }
}
