/*
 * Shows the user's profile from values cached in PrefStore, then refreshes them from the server.
 * onCreate fills the views at once from stored keys and posts to ApiClient.USER_DETAILS_URL with
 * this activity as the OkHttp callback. onResponse writes the first returned object back into
 * PrefStore and reruns populateViews on the UI thread, while onFailure schedules another attempt.
 * populateViews reads nothing but PrefStore, so the same method serves both the first draw and
 * each refresh.
 */
package in.alnovo.gstar;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.e.a.ac;
import com.e.a.t;
import com.google.gson.JsonObject;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.controller.ApiClient;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Response;

public class ProfileActivity extends BaseActivity implements okhttp3.Callback {
    private PrefStore prefs;

    /**
     * Posts an empty body; the reply comes back to this activity's onResponse or onFailure.
     */
    private void requestProfile() {
        ApiClient.post(
                this, ApiClient.USER_DETAILS_URL,
                "", this
        );
    }

    private void populateViews() {
        String userId = prefs.getString("user_id");
        // With both name parts blank, the heading becomes the part of user_id before @, with dots
        // as spaces and upper-cased, so ops.team gives OPS TEAM; otherwise first and last name are
        // upper-cased together.
        String name = prefs.getString("first_name") + " " + prefs.getString("last_name");
        // Uses the full picture path, not the thumbnail that MainActivity shows in the drawer.
        String img = prefs.getString("picture");

        ((TextView) findViewById(R.id.txt_name)).setText(name.trim().equals("") ? userId.split("@")[0].replace(".", " ").toUpperCase() : name.toUpperCase());
        ((TextView) findViewById(R.id.txt_email)).setText(userId);

        String address = prefs.getString("address");
        // An empty or missing address shows the fixed multi-line sample text and leaves
        // txt_location_short untouched.
        if (address != null && address.length() > 0) {
            ((TextView) findViewById(R.id.txt_address)).setText(address);
            String[] split = address.split(",");
            if (split != null && split.length > 0) {
                // The short location is the last two comma parts joined by a comma and a space, or
                // the only part. For example, 12 Road, Area, City gives " Area,  City", because
                // each part keeps its leading space.
                String location = split.length == 1 ? split[split.length - 1] : split[split.length - 2] + ", " + split[split.length - 1];
                ((TextView) findViewById(R.id.txt_location_short)).setText(location);
            }
        } else {
            ((TextView) findViewById(R.id.txt_address)).setText("100, Example Street,\n" +
                    "Suite A, Sample City,\n" +
                    "XX 00000");
        }

        String mobile = prefs.getString("mobile");
        if (mobile != null && mobile.length() > 0)
            ((TextView) findViewById(R.id.txt_mobile)).setText(mobile);
        else ((TextView) findViewById(R.id.txt_mobile)).setText("+1-555-1234-XXX");

        // Same URL rule as the drawer thumbnail: the API URL plus the path after webapps/, with
        // spaces as %20. Only the loaded bitmap is applied to img_picture; the other two callbacks
        // take no action.
        if (img != null && !img.isEmpty()) {
            t.a(this)
                    .a(prefs.getApiUrl() + img.substring(img.indexOf("webapps/") + "webapps/".length()).replace(" ", "%20"))
                    .a(R.drawable.airlinq_logo)
                    .b(R.drawable.airlinq_logo)
                    .a(new ac() {
                        @Override
                        public void a(Bitmap bitmap, t.d from) {
                            ((ImageView) findViewById(R.id.img_picture)).setImageBitmap(bitmap);
                        }

                        @Override
                        public void a(Drawable errorDrawable) {

                        }

                        @Override
                        public void b(Drawable placeHolderDrawable) {

                        }
                    });
        }
    }

    @Override
    protected int getProgressDrawableId() {
        return R.drawable.shape_gradient_blue_to_purple;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // prefs must exist before populateViews, which draws from cached values so the screen is
        // filled before any reply arrives; from and to are then cleared as MainActivity does.
        prefs = new PrefStore(this);
        populateViews();
        prefs.remove("from");
        prefs.remove("to");
        requestProfile();
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // Try again after a pause, while the screen is open.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each failure schedules one retry 5000 ms later on the main thread, so attempts
                // repeat every five seconds until a response arrives or the activity is finishing
                // or destroyed.
                if (!isFinishing() && !isDestroyed())
                    requestProfile();
            }
        }, 5000);
    }

    @Override
    public void onResponse(Call call, Response response) {
        ArrayList<JsonObject> jsonObjects = new ArrayList<>();
        try {
            String stringObject = response.body().string();
            // Only the first object is copied, because the loop breaks after one pass; fields that
            // are absent or JSON null keep their stored values, and keys are renamed as in
            // MainActivity.onResponse.
            jsonObjects = JsonUtils.parseArray(stringObject, "object");
            if (call.request().url().uri().toString().contains(ApiClient.USER_DETAILS_URL)) {
                for (JsonObject jsonObject : jsonObjects) {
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
                // populateViews touches views, so it is posted to the UI thread; it runs only for
                // a USER_DETAILS_URL reply that parsed without throwing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        populateViews();
                    }
                });
            }
        } catch (Exception e) {
            // A failed read or parse is only printed; it is neither shown nor retried, since the
            // retry lives in onFailure.
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Logged on every resume, not only at creation, so returning to this screen counts again.
        AnalyticsTracker.trackScreen(getApplication(), getString(R.string.scr_profile));
    }
}
