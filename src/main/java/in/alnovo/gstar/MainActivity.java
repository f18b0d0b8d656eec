/*
 * Runs the main screen: a toolbar, a collapsible app bar, a side drawer of seven menu items and a
 * fragment area under R.id.fragment_container. Drawer clicks go through onClick, which swaps the
 * fragment with AppUtils.replaceFragment, sets the toolbar title and logs an analytics event. The
 * back-stack method a() later reselects the drawer item and title padding to match whatever
 * fragment is showing. At start the user details are posted to ApiClient.USER_DETAILS_URL with
 * this activity as the OkHttp callback; onResponse copies the first returned object into
 * PrefStore, and updateDrawerProfile reads those keys to fill the drawer header. onCreate must run
 * before showTutorial, because the tutorial targets are icon views captured while the drawer items
 * are built.
 */
package in.alnovo.gstar;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.a.h;
import android.support.v4.a.m;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e.a.t;
import com.google.gson.JsonObject;
import com.makeramen.roundedimageview.RoundedImageView;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.fragment.AlertTabsFragment;
import in.alnovo.gstar.fragment.DeviceMapFragment;
import in.alnovo.gstar.fragment.DeviceTabsFragment;
import in.alnovo.gstar.fragment.HomeFragment;
import in.alnovo.gstar.fragment.InventoryPagerFragment;
import in.alnovo.gstar.fragment.OrganizationListFragment;
import in.alnovo.gstar.fragment.PerformanceDashboardFragment;
import in.alnovo.gstar.fragment.ProfileFragment;
import in.alnovo.gstar.fragment.SettingsFragment;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.util.UiUtils;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.controller.LogoutService;
import in.alnovo.gstar.custom.DoubleActionDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Serves as the click listener for drawer items and header views, as the Runnable posted to the
 * app bar in onCreate, and as the OkHttp callback for the requests it posts, so onFailure and
 * onResponse tell replies apart by URL.
 */
public class MainActivity extends BaseActivity implements AppBarLayout.b, m.b, View.OnClickListener, Runnable, okhttp3.Callback {
    /**
     * Public and static, so it is rebuilt from R.string.default_format each time an instance runs
     * onCreate, and any other reader sees the latest one.
     */
    public static SimpleDateFormat dateFormat;
    private PrefStore prefs;
    private AppBarLayout appBarLayout;
    private com.d.a.b drawer;
    /**
     * Icon views kept from the drawer items built in onCreate; showTutorial points its steps at
     * them, and they stay null until onCreate has run.
     */
    private ImageView liveIcon, mapIcon, alertIcon, groupIcon, logoutIcon, inventoryIcon;
    private TextView titleView, subtitleView;
    private m fragmentManager;
    private Menu menu;
    public Toolbar toolbar;

    @Override
    @SuppressLint("SimpleDateFormat")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        prefs = new PrefStore(this);
        // Drops any stored from and to values each time this activity is created; ProfileActivity
        // clears the same two keys.
        prefs.remove("from");
        prefs.remove("to");
        dateFormat = new SimpleDateFormat(getResources().getString(R.string.default_format));
        fragmentManager = f();
        // Registers this activity, which implements m.b, with fragmentManager; the no-argument a()
        // below is the matching method.
        fragmentManager.a(this);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        a(toolbar);
        g().b(false);

        titleView = (TextView) findViewById(R.id.txt_title);
        subtitleView = (TextView) findViewById(R.id.txt_sub_title);
        setFont(titleView, "Montserrat-Medium.ttf", 0.05f);

        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar_layout);
        // Registers this activity, whose a(AppBarLayout, int) then receives the app bar's offset
        // changes.
        appBarLayout.a(this);
        // Defers run() to the view's message queue so it runs after the current setup; run() looks
        // up the layout behavior there and skips the change when none is set.
        appBarLayout.post(this);

        drawer = new com.d.a.b(this);
        drawer.setBackgroundResource(R.drawable.shape_gradient_blue_to_purple);
        drawer.setShadowVisible(false);
        drawer.a(this);

        // Order matters: entry i takes its icon from index i of R.array.arr_menu_icons, and item
        // 0, the dashboard, starts selected to match the HomeFragment shown below.
        String[] titles = new String[]{
                getString(R.string.scr_dash)
                , getString(R.string.scr_alrt), getString(R.string.scr_dmap)
                , getString(R.string.scr_repo), getString(R.string.scr_inve), getString(R.string.scr_grps), getString(R.string.scr_sett)
        };
        TypedArray icons = getResources().obtainTypedArray(R.array.arr_menu_icons);
        com.d.a.c menuItem;
        for (int i = 0; i < titles.length; i++) {
            // getResourceId falls back to -1 when the icon array has no usable entry at index i.
            menuItem = new com.d.a.c(this, icons.getResourceId(i, -1), titles[i]);
            menuItem.setPadding(0, 0, 0, 0);
            menuItem.setOnClickListener(this);
            drawer.a(menuItem, 0);
            if (i == 0)
                menuItem.setSelected(true);

            // Icon views are matched by title rather than by position, so reordering the titles
            // keeps the tutorial targets right; the dashboard and settings icons are not kept.
            if (titles[i].equals(getString(R.string.scr_alrt)))
                alertIcon = menuItem.getIconView();
            else if (titles[i].equals(getString(R.string.scr_dmap)))
                mapIcon = menuItem.getIconView();
            else if (titles[i].equals(getString(R.string.scr_repo)))
                liveIcon = menuItem.getIconView();
            else if (titles[i].equals(getString(R.string.scr_grps)))
                groupIcon = menuItem.getIconView();
            else if (titles[i].equals(getString(R.string.scr_inve)))
                inventoryIcon = menuItem.getIconView();
        }
        // A TypedArray must be recycled once it has been read, and the loop above is its only
        // reader.
        icons.recycle();
        drawer.setSwipeDirectionDisable(1);
        // The footer, profile picture and name in the drawer header share onClick with the menu
        // items; onClick tells them apart by view id.
        drawer.getLeftMenuView().findViewById(R.id.layout_footer).setOnClickListener(this);
        drawer.getLeftMenuView().findViewById(R.id.image_view).setOnClickListener(this);
        drawer.getLeftMenuView().findViewById(R.id.txt_title).setOnClickListener(this);
        logoutIcon = (ImageView) drawer.getLeftMenuView().findViewById(R.id.iv_logout);

        // HomeFragment is the first screen. When the boolean extra profile is true, the request is
        // skipped and the drawer header is filled from what PrefStore already holds. Otherwise the
        // details are posted with an empty body, and the reply is handled in onResponse or
        // onFailure.
        AppUtils.replaceFragment(this, new HomeFragment());
        if (!getIntent().getBooleanExtra("profile", false))
            ApiClient.post(this, ApiClient.USER_DETAILS_URL, "", this);
        else updateDrawerProfile();

        // isInMultiWindowMode exists from Android N on, so older versions skip this initial call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            onMultiWindowModeChanged(isInMultiWindowMode());
    }

    /**
     * Reads the profile keys on the calling thread and posts the view changes with runOnUiThread,
     * because it is also reached from onResponse and onFailure.
     */
    private void updateDrawerProfile() {
        final String userId = prefs.getString("user_id");
        final String name = prefs.getString("first_name") + " " + prefs.getString("last_name");
        final String img = prefs.getString("thumbnail");

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    TextView emailTextView = (TextView) drawer.getLeftMenuView().findViewById(R.id.txt_email);
                    TextView nameTextView = (TextView) drawer.getLeftMenuView().findViewById(R.id.txt_title);

                    // name is first_name, a space and last_name, so it trims to empty only when
                    // both parts are blank. In that case the part of user_id before @, with dots
                    // turned into spaces (ops.team becomes ops team), is passed through
                    // AppUtils.toTitleCase. With no user_id either, the text is Hello!.
                    if (!name.trim().equals("")) nameTextView.setText(name);
                    else if (!userId.trim().equals(""))
                        nameTextView.setText(AppUtils.toTitleCase(userId.split("@")[0].replace(".", " ")));
                    else nameTextView.setText("Hello!");

                    // A null or blank user_id shows R.string.email instead.
                    emailTextView.setText(userId != null && !userId.trim().equals("") ? userId : getString(R.string.email));

                    // The URL is the API URL plus the stored thumbnail path after webapps/, with
                    // spaces written as %20: a path ending in webapps/img/a b.png yields
                    // img/a%20b.png. Without webapps/, indexOf gives -1, so the cut starts at
                    // index 7.
                    if (!img.trim().equals("")) {
                        t.a(MainActivity.this)
                                .a(prefs.getApiUrl() + img.substring(img.indexOf("webapps/") + "webapps/".length()).replace(" ", "%20"))
                                .b(R.drawable.img_user_profile)
                                .a(R.drawable.img_user_profile)
                                .a((RoundedImageView) drawer.getLeftMenuView().findViewById(R.id.image_view));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void setSubtitle(String subtitle) {
        subtitleView.setText(subtitle);
    }

    public void addIgnoredView(View view) {
        drawer.a(view);
    }

    public void removeIgnoredView(View view) {
        drawer.b(view);
    }

    @SuppressLint("InflateParams")
    public void showProgress(boolean show) {
        if (show) progressDialog.show();
        else progressDialog.dismiss();
    }

    public com.d.a.b getDrawer() {
        return drawer;
    }

    /**
     * to get default progress drawableId
     *
     * @return resource id of the drawable
     */
    @Override
    protected int getProgressDrawableId() {
        return R.drawable.shape_gradient_blue_to_purple;
    }

    /**
     * Calls drawer.a() when drawer.b() is true and drawer.a(0) otherwise, the same pair used by
     * the home button, before building a tutorial over six targets. The targets share one styling
     * chain and differ only in view, title and text.
     */
    public void showTutorial() {
        if (drawer.b()) drawer.a();
        else drawer.a(0);

        new com.b.a.d(this)
                .a(com.b.a.c.a(alertIcon, "Alert Center", "View all the alerts generated on triggered rules")
                                .d(android.R.color.black)
                                .a(R.color.color_accent)
                                .b(android.R.color.black)
                                .a(true)
                                .b(false)
                                .c(android.R.color.white),
                        com.b.a.c.a(mapIcon, "Gis", "View asset location via Google Maps")
                                .d(android.R.color.black)
                                .a(R.color.color_accent)
                                .b(android.R.color.black)
                                .a(true)
                                .b(false)
                                .c(android.R.color.white),
                        com.b.a.c.a(liveIcon, "Asset Live", "Monitor the current status of all the assets")
                                .d(android.R.color.black)
                                .a(R.color.color_accent)
                                .b(android.R.color.black)
                                .a(true)
                                .b(false)
                                .c(android.R.color.white),
                        com.b.a.c.a(inventoryIcon, "Asset Inventory", "Visibility of the operational status of all the inventory")
                                .d(android.R.color.black)
                                .a(R.color.color_accent)
                                .b(android.R.color.black)
                                .a(true)
                                .b(false)
                                .c(android.R.color.white),
                        com.b.a.c.a(groupIcon, "Group", "View the groups and sub-groups created for an account")
                                .d(android.R.color.black)
                                .a(R.color.color_accent)
                                .b(android.R.color.black)
                                .a(true)
                                .b(false)
                                .c(android.R.color.white),
                        com.b.a.c.a(logoutIcon, "Logout", "Logout from here")
                                .d(android.R.color.black)
                                .a(R.color.color_accent)
                                .b(android.R.color.black)
                                .a(true)
                                .b(false)
                                .c(android.R.color.white))
                .a(new com.b.a.d.a_2() {
                    @Override
                    public void a() {
                        drawer.a();
                    }

                    @Override
                    public void a(com.b.a.c tutorial) {

                    }

                    @Override
                    public void a(com.b.a.c tutorial, boolean byUser) {

                    }
                })
                .a();
    }

    /**
     * Back is resolved in order: the drawer first, then the fragment in R.id.fragment_container.
     * The app bar is collapsed before the fragment is checked.
     */
    @Override
    public void onBackPressed() {
        if (drawer.b()) drawer.a();
        else {
            appBarLayout.setExpanded(false);
            h fragment = fragmentManager.a(R.id.fragment_container);
            // On HomeFragment nothing is popped; only YES in the non-cancelable dialog finishes
            // the activity.
            if (fragment instanceof HomeFragment) {
                final DoubleActionDialog dialog = new DoubleActionDialog(MainActivity.this);
                dialog.setCancelText("NO")
                        .setSubmitText("YES")
                        .setSubmitListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                finish();
                            }
                        })
                        .setCancelable(false)
                        .setMessage("Do you really want to exit the application?")
                        .setTitle("MESSAGE")
                        .show();
            } else if (fragment instanceof PerformanceDashboardFragment) {
                // PerformanceDashboardFragment gets a broadcast instead of a pop, and this
                // activity leaves the back stack alone.
                sendBroadcast(new Intent("in.alnovo.xfusion.back.pressed"));
            } else if (fragment instanceof OrganizationListFragment) {
                // A return value of 0 from goUpOneLevel() is the only case that pops the back
                // stack; any other value keeps the fragment showing.
                if (((OrganizationListFragment) fragment).goUpOneLevel() == 0) {
                    invalidateOptionsMenu();
                    super.onBackPressed();
                }
            } else {
                // invalidateOptionsMenu runs before the pop so the options menu is rebuilt for the
                // screen that comes back.
                invalidateOptionsMenu();
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        drawer.a();

        // The home screen name is the analytics category for the logout event and for every
        // navigation event below.
        final String homeScreen = getString(R.string.scr_home);
        if (v.getId() == R.id.layout_footer) {
            // Logout asks first. On confirm it logs the event, starts LogoutService with relogin
            // set to true and finishes this activity.
            final DoubleActionDialog dialog = new DoubleActionDialog(MainActivity.this);
            dialog.setCancelText(getString(R.string.dismiss))
                    .setSubmitText(getString(R.string.logout))
                    .setSubmitListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Logging out");
                            startService(new Intent(MainActivity.this, LogoutService.class)
                                    .putExtra("relogin", true));
                            finish();
                        }
                    })
                    .setCancelable(false)
                    .setMessage(getString(R.string.ask_logout))
                    .setTitle(getString(R.string.confirmation))
                    .show();
        } else if (v.getId() == R.id.image_view || v.getId() == R.id.txt_title) {
            AppUtils.replaceFragment(MainActivity.this, new ProfileFragment());
        } else {
            // In onCreate the only other views given this listener are the three ids handled
            // above, so here v is a drawer item and the cast holds.
            com.d.a.c menuItem = (com.d.a.c) v;
            fragmentManager.a(null, 1);

            invalidateOptionsMenu();
            titleView.setText(menuItem.getTitle());
            // 48 dp from UiUtils.dpToPixels, truncated to an int, becomes right padding on the
            // title for every screen except the dashboard, which gets none; a() applies the same
            // rule.
            int padding = (int) UiUtils.dpToPixels(48, MainActivity.this);
            // The dashboard branch replaces no fragment; it only clears the padding and logs the
            // event.
            if (menuItem.getTitle().equals(getString(R.string.scr_dash))) {
                titleView.setPadding(0, 0, 0, 0);
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Dashboard");
            } else if (menuItem.getTitle().equals(getString(R.string.scr_alrt))) {
                titleView.setPadding(0, 0, padding, 0);
                AppUtils.replaceFragment(MainActivity.this, new AlertTabsFragment());
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Alert Center");
            } else if (menuItem.getTitle().equals(getString(R.string.scr_dmap))) {
                titleView.setPadding(0, 0, padding, 0);
                AppUtils.replaceFragment(MainActivity.this, new DeviceMapFragment());
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Device Map");
            } else if (menuItem.getTitle().equals(getString(R.string.scr_repo))) {
                titleView.setPadding(0, 0, padding, 0);
                AppUtils.replaceFragment(MainActivity.this, new DeviceTabsFragment());
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Performance Devices");
            } else if (menuItem.getTitle().equals(getString(R.string.scr_inve))) {
                titleView.setPadding(0, 0, padding, 0);
                AppUtils.replaceFragment(MainActivity.this, new InventoryPagerFragment());
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Inventory");
            } else if (menuItem.getTitle().equals(getString(R.string.scr_grps))) {
                titleView.setPadding(0, 0, padding, 0);
                AppUtils.replaceFragment(MainActivity.this, new OrganizationListFragment());
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Groups");
            } else if (menuItem.getTitle().equals(getString(R.string.scr_sett))) {
                titleView.setPadding(0, 0, padding, 0);
                AppUtils.replaceFragment(MainActivity.this, new SettingsFragment());
                AnalyticsTracker.trackEvent(getApplication(), homeScreen, "Navigating to the Settings");
            }

            // Selection is exclusive: every child of the item's parent layout is cleared before
            // the clicked item is selected.
            LinearLayout layout = (LinearLayout) v.getParent();
            for (int i = 0; i < layout.getChildCount(); i++)
                layout.getChildAt(i).setSelected(false);
            v.setSelected(true);
        }
    }

    // Back stack changed: sync the title padding and the selected drawer item with the current fragment
    @Override
    public void a() {
        // Titles come from the same string resources as the drawer items, which is how the loop
        // below finds the item. Any fragment not listed, including PerformanceDashboardFragment
        // and ProfileFragment, leaves title null, so every item ends up unselected.
        h fragment = fragmentManager.a(R.id.fragment_container);
        String title = null;
        int padding = (int) UiUtils.dpToPixels(48, MainActivity.this);
        if (fragment instanceof HomeFragment) {
            title = getString(R.string.scr_dash);
            titleView.setPadding(0, 0, 0, 0);
            appBarLayout.setExpanded(false);
        } else if (fragment instanceof AlertTabsFragment) {
            title = getString(R.string.scr_alrt);
            titleView.setPadding(0, 0, padding, 0);
        } else if (fragment instanceof DeviceMapFragment) {
            title = getString(R.string.scr_dmap);
            titleView.setPadding(0, 0, padding, 0);
        } else if (fragment instanceof OrganizationListFragment) {
            title = getString(R.string.scr_grps);
            titleView.setPadding(0, 0, padding, 0);
        } else if (fragment instanceof InventoryPagerFragment) {
            title = getString(R.string.scr_inve);
            titleView.setPadding(0, 0, padding, 0);
        } else if (fragment instanceof DeviceTabsFragment) {
            title = getString(R.string.scr_repo);
            titleView.setPadding(0, 0, padding, 0);
        } else if (fragment instanceof SettingsFragment) {
            title = getString(R.string.scr_sett);
            titleView.setPadding(0, 0, padding, 0);
        } else if (fragment instanceof PerformanceDashboardFragment) {
            titleView.setPadding(0, 0, padding, 0);
        }
        LinearLayout layout = (LinearLayout) drawer.getLeftMenuView().findViewById(R.id.layout_left_menu);
        com.d.a.c menuItem = null;
        for (int i = 0; i < layout.getChildCount(); i++) {
            // String.equals returns false for a null title, so no item matches in that case.
            if (layout.getChildAt(i) instanceof com.d.a.c && ((com.d.a.c) layout.getChildAt(i)).getTitle().equals(title))
                menuItem = (com.d.a.c) layout.getChildAt(i);
            layout.getChildAt(i).setSelected(false);
        }
        if (menuItem != null) menuItem.setSelected(true);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        boolean isInMultiWindowMode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode();

        // Landscape is passed as true even outside multi-window mode, so both cases reach
        // onMultiWindowModeChanged the same way.
        onMultiWindowModeChanged(isInMultiWindowMode || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
    }

    // App bar offset changed: update the app bar depending on whether the profile screen is shown
    @Override
    public void a(AppBarLayout layout, int verticalOffset) {
        h fragment = fragmentManager.a(R.id.fragment_container);
        // The first argument is true only while ProfileFragment fills the container; the second is
        // always false.
        layout.a(fragment instanceof ProfileFragment, false);
    }

    @Override
    public void run() {
        // The behavior is read through b() on the CoordinatorLayout params and may still be null,
        // hence the check.
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.d) appBarLayout.getLayoutParams()).b();
        if (behavior != null)
            behavior.a(new AppBarLayout.Behavior.a_2() {
                @Override
                public boolean a(AppBarLayout appBarLayout) {
                    return false;
                }
            });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true lets the inflated menu_main be shown; the menu is also kept in the menu
        // field.
        this.menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar home button toggles the drawer only on HomeFragment; elsewhere it acts like
        // back. The keyboard is hidden first in both cases, and super is still called for every
        // item.
        if (id == android.R.id.home) {
            AppUtils.hideKeyboard(this);
            if (fragmentManager.a(R.id.fragment_container) instanceof HomeFragment) {
                if (drawer.b()) drawer.a();
                else drawer.a(0);
            } else onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onFailure(Call call, IOException ex) {
        // call may be null here. A failed DEVICES_BY_KEYWORD_URL request reaches
        // ProfileListRunnable as an empty list, and anything else falls back to
        // updateDrawerProfile with the values already stored.
        if (call != null && call.request().url().uri().toString().contains(ApiClient.DEVICES_BY_KEYWORD_URL))
            runOnUiThread(new ProfileListRunnable(new ArrayList<JsonObject>()));
        else updateDrawerProfile();
    }

    @Override
    public void onResponse(Call call, Response response) {
        // Starts empty so the finally block always has a list to hand on, even when reading or
        // parsing throws.
        ArrayList<JsonObject> jsonObjects = new ArrayList<>();
        try {
            String stringObject = response.body().string();
            // The body is parsed by JsonUtils.parseArray under the key object. For user details
            // only the first object is used, because the loop breaks after one pass.
            jsonObjects = JsonUtils.parseArray(stringObject, "object");
            if (call.request().url().uri().toString().contains(ApiClient.USER_DETAILS_URL)) {
                for (JsonObject jsonObject : jsonObjects) {
                    // Server keys map to PrefStore keys: preferred_contact_number to mobile,
                    // temp_address to address, last_activity_date to last_activity as a long,
                    // image_path to picture and thumbail_image_path to thumbnail. Fields that are
                    // absent or JSON null keep their old stored values.
                    if (jsonObject.has("first_name") && !jsonObject.get("first_name").isJsonNull())
                        prefs.putString("first_name", jsonObject.get("first_name").getAsString());
                    if (jsonObject.has("last_name") && !jsonObject.get("last_name").isJsonNull())
                        prefs.putString("last_name", jsonObject.get("last_name").getAsString());
                    if (jsonObject.has("preferred_contact_number") && !jsonObject.get("preferred_contact_number").isJsonNull())
                        prefs.putString("mobile", jsonObject.get("preferred_contact_number").getAsString());
                    if (jsonObject.has("temp_address") && !jsonObject.get("temp_address").isJsonNull())
                        prefs.putString("address", jsonObject.get("temp_address").getAsString());
                    if (jsonObject.has("last_activity_date") && !jsonObject.get("last_activity_date").isJsonNull())
                        prefs.putLong("last_activity", jsonObject.get("last_activity_date").getAsLong());
                    if (jsonObject.has("image_path") && !jsonObject.get("image_path").isJsonNull())
                        prefs.putString("picture", jsonObject.get("image_path").getAsString());
                    if (jsonObject.has("thumbail_image_path") && !jsonObject.get("thumbail_image_path").isJsonNull())
                        prefs.putString("thumbnail", jsonObject.get("thumbail_image_path").getAsString());
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On error, a keyword search yields an empty list rather than a partial one.
            if (call.request().url().uri().toString().contains(ApiClient.DEVICES_BY_KEYWORD_URL))
                jsonObjects.clear();
        } finally {
            // Runs after success and failure alike: keyword results go to ProfileListRunnable on
            // the UI thread, and every other reply refreshes the drawer header from PrefStore.
            if (call.request().url().uri().toString().contains(ApiClient.DEVICES_BY_KEYWORD_URL))
                runOnUiThread(new ProfileListRunnable(jsonObjects));
            else updateDrawerProfile();
        }
    }

    /**
     * Carries the list from a DEVICES_BY_KEYWORD_URL reply, or an empty one, over to the UI
     * thread.
     */
    class ProfileListRunnable implements Runnable {

        ArrayList<JsonObject> jsonObjects;

        ProfileListRunnable(ArrayList<JsonObject> jsonObjects) {
            this.jsonObjects = jsonObjects;
        }

        @Override
        public void run() {

        }
    }
}
