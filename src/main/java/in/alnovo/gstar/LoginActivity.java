/*
 * Signs the user in and caches their profile before opening MainActivity. On create, a stored
 * login flag sends the user straight to MainActivity; otherwise the credential form is shown with
 * the remembered username restored. Submitting posts the trimmed credentials to the token
 * endpoint. The activity is the callback for both that request and the follow-up user-details
 * request, and tells them apart by request URL. PrefStore is the shared state: it is read at
 * startup and rewritten by the response, checkbox and permission callbacks.
 */
package in.alnovo.gstar;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import in.alnovo.common.analytics.AnalyticsTracker;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.JsonUtils;
import in.alnovo.gstar.util.PrefStore;
import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.controller.ApiSettingsDialog;
import in.alnovo.gstar.controller.LogoutService;
import in.alnovo.gstar.custom.PasswordMaskTransformation;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class LoginActivity extends BaseActivity
        implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener,
        Callback {
    private EditText edit_username;
    private EditText edit_password;
    private PrefStore prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The store is built before super.onCreate so the saved login flag can be checked before
        // any layout work.
        prefs = new PrefStore(this);

        // The "login" flag is set only at the end of a successful token response in onResponse, so
        // a signed-in user lands on MainActivity with profile false.
        if (prefs.getBoolean("login")) {
            startActivity(new Intent(this, MainActivity.class).putExtra("profile", false));
            finish();
        }

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        findViewById(R.id.txt_submit).setOnClickListener(this);
        findViewById(R.id.relative_layout).setOnClickListener(this);
        findViewById(R.id.txt_privacy_policy).setOnClickListener(this);
        findViewById(R.id.txt_forgot).setOnClickListener(this);

        CheckBox chk_remember = (CheckBox) findViewById(R.id.chk_remember);
        chk_remember.setChecked(prefs.getBoolean("remember"));
        chk_remember.setOnCheckedChangeListener(this);

        edit_username = (EditText) findViewById(R.id.edit_username);
        // The username is restored only while the remember box is checked; otherwise the field
        // starts empty.
        edit_username.setText(chk_remember.isChecked() ? prefs.getString("username") : "");

        edit_password = (EditText) findViewById(R.id.edit_password);
        edit_password.setTransformationMethod(new PasswordMaskTransformation(edit_password));

        applyFont(R.id.edit_username, "Montserrat-Light.ttf", 0.01F);
        applyFont(R.id.edit_password, "Montserrat-Light.ttf", 0.01F);
        applyFont(R.id.txt_title, null, 0.01F);
        applyFont(R.id.txt_privacy_policy, "Montserrat-Medium.ttf", 0.01F);
        applyFont(R.id.txt_submit, "Montserrat-Medium.ttf", 0.15F);

        /* Initiating Api List Dialogue */
        new ApiSettingsDialog(this, findViewById(R.id.txt_title)).setupMultiTap();
    }

    @Override
    protected int getBackgroundResId() {
        return R.drawable.shape_gradient_gray_to_white;
    }

    @Override
    public void onClick(View view) {
        // Handles the four views registered as click targets in onCreate.
        switch (view.getId()) {
            case R.id.txt_submit:
                AnalyticsTracker.trackEvent(getApplication(),
                        getString(R.string.scr_auth), "Signing in");

                // Trimmed values are written back into the fields, so the emptiness checks and the
                // request body use the same text, and onResponse later stores the same trimmed
                // username. For example, "  bob " becomes "bob".
                edit_username.setText(edit_username.getText().toString().trim());
                edit_password.setText(edit_password.getText().toString().trim());

                // Only the first problem is reported: the password is checked only once the
                // username is non-empty.
                if (edit_username.getText().toString().equals(""))
                    Toast.makeText(this, R.string.username_error, Toast.LENGTH_SHORT).show();
                else if (edit_password.getText().toString().equals(""))
                    Toast.makeText(this, R.string.password_error, Toast.LENGTH_SHORT).show();
                else {
                    // The dialog shown here is dismissed in onFailure or in the finally block of
                    // onResponse.
                    progressDialog.show();

                    // Credentials are encoded so characters like '&' or '=' cannot break the form body
                    String data = "user_name=" + Uri.encode(edit_username.getText().toString()) +
                                  "&password=" + Uri.encode(edit_password.getText().toString()) +
                                  "&application_id=YOUR_APPLICATION_ID";
                    // Passing this as the callback routes the reply to onResponse or onFailure
                    // below.
                    ApiClient.post(this, ApiClient.TOKEN_URL, data, this);
                }
                break;

            // Tapping the background layout only hides the soft keyboard.
            case R.id.relative_layout:
                AppUtils.hideKeyboard(this);
                break;

            case R.id.txt_privacy_policy:
                AnalyticsTracker.trackEvent(getApplication(),
                        getString(R.string.scr_auth), "Watching Privacy Policy");

                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://playstore.example/")));
                break;

            case R.id.txt_forgot:
                startActivity(new Intent(this, ForgotPasswordActivity.class));
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        // The flag is saved at once; onResponse reads it back before clearing the store so the
        // choice survives sign-in.
        prefs.putBoolean("remember", b);
    }

    @Override
    public void onFailure(Call call, IOException e) {
        // The toast is posted through runOnUiThread because it is built in this network callback.
        runOnUiThread(new ToastRunnable(R.string.request_failure));
        progressDialog.dismiss();
    }

    @Override
    public void onResponse(Call call, Response response) {
        try {
            // The body is read once into a string and used by both branches.
            String responseBody = response.body().string();
            String apiUrl = call.request().url().uri().toString();

            // Any URL containing TOKEN_URL is treated as the sign-in reply; every other URL is
            // treated as the user-details reply.
            if (apiUrl.contains(ApiClient.TOKEN_URL)) {
                // A body that is not JSON, or lacks an "object" object, throws here and ends in
                // the catch block's error toast.
                JsonObject objResponse = new JsonParser().parse(responseBody).getAsJsonObject().get("object").getAsJsonObject();

                // If any of the three keys is JSON null, this exception sends control to the catch
                // block. Since the URL is not the user-details one, a 404 status shows
                // resource_not_found and anything else shows credentials_error.
                if (objResponse.get("user_key").isJsonNull() ||
                        objResponse.get("access_key").isJsonNull() ||
                        objResponse.get("access_token").isJsonNull())
                    throw new IllegalAccessException("Invalid Credentials");

                // These three values are read before clear() so they can be written back; every
                // other stored value, including the old profile fields, is dropped.
                String api = prefs.getApiUrl();
                boolean remember = prefs.getBoolean("remember");
                String imei = prefs.getString("device_imei");

                prefs.clear();
                prefs.putBoolean("remember", remember);
                prefs.putString("api", api);
                prefs.putString("device_imei", imei);
                // The trimmed username stored here is what onCreate restores when remember is
                // checked.
                prefs.putString("username", edit_username.getText().toString().trim());
                prefs.putString("access_token", objResponse.get("access_token").getAsString());
                prefs.putString("access_key", objResponse.get("access_key").getAsString());
                prefs.putString("userKey", objResponse.get("user_key").getAsString());
                prefs.putString("user_id", objResponse.get("user_id").getAsString());
                prefs.putBoolean("login", true);

                ComponentName receiver = new ComponentName(this, LogoutService.NetworkReceiver.class);
                PackageManager pm = getPackageManager();

                // Disables the NetworkReceiver component; DONT_KILL_APP keeps the app process
                // running while the setting changes.
                pm.setComponentEnabledSetting(receiver,
                        PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);

                // Tagging Custom Dimensions
                HashMap<String, String> customDimensions = new HashMap<>();
                // Dimension 1 is the default time zone's display name, 2 the saved device id and 4
                // the returned user_id.
                customDimensions.put("&cd1", TimeZone.getDefault().getDisplayName());
                customDimensions.put("&cd2", prefs.getString("device_imei"));
                customDimensions.put("&cd4", objResponse.get("user_id").getAsString());

                AnalyticsTracker.trackScreenWithProperties(getApplication(), getString(R.string.scr_auth), customDimensions);

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mFirebaseAnalytics.setUserId(edit_username.getText().toString().trim());

                // The details request has an empty body; its reply comes back to onResponse and
                // takes the else branch.
                ApiClient.post(this, ApiClient.USER_DETAILS_URL, "", this);
            } else {

                // The user records are taken from the array under the "object" key.
                ArrayList<JsonObject> users = JsonUtils.parseArray(responseBody, "object");

                // Each present, non-null field is copied under its own preference key, for example
                // preferred_contact_number becomes "mobile". MainActivity opens on the first
                // record; if the array is empty, no navigation happens.
                for (JsonObject user : users) {
                    if (user.has("first_name") && !user.get("first_name").isJsonNull())
                        prefs.putString("first_name", user.get("first_name").getAsString());

                    if (user.has("last_name") && !user.get("last_name").isJsonNull())
                        prefs.putString("last_name", user.get("last_name").getAsString());

                    if (user.has("preferred_contact_number") && !user.get("preferred_contact_number").isJsonNull())
                        prefs.putString("mobile", user.get("preferred_contact_number").getAsString());

                    if (user.has("temp_address") && !user.get("temp_address").isJsonNull())
                        prefs.putString("address", user.get("temp_address").getAsString());

                    // last_activity_date is stored as a long rather than a string.
                    if (user.has("last_activity_date") && !user.get("last_activity_date").isJsonNull())
                        prefs.putLong("last_activity", user.get("last_activity_date").getAsLong());

                    if (user.has("image_path") && !user.get("image_path").isJsonNull())
                        prefs.putString("picture", user.get("image_path").getAsString());

                    if (user.has("thumbail_image_path") && !user.get("thumbail_image_path").isJsonNull())
                        prefs.putString("thumbnail", user.get("thumbail_image_path").getAsString());

                    startActivity(new Intent(this, MainActivity.class).putExtra("profile", true));
                    finish();
                }
            }
        } catch (Exception e) {
            // A failure while handling user details still opens MainActivity with profile true,
            // because the login keys were saved by the earlier token response.
            if (call.request().url().uri().toString().contains(ApiClient.USER_DETAILS_URL)) {
                startActivity(new Intent(this, MainActivity.class).putExtra("profile", true));
                finish();
            } else runOnUiThread(new ToastRunnable(response.code() == 404 ? R.string.resource_not_found : R.string.credentials_error));
        } finally {
            // Runs on every path, so the dialog from onClick is dismissed whether parsing succeeds
            // or throws.
            progressDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        // Only request code 5588 is handled. A grant in the first result slot saves the device id
        // under "device_imei", which onResponse keeps across its clear().
        switch (requestCode) {
            case 5588:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    prefs.putString("device_imei", AppUtils.getDeviceId(this));
                break;
        }
    }
}
