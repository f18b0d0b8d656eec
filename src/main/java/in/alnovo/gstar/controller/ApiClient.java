/*
 * Builds and sends form-encoded POST requests to the platform API and logs every request and
 * response with their values masked. post() appends the stored access key to the body, joins the
 * relative endpoint to the stored base URL, adds session headers and enqueues the call on a client
 * built from the shared CLIENT_BUILDER, which trusts a certificate read from a raw resource. That
 * builder carries an ApiClient instance as its interceptor, so intercept() sees each call. A 401
 * reply starts a single session logout guarded by sessionExpiredHandled, while other replies go to
 * the caller.
 */
package in.alnovo.gstar.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import in.alnovo.gstar.R;
import in.alnovo.gstar.util.AppUtils;
import in.alnovo.gstar.util.PrefStore;

import java.io.EOFException;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.internal.http2.StreamResetException;

/** Acts as interceptor to logs the API requests and responses. */
@SuppressWarnings("ALL")
public class ApiClient implements Interceptor {
    /**
     * Endpoint paths are relative, e.g. "XFusionPlatform_v3/oauth/token/expire", and post()
     * prefixes them with the stored API URL, which ApiSettingsDialog saves with a trailing '/'.
     * The base helpers read no state, so these initializers do not depend on field order.
     */
    public final static String EXPIRE_TOKEN_URL = getPlatformBaseUrl() + "/oauth/token/expire";
    public final static String TOKEN_URL = getPlatformBaseUrl() + "/oauth/token";
    public final static String USER_DETAILS_URL = getOAuthBaseUrl() + "/user/details/get/by/user/id";
    public final static String FORGOT_PASSWORD_URL = getOAuthBaseUrl() + "/forgotpassword";
    public final static String PASSWORD_UPDATE_URL = getOAuthBaseUrl() + "/passwordupdate";
    public final static String DEVICE_METADATA_URL = getPlatformBaseUrl() + "/device/get/metadata";
    public final static String DEVICE_TYPE_URL = getPlatformBaseUrl() + "/device/get/type";
    public final static String DEVICE_METADATA_STATUS_BY_TYPE_LIMIT_URL = getPlatformBaseUrl() + "/device/get/metadata/status/by/type/limit";
    public final static String WORST_PERFORMING_DEVICE_TYPE_URL = getPlatformBaseUrl() + "/dashboard/main/worst/performing/device/type";
    public final static String GROUP_PERFORMANCE_SERVICES_URL = getPlatformBaseUrl() + "/group/by/performance/device/get/services";
    public final static String PERFORMANCE_SERVICE_SINGLE_URL = getPlatformBaseUrl() + "/performanceservice/device/get/single/without/data";
    public final static String PERFORMANCE_INVENTORY_SINGLE_URL = getPlatformBaseUrl() + "/performance/performanceinventory/device/get/single";
    public final static String SERVICE_STATUS_ALL_URL = getPlatformBaseUrl() + "/performance/servicestatus/device/get/all";
    public final static String INVENTORY_STATUS_ALL_URL = getPlatformBaseUrl() + "/performance/inventorystatus/device/get/all";
    public final static String DEVICE_STATUS_COUNT_URL = getPlatformBaseUrl() + "/dashboard/device/status/count";
    public final static String DEVICE_STATUS_URL = getPlatformBaseUrl() + "/device/get/status";
    public final static String DEVICE_METADATA_STATUS_BY_STATUS_URL = getPlatformBaseUrl() + "/device/get/metadata/status/by/status";
    public final static String COMMAND_COUNT_BY_DEVICE_TYPE_URL = getPlatformBaseUrl() + "/dashboard/main/get/command/count/by/device/type";
    public final static String WORST_PERFORMING_DEVICES_URL = getPlatformBaseUrl() + "/dashboard/main/worst/performing/devices";
    public final static String DASHBOARD_DEVICE_STATUS_COUNT_URL = getPlatformBaseUrl() + "/dashboard/main/get/device/status/count";
    public final static String WORST_DEVICE_TYPE_HOURLY_URL = getPlatformBaseUrl() + "/dashboard/main/worst/device/type/grouped/hourly";
    public final static String LOGGED_IN_USERS_URL = getPlatformBaseUrl() + "/dashboard/users/logged/in";
    public final static String ORGANIZATION_ALL_URL = getPlatformBaseUrl() + "/organization/get/all";
    public final static String DEVICES_BY_KEYWORD_URL = getPlatformBaseUrl() + "/devices/get/by/keyword";
    public final static String DEVICE_METADATA_STATUS_BY_TYPE_URL = getPlatformBaseUrl() + "/device/get/metadata/status/by/type";
    public final static String EVENT_STATUS_ALERT_URL = getPlatformBaseUrl() + "/performance/eventstatus/alert/device/type/get/all/limit";
    public final static String DEVICE_METADATA_LIST_URL = getPlatformBaseUrl() + "/device/get/metadata";

    /**
     * The body is sent as form-urlencoded, so requestBody must be "key=value" pairs joined by '&',
     * which is the format post() extends.
     */
    private static MediaType FORM_MEDIA_TYPE = MediaType.parse("application/x-www-form-urlencoded");
    /**
     * Shared by every post(): buildSslClient sets the socket factory and hostname verifier on this
     * same builder before each build. The ApiClient added here is the logging interceptor.
     * Timeouts are 40 s for connect and write and 60 s for read.
     */
    private static OkHttpClient.Builder CLIENT_BUILDER = new OkHttpClient.Builder()
            .connectTimeout(40, TimeUnit.SECONDS)
            .writeTimeout(40, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .addInterceptor(new ApiClient());
    /**
     * Set by the first 401 so that concurrent expired-session replies start only one logout. A 200
     * or a network failure clears it again.
     */
    private static final AtomicBoolean sessionExpiredHandled = new AtomicBoolean(false);

    /**
     * The only instance is the interceptor created for CLIENT_BUILDER.
     */
    private ApiClient() {
    }

    /**
     * Prepares a basic call for handling expired token through code.
     *
     * @param context         holds base context of activity.
     * @param requestEndpoint the custom request endpoint.
     * @param requestBody     the custom request body.
     * @param callback        the callback for the caller.
     * @return call for the caller.
     */
    public static Call post(Context context, final String requestEndpoint,
                            String requestBody, final Callback callback) {
        // Initialize with existing user token so we don't need to store it
        // on top of that we needn't take care to update it as well.
        final PrefStore session = new PrefStore(context);

        String accessKey = session.getString("access_key");

        // Example: body "id=5" with key K becomes "id=5&access_key=K", and an empty body becomes
        // "access_key=K". Nothing is added when the stored key is blank.
        if (!accessKey.trim().equals(""))
            requestBody += (requestBody.equals("") ? "" : "&")
                    .concat("access_key=".concat(accessKey));

        // A new OkHttpClient is built for each call. The token, user_key and user_id headers are
        // read from preferences at call time. Calls to EXPIRE_TOKEN_URL, as LogoutService makes,
        // skip the wrapper below and go straight to the caller's callback, so a 401 during logout
        // cannot restart logout.
        Call call = AppUtils.buildSslClient(CLIENT_BUILDER, context.getResources().
                openRawResource(R.raw.airlinq_com_new)).newCall(new Request.Builder()
                .url(session.getApiUrl() + requestEndpoint)
                .post(RequestBody.create(FORM_MEDIA_TYPE, requestBody))
                .addHeader("token", session.getString("access_token"))
                .addHeader("user_key", session.getString("userKey"))
                .addHeader("user_id", session.getString("user_id"))
                .build());

        // Execute call asynchronously.
        if (requestEndpoint.equalsIgnoreCase(EXPIRE_TOKEN_URL))
            call.enqueue(callback);

            // For both logout service and token expired handling.
        else
            call.enqueue(new Callback() {
                public void onFailure(Call call, IOException e) {
                    // Reset on failure so future requests can handle expired tokens.
                    callback.onFailure(call, e);
                    sessionExpiredHandled.set(false);
                }

                // Runs on an OkHttp worker thread, hence the main-looper Handler for the toast. On
                // the intercepted 401 the caller's callback is never invoked. The context passed
                // to post() must be an Activity, because it is cast and finished. A 401 that
                // arrives while the flag is already set falls through to the caller like any other
                // status.
                @Override
                public void onResponse(Call call, Response response)
                        throws IOException, EOFException, InterruptedIOException, ProtocolException,
                        StreamResetException {
                    // Do not handle anything that is sent from our end.
                    if (response.code() == 200) {
                        callback.onResponse(call, response);
                        // A success shows the current session is valid, so the flag is cleared and
                        // a later expiry can be handled again.
                        sessionExpiredHandled.set(false);
                    }

                    // But handle expired response on app end.
                    else if (response.code() == 401 && sessionExpiredHandled.compareAndSet(false, true)) {

                        // Gotta show toast on the main thread.
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(context, "Session Expired", Toast.LENGTH_LONG).show();
                            }
                        });

                        // Logout user from app file.
                        context.startService(new Intent(context, LogoutService.class)
                                .putExtra("relogin", true));

                        // Close create post activity.
                        ((Activity) context).finish();
                    }

                    // Anything else goes to the caller's own error handling.
                    else callback.onResponse(call, response);
                }
            }

            );

        // The returned Call is already enqueued, so the caller can only cancel it; enqueueing or
        // executing it again throws in OkHttp.
        return call;
    }

    /**
     * The base segments have no slashes. Each constant path supplies the '/' after the segment,
     * and the stored URL supplies the one before it.
     */
    private static String getPlatformBaseUrl() {
        return "XFusionPlatform_v3";
    }

    private static String getOAuthBaseUrl() {
        return "OAuthEngine_v3";
    }

    /** Handles logging of requests and responses */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        String url = "", header = "", body = "", output = "";

        // Logs a separator, the URL, the masked body and the masked headers, then sends the
        // request. It reads the whole response body into a string for logging and returns a
        // rebuilt response that carries that string.
        try {
            Request request = chain.request();
            okio.Buffer buffer = new okio.Buffer();

            // Get request body, values masked.
            request.body().writeTo(buffer);
            // Form values are masked: "user=bob&pass=x" logs as "user:***&pass:***". A request
            // without a body has no body to write, which lands in the catch below before anything
            // is logged.
            body = buffer.readUtf8().replaceAll("=[^&]*", ":***");

            // Get request header, values masked.
            header = request.headers().toString()
                    .replaceAll(": [^\n]*", ":***").replace("\n", "&");

            url = request.url().toString();

            // Some spacing.
            Log.e("---\u00A0", new String(new char[100]).replace("\0", "\u2014"));

            // Show request url.
            Log.e("URL\u00A0", url);

            if (!body.trim().equals(""))
                Log.e("BDY\u00A0", body);

            // Headers log as "token:***&user_key:***&user_id:***&", and substring removes the
            // trailing '&' left by the final newline.
            if (!header.trim().equals(""))
                Log.e("HDR\u00A0", header.substring(0, header.length() - 1));

            buffer.close();

            // The body was only written into a local buffer, so the request is sent as built.
            response = chain.proceed(chain.request());

            ResponseBody responseBody = response.body();
            // string() reads the entire body into memory and consumes it, which is why the
            // response is rebuilt below.
            output = responseBody.string();

            // JSON values after each colon are masked: {"name":"x","n":5} logs as
            // {"name":***,"n":***}.
            Log.e("RES\u00A0", output.trim().equals("") ? "Empty Response"
                    : output.replaceAll(":\\s*(\"(\\\\.|[^\"\\\\])*\"|[^,\\[\\]{}]+)", ":***"));
            responseBody.close();

            // response.body() is still the consumed original here and is used only for its content
            // type. The new body is created from output, so callers can read it normally.
            response = response.newBuilder().body(ResponseBody.create(
                    response.body().contentType(), output)).build();

            return response;
        } catch (Exception e) {
            e.printStackTrace();

            // Network errors go to the caller, the request is not sent twice.
            if (e instanceof IOException) throw (IOException) e;
            // A non-I/O exception, such as one from a bodiless request, falls back to sending the
            // request without logging.
            response = chain.proceed(chain.request());
        }

        return response;
    }
}
