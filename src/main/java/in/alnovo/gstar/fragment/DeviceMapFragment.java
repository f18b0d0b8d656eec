/*
 * Shows devices fetched from the server as markers on a map and opens a bottom sheet of details
 * for a tapped device. The fragment sends one device request when it first builds its view and
 * waits for the map object through a(com.a.f). Whichever of the two finishes last posts run() to
 * the UI thread, guarded by markersPosted. run() then plots each device, using a default icon at
 * once and swapping in a downloaded icon when it arrives. Tapping a grouped marker spreads its
 * members sideways, and tapping the map puts them back.
 */
package in.alnovo.gstar.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a.b_2;
import com.a.c_2;
import com.e.a.ac;
import com.e.a.t;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.gson.JsonObject;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.MainActivity;
import in.alnovo.gstar.R;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.custom.SingleActionDialog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class DeviceMapFragment extends android.support.v4.a.h
    implements com.a.f.b, com.a.f.c, com.a.f.d, com.a.j, Runnable, Callback {

  private com.a.f map;
  private PrefStore urlProvider;

  /**
   * Members of the last spread group, or null when nothing is spread; clearMarkers() restores them
   * and resets this to null.
   */
  private List<com.a.h> markers;
  private View rootView;

  /**
   * Set by whichever of a(com.a.f) or onResponse() posts run(), so the markers are plotted once
   * even though either may finish last.
   */
  private boolean markersPosted = false;
  private MainActivity activity;
  /**
   * Every request this fragment started; c() cancels them all.
   */
  private ArrayList<Call> requests = new ArrayList<>();
  /**
   * Replaced wholesale by onResponse() and read by run(); it stays empty until a response parses.
   */
  private ArrayList<JsonObject> devices = new ArrayList<>();
  /**
   * Keeps each icon target referenced from its creation in run() until its bitmap arrives and it
   * removes itself.
   */
  private ArrayList<ClusterMarkerTarget> pendingTargets = new ArrayList<>();
  /**
   * Set only when the user leaves for the performance screen, so v() can reopen the same device's
   * sheet on return.
   */
  private JsonObject selectedDevice;

  @Override
  public void a(Bundle savedInstanceState) {
    super.a(savedInstanceState);
    d(true); // Flag for Options Menu
    urlProvider = new PrefStore(m());
    activity = (MainActivity) m();
  }

  @Override
  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.a(inflater, container, savedInstanceState);

    // rootView is kept across calls, so the layout, the child map fragment and the device request
    // are each created once; later calls return the same view.
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_map, container, false);

      com.a.l mapFragment = com.a.l.e();
      p().a().a(R.id.map_container, mapFragment).c();
      mapFragment.a((com.a.j) this);
      activity.addIgnoredView(rootView);
      // The request's result comes back through onResponse() or onFailure() on this fragment.
      requests.add(ApiClient.post(m(),
          ApiClient.DEVICE_METADATA_STATUS_BY_TYPE_URL,
          "device_type=0&host_status=0", this));
    }

    return rootView;
  }

  @Override
  public void a(Menu menu, MenuInflater inflater) {
    super.a(menu, inflater);
    menu.clear();
    inflater.inflate(R.menu.menu_main, menu);
    menu.findItem(R.id.action_filter).setVisible(false);

    // Progress shows only while neither the map nor the markers are ready; onResponse() and
    // onFailure() hide it.
    if (map == null && !markersPosted) {
      activity.showProgress(true);
    }
  }

  @Override
  public void a(com.a.f map) {
    this.map = map;
    // Cluster icons are drawn by ClusterIconRenderer, with n() passed as the resources to decode
    // its bitmaps from.
    this.map.a(new com.a.d().a(new ClusterIconRenderer(n())));
    this.map.a((com.a.f.d) this);
    this.map.a((com.a.f.c) this);
    this.map.a((com.a.f.b) this);
    this.map.a(com.google.android.gms.maps.b.a(new LatLng(37.8036851, -122.2775287), 3.0F));

    // Covers the case where the device response arrived before the map; otherwise onResponse()
    // posts run().
    if (!markersPosted && devices.size() > 0) {
      markersPosted = true;
      m().runOnUiThread(this);
    }
  }

  @Override
  public void a(CameraPosition position) {
    AnalyticsTracker.trackEvent(
        activity.getApplication(),
        c(R.string.scr_dmap),
        "Moving or Zooming Google Map");
  }

  @Override
  public void a(LatLng latLng) {
    // A tap anywhere on the map collapses a spread group back to its original positions.
    clearMarkers();
  }

  public void showDeviceDetails(JsonObject device) {
    // The dimension is truncated to int pixels; on Lollipop and later 64 more is added, and the
    // sum sets the toolbar height and the sheet's behavior value.
    int peekHeight = (int) m().getResources().getDimension(R.dimen.bottomsheet_peek_height);
    android.support.design.widget.c dialog = new android.support.design.widget.c(m());
    final View view = m().getLayoutInflater().inflate(R.layout.view_bottom_sheet_device, null);

    CollapsingToolbarLayout layout = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
    layout.setTitleEnabled(true);
    layout.setTitle(JsonUtils.getStringOrDefault(device.get("device_device_alias"), c(R.string.not_avail)));

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      peekHeight += (8 * 8);
      layout.setMinimumHeight(peekHeight);
      layout.getLayoutParams().height = peekHeight;
    }

    setTextViewText(view.findViewById(R.id.txt_title_address), JsonUtils.getStringOrDefault(device.get("device_device_alias"), c(R.string.na)));

    tintCompoundDrawables(view.findViewById(R.id.txt_view_more_static), android.support.v4.content.ContextCompat.c(m(), R.color.color_accent));
    tintCompoundDrawables(view.findViewById(R.id.txt_address_label), android.support.v4.content.ContextCompat.c(m(), R.color.color_primary));

    setTextViewText(view.findViewById(R.id.txt_title), JsonUtils.getStringOrDefault(device.get("device_devicetype_alias"), c(R.string.na)));
    setTextViewText(view.findViewById(R.id.txt_model), JsonUtils.getStringOrDefault(device.get("device_devicemodel_alias"), c(R.string.na)));
    setTextViewText(view.findViewById(R.id.txt_tech), JsonUtils.getStringOrDefault(device.get("device_devicetechnology_alias"), c(R.string.na)));
    setTextViewText(view.findViewById(R.id.txt_vendor), JsonUtils.getStringOrDefault(device.get("device_devicevendor_alias"), c(R.string.na)));
    setTextViewText(view.findViewById(R.id.txt_ip), JsonUtils.getStringOrDefault(device.get("device_device_ipaddress"), c(R.string.na)));
    setTextViewText(view.findViewById(R.id.txt_mac), JsonUtils.getStringOrDefault(device.get("device_device_mac_address"), c(R.string.na)));


    // City and state go through getStringWithComma and country through getStringOrDefault with an
    // empty default, so a device with none of them gives an empty string.
    final String address =
        AppUtils.toTitleCase(JsonUtils.getStringWithComma(device.get("city_alias"))) +
            AppUtils.toTitleCase(JsonUtils.getStringWithComma(device.get("state_alias"))) +
            AppUtils.toTitleCase(JsonUtils.getStringOrDefault(device.get("country_alias"), ""));

    // An address that is only whitespace shows the unable-to-locate text in both fields.
    setTextViewText(view.findViewById(R.id.txt_address), address.trim().equals("") ? c(R.string.unable_to_locate) : address);
    setTextViewText(view.findViewById(R.id.txt_currentaddress), address.trim().equals("") ? c(R.string.unable_to_locate) : address);

    // The timestamp is treated as seconds: 1500000000 becomes 1500000000000 ms for Date, and 0,
    // the missing-value default, leaves the field blank.
    final long timestamp = JsonUtils.getLongOrDefault(device.get("status_timestamp"), 0L);

    setTextViewText(view.findViewById(R.id.txt_last_inform),
        timestamp != 0 ? MainActivity.dateFormat.format(new Date(timestamp * 1000)) : "");

    setTextViewText(view.findViewById(R.id.txt_host_stat), JsonUtils.getStringOrDefault(device.get("data_source"), ""));
    setTextViewText(view.findViewById(R.id.txt_latitude), JsonUtils.getStringOrDefault(device.get("device_device_lattitude"), ""));
    setTextViewText(view.findViewById(R.id.txt_longitude), JsonUtils.getStringOrDefault(device.get("device_device_longitude"), ""));

    dialog.setContentView(view);
    // The behavior is read from the content view's parent, which exists only after setContentView
    // above.
    BottomSheetBehavior b = (BottomSheetBehavior) BottomSheetBehavior.a((View) view.getParent());

    b.a(peekHeight);

    view.findViewById(R.id.img_back)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            dialog.dismiss();
          }
        });

    view.findViewById(R.id.fab_performance)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Remembered before leaving so v() reopens this sheet when the fragment resumes.
            DeviceMapFragment.this.selectedDevice = device;
            dialog.dismiss();

            AppUtils.hideKeyboard(m());

            Bundle bundle = new Bundle();
            // The device goes to the next screen as its JSON text under the key "device".
            bundle.putString("device", device.toString());

            android.support.v4.a.h fragment = new PerformanceDashboardFragment();
            fragment.g(bundle);
            AppUtils.replaceFragment((android.support.v7.app.c) m(), fragment);
            AnalyticsTracker.trackEvent(
                m().getApplication(),
                c(R.string.scr_dmap),
                "Moving to Performance Dashboard");
          }
        });

    view.findViewById(R.id.btn_view_more)
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // Shows every child of the static info group, then hides the button itself and the
            // last divider image, so it works once per sheet.
            final LinearLayout staticViewGroup = (LinearLayout) view.findViewById(R.id.layout_static_info);
            for (int i = 0; i < staticViewGroup.getChildCount(); i++) {
              View c = staticViewGroup.getChildAt(i);
              c.setVisibility(View.VISIBLE);
            }

            v.setVisibility(View.GONE);
            view.findViewById(R.id.img_last_line).setVisibility(View.GONE);
            staticViewGroup.invalidate();
          }
        });

    dialog.show();
  }

  @Override
  public boolean a(MenuItem item) {
    // Every menu item shows the same coming-soon dialog before the default handling runs.
    new SingleActionDialog(m())
        .setActionText(c(R.string.alright))
        .setMessage(c(R.string.this_feature_not_avail))
        .setTitle(c(R.string.comming_soon))
        .show();

    return super.a(item);
  }

  @Override
  public boolean a(com.a.h cluster) {
    boolean consumed;

    // When e() is true the group is spread and the tap is consumed; otherwise the tap opens the
    // stored device's details and returns false so default handling still runs.
    if (cluster.e()) {
      spreadMarkers(cluster);

      consumed = true;
      AnalyticsTracker.trackEvent(
          m().getApplication(),
          c(R.string.scr_dmap),
          "Watching device clusters");
    } else {
      // The device JsonObject was attached to the marker when it was added in run() or
      // ClusterMarkerTarget.
      final JsonObject device = (JsonObject) cluster.d();
      consumed = false;

      if (device != null) {
        showDeviceDetails(device);

        AnalyticsTracker.trackEvent(
            m().getApplication(),
            c(R.string.scr_dmap),
            "Watching device details");
      }
    }

    return consumed;
  }

  private static void setTextViewText(View view, String text) {
    ((TextView) view).setText(text);
  }

  private static void tintCompoundDrawables(View view, int tint) {
    Drawable[] drawables = ((TextView) view).getCompoundDrawables();
    for (Drawable drawable : drawables) {
      if (drawable != null) {
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
      }
    }
  }

  /**
   * Reverses spreadMarkers(): each member is moved back to the position it saved in its a() value,
   * and the -1 set during spreading is replaced by 0.
   */
  private void clearMarkers() {
    if (markers != null) {
      for (com.a.h marker : markers) {
        marker.b((LatLng) marker.a());
        marker.a(0);
      }
      markers = null;
    }
  }

  private void spreadMarkers(com.a.h marker) {
    clearMarkers();
    markers = marker.b();
    LatLng center = marker.c();
    double distance = getMarkerSpacing();// The distance between markers

    // Unary minus binds before the integer division, so 5 members give -5/2 = -2 and offsets of
    // -2, -1, 0, 1, 2 spacings; 4 members give -2 and offsets of -2, -1, 0, 1.
    double latDegrees = -markers.size() / 2 * distance;

    for (com.a.h m : markers) {
      // The offset is added only to the second LatLng argument, the longitude, so the members line
      // up in a horizontal row through the group's centre.
      m.a((Object) m.c()); // Remember the original position so it can be restored
      m.a(-1);
      m.a(new LatLng(center.a, center.b + latDegrees));
      latDegrees += distance;
    }
  }

  /**
   * Projects latitude 0, longitude 0 to the screen, moves 48 px right and projects back; because
   * the start longitude is 0, the result is the degree width of 48 px at the current zoom.
   */
  private double getMarkerSpacing() {
    com.google.android.gms.maps.f projection = map.a();
    Point p = projection.a(new LatLng(0, 0));
    p.x += 48;// 48 px to the right of the origin
    return projection.a(p).b;//The longitude of the point that is 48 px away
  }

  @Override
  public void c() {
    super.c();
    activity.removeIgnoredView(rootView);
    // Every request started here is cancelled when the fragment's c() runs.
    for (Call call : requests) {
      if (call != null) {
        call.cancel();
      }
    }
  }

  @Override
  public void onFailure(Call call, IOException e) {
    activity.showProgress(false);
  }

  @Override
  public void onResponse(Call call, Response response) {

    try {
      // The response body is parsed as an array under the "object" key; a parse error skips
      // plotting, and finally still hides the progress.
      devices = JsonUtils.parseArray(response.body().string(), "object");

      // Plots only if the fragment still has its host and view and s() is true, the map is ready,
      // nothing was posted yet and at least one device came back.
      if (m() != null
          && u() != null
          && s()
          && map != null
          && !markersPosted
          && devices.size() > 0) {

        markersPosted = true;
        m().runOnUiThread(this);
      }

    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      activity.showProgress(false);
    }
  }

  @Override
  public void run() {
    LatLngBounds.a_2 builder = new LatLngBounds.a_2();
    boolean hasLatLng = false;

    for (int i = 0; i < devices.size(); i++) {

      JsonObject device = devices.get(i);

      // Devices whose latitude or longitude is JSON null or empty are skipped and left out of the
      // bounds.
      if (device != null &&
          !device.get("device_device_lattitude").isJsonNull() &&
          !device.get("device_device_longitude").isJsonNull() &&
          !device.get("device_device_lattitude").getAsString().equals("") &&
          !device.get("device_device_longitude").getAsString().equals("")) {

        LatLng position = new LatLng(
            Double.parseDouble(device.get("device_device_lattitude").getAsString()),
            Double.parseDouble(device.get("device_device_longitude").getAsString())
        );

        builder.a(position);
        hasLatLng = true;

        // With a non-empty icon path the device gets a target that downloads the icon; otherwise
        // it gets the default orange marker straight away.
        if (device.has("device_devicemodel_gis_icon") &&
            !device.get("device_devicemodel_gis_icon").isJsonNull() &&
            !device.get("device_devicemodel_gis_icon").getAsString().equals("")) {

          ClusterMarkerTarget target = new ClusterMarkerTarget(position, device);
          pendingTargets.add(target);

          // Fetch image using Picasso
          String imagePath = device.get("device_devicemodel_gis_icon").getAsString();
          // Spaces become %20 and everything before "tmpFiles" is dropped, so "/srv/tmpFiles/my
          // icon.png" becomes "tmpFiles/my%20icon.png", appended to the API URL.
          imagePath = imagePath.replace(" ", "%20");
          imagePath = imagePath.substring(imagePath.indexOf("tmpFiles"));

          t.a(m())
              .a(urlProvider.getApiUrl() + imagePath)
              .a(60, 60).b()
              .a(target);

        } else {
          map.a(new com.a.i()
              .a(position)
              .a(com.google.android.gms.maps.model.b.a(R.mipmap.ic_marker_default_orange_36dp)))
              .b(device);
        }

      }

    }

    // The bounds are passed to the map, with 50, only when at least one device had coordinates.
    if (hasLatLng) {
      map.a(com.google.android.gms.maps.b.a(builder.a(), 50));
    }

  }

  /**
   * Builds a count-labelled icon for a group of markers, picking the background by size and
   * caching the result per count.
   */
  class ClusterIconRenderer implements c_2 {

    private final int[] clusterIcons = {
        R.drawable.ic_cluster_blue,
        R.drawable.ic_cluster_yellow,
        R.drawable.ic_cluster_red,
        R.drawable.ic_cluster_pink,
        R.drawable.ic_cluster_violet
    };

    /**
     * Parallel to clusterIcons: a group uses the first icon whose limit exceeds its size, so 9 is
     * blue, 10 is yellow and 250 is red.
     */
    private final int[] clusterLimits = {
        10, 100, 1000, 10000, Integer.MAX_VALUE
    };

    /**
     * Keyed by the group size, so every group of the same size reuses one drawn icon.
     */
    private android.support.v4.g.g<Integer, com.google.android.gms.maps.model.a_2> iconCache =
        new android.support.v4.g.g<>(128);
    private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect textBounds = new Rect();
    private b_2 iconFactory;
    private Bitmap[] bitmaps;

    ClusterIconRenderer(Resources res) {
      iconFactory = new b_2().a(0.5f, 0.5f); // Center
      bitmaps = new Bitmap[clusterIcons.length];

      for (int i = 0; i < clusterIcons.length; i++) {
        bitmaps[i] = BitmapFactory.decodeResource(res, clusterIcons[i]);
      }

      textPaint.setColor(Color.WHITE); // Text color
      textPaint.setTextAlign(Paint.Align.CENTER);
      textPaint.setTextSize(22F); // Text size
    }

    @Override
    public b_2 a(List<com.a.h> items) {
      int number = items.size();
      com.google.android.gms.maps.model.a_2 icon = iconCache.a(number);

      if (icon == null) {
        int i = 0;

        for (Bitmap bitmap : bitmaps) {
          if (number < clusterLimits[i++]) {

            // Draw text onto clusterIcon.
            String text = String.valueOf(number);
            // Copied as a mutable ARGB bitmap so the text is drawn on a copy and the decoded
            // background stays blank for later counts.
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float textCenterX = bitmap.getWidth() / 2.0f;
            // Puts the text's vertical middle at the bitmap's middle: for a 60 px bitmap with text
            // bounds top -16 and height 16, the baseline is (60-16)/2+16 = 38.
            float textCenterY = (bitmap.getHeight() - textBounds.height()) / 2.0f - textBounds.top;
            Canvas canvas = new Canvas(bitmap);
            canvas.drawText(text, textCenterX, textCenterY, textPaint);

            icon = com.google.android.gms.maps.model.b.a(bitmap);
            iconCache.a(number, icon);
            break;
          }
        }

      }

      return iconFactory.a(icon);
    }

  }

  /**
   * Holds a device's marker while its icon downloads, then swaps the downloaded bitmap in.
   */
  class ClusterMarkerTarget implements ac {

    LatLng position;
    com.a.h marker;

    /**
     * The marker is added with the default icon at once, so the device stays visible if the
     * download never succeeds.
     */
    ClusterMarkerTarget(LatLng position, JsonObject device) {
      this.position = position;
      this.marker = map.a(new com.a.i()
          .a(position)
          .a(com.google.android.gms.maps.model.b.a(R.mipmap.ic_marker_default_orange_36dp)));

      this.marker.b(device);
    }

    @Override
    public void a(Bitmap bitmap, t.d from) {
      // Once the icon is on the marker the target is dropped from pendingTargets, ending its
      // reference.
      marker.a(com.google.android.gms.maps.model.b.a(bitmap));
      pendingTargets.remove(this);
    }

    @Override
    public void a(Drawable drawable) {
    }

    @Override
    public void b(Drawable drawable) {
    }

  }

  @Override
  public void v() {
    super.v();
    AppUtils.setupToolbar(this, c(R.string.scr_dmap));
    AnalyticsTracker.trackScreen(m().getApplication(), c(R.string.scr_dmap));

    // Reopens the sheet of the device chosen before leaving for the performance screen.
    if (selectedDevice != null) {
      showDeviceDetails(selectedDevice);
    }
  }

}
