/*
 * Static helpers shared by the screens and the network layer: percentage and title-case
 * formatting, a connectivity check, and an HTTPS client whose trust store holds one supplied
 * certificate. It also has toolbar, alert, fragment-transaction, text-highlight and keyboard
 * helpers that work through a fragment's activity. The class keeps no state of its own. showAlert,
 * showAlertWithImage and hideKeyboard post their view changes through runOnUiThread, so they can
 * be called off the main thread. buildSslClient changes the builder it receives, so a builder
 * reused across calls, like ApiClient's, keeps the latest settings.
 */
package in.alnovo.gstar.util;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.a.h;
import android.support.v7.app.c;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import in.alnovo.gstar.R;
import in.alnovo.gstar.fragment.HomeFragment;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManagerFactory;

import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

@SuppressWarnings("ALL")
public class AppUtils {
    /**
     * @param value
     * @param total
     * @return Percentage of value
     */
    public static float percentage(int value, int total) {
        // Float division, for example 3 of 12 gives 25.0. A total of 0 gives Infinity, or NaN when
        // value is also 0, rather than throwing.
        return (((float) value) / ((float) total)) * 100;
    }

    public static Drawable tintDrawable(Drawable drawable, int color) {
        // drawable is replaced by the result of g before a is applied, so callers must use the
        // returned drawable rather than the one they passed in.
        drawable = android.support.v4.c.a.a_2.g(drawable);
        android.support.v4.c.a.a_2.a(drawable, color);
        return drawable;
    }

    public static Boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Returns true as soon as any network reports CONNECTED. A null manager or a null list
        // gives false.
        if (manager != null) {
            NetworkInfo[] networkInfos = manager.getAllNetworkInfo();

            if (networkInfos != null)
                for (NetworkInfo info : networkInfos)
                    if (info.getState() == NetworkInfo.State.CONNECTED)
                        return true;
        }

        return false;
    }

    public static String toTitleCase(String str) {
        StringBuilder builder = new StringBuilder();

        char c[] = str.toCharArray();
        boolean nextTitleCase = true;

        for (char aC : c) {
            aC = nextTitleCase ? Character.toUpperCase(aC) : Character.toLowerCase(aC);
            builder.append(aC);
            // Title case follows a space, '-', '(' or '.', and every other letter is lowercased:
            // "hELLO-world (x)" becomes "Hello-World (X)". An empty string returns "".
            nextTitleCase = " -(.".indexOf(aC) >= 0;
        }

        return builder.toString();
    }

    /**
     * The trust store holds only the single X.509 certificate read from is, under alias "ca", so
     * servers must present a chain that leads to it. The stream is closed in finally even when
     * parsing fails.
     */
    private static SSLContext createSslContext(InputStream is) throws IOException,
            KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Create a keystore using the cert
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;

        try {
            ca = cf.generateCertificate(is);
        } finally {
            is.close();
        }

        // creating a KeyStore containing our trusted CAs
        KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls creates an empty keystore. A KeyStore must be loaded before entries
        // can be set.
        keystore.load(null, null);
        keystore.setCertificateEntry("ca", ca);

        // Create a TrustManager using the CA from the keystore
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keystore);

        // Create an SSLContext using the TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        // The null key managers mean no client certificate is offered, and the null random source
        // selects the default one.
        sslContext.init(null, tmf.getTrustManagers(), null);

        return sslContext;
    }

    /**
     * Any certificate or TLS setup error is only printed. The builder then keeps whatever socket
     * factory it already had, and a client is still built. The hostname check delegates to
     * OkHostnameVerifier.
     */
    public static OkHttpClient buildSslClient(OkHttpClient.Builder builder, InputStream is) {
        SSLContext sslContext = null;
        try {
            sslContext = createSslContext(is);
        } catch (CertificateException | IOException | KeyStoreException | KeyManagementException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        if (sslContext != null)
            builder.sslSocketFactory(sslContext.getSocketFactory());

        return builder.hostnameVerifier(new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return OkHostnameVerifier.INSTANCE.verify(s, sslSession);
            }
        }).build();
    }

    /**
     * Every call hides the subtitle and sets the title. Only a HomeFragment for which fragment.s()
     * is true then shows the subtitle with zero padding and the menu icon, and any other fragment
     * gets the back-arrow icon. A null fragment does nothing.
     */
    public static void setupToolbar(h fragment, String title) {
        if (fragment != null) {
            // Enable previous button in ToolBar
            c activity = (c) fragment.m();
            activity.g().a(
                    true);
            // Hide toolbar sub title
            ((TextView) fragment.m().findViewById(R.id.txt_sub_title)).setVisibility(View.GONE);
            // Set Toolbar Title
            ((TextView) fragment.m().findViewById(R.id.txt_title)).setText(title);

            if (fragment.s() && fragment instanceof HomeFragment) {
                // Show toolbar sub title
                ((TextView) fragment.m().findViewById(R.id.txt_sub_title))
                        .setVisibility(View.VISIBLE);
                // Set Menu Icon
                activity.g().b(R.mipmap.ic_menu_white_24dp);
                // Enable drawer
                activity.g().c(true);
                activity.g().a(true);
                // Remove padding
                ((TextView) fragment.m().findViewById(R.id.txt_sub_title)).setPadding(0, 0, 0, 0);
            } else
                // Set Back Icon
                activity.g().b(R.mipmap.ic_arrow_back_white_24dp);
        }
    }

    public static void setupToolbarWithSubtitle(h fragment, String title, String subtitle) {
        if (fragment != null) {
            // 48 dp converted through UiUtils.dpToPixels becomes right padding on the subtitle in
            // the back-arrow branch, while the home branch uses zero.
            int padding = (int) UiUtils.dpToPixels(48f, fragment.m());
            // Enable previous button in ToolBar
            c activity = (c) fragment.m();
            activity.g().a(true);
            // Set Toolbar Title
            ((TextView) fragment.m().findViewById(R.id.txt_title)).setText(title);
            // Set Toolbar Subtitle
            ((TextView) fragment.m().findViewById(R.id.txt_sub_title)).setVisibility(View.VISIBLE);
            ((TextView) fragment.m().findViewById(R.id.txt_sub_title)).setText(subtitle);

            if (fragment.s() && fragment instanceof HomeFragment) {
                // Set Menu Icon
                activity.g().b(R.mipmap.ic_menu_white_24dp);

                // Enable drawer
                activity.g().c(true);

                activity.g().a(true);
                // Remove padding
                ((TextView) fragment.m().findViewById(R.id.txt_sub_title)).setPadding(0, 0, 0, 0);
            } else {
                // Set Back Icon
                activity.g().b(R.mipmap.ic_arrow_back_white_24dp);
                // Add padding to adjust alignment of subtitle
                ((TextView) fragment.m().findViewById(R.id.txt_sub_title)).setPadding(0, 0, padding, 0);
            }
        }
    }

    /**
     * Does nothing unless fragment, fragment.u() and fragment.s() pass the checks. text and
     * subtext are resource ids resolved through fragment.c. Hiding leaves the old texts in place
     * until the next show.
     */
    public static void showAlert(final h fragment, final boolean show, final int text, final int subtext) {
        if (fragment != null && fragment.u() != null && fragment.s()) {
            //noinspection ConstantConditions
            fragment.m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    (fragment.u().findViewById(R.id.layout_alert)).setVisibility(show ?
                            View.VISIBLE : View.GONE);

                    if (show) {
                        ((TextView) fragment.u().findViewById(R.id.txt_alert_title)).setText(fragment.c(text));
                        ((TextView) fragment.u().findViewById(R.id.txt_alert_subtitle)).setText(fragment.c(subtext));
                    }
                }
            });
        }
    }

    /**
     * Same checks and hide behaviour as showAlert, plus image, a drawable resource id shown in
     * img_alert.
     */
    public static void showAlertWithImage(final h fragment, final boolean show, final int image,
                                          final int title, final int subtitle) {
        if (fragment != null && fragment.u() != null && fragment.s())
            fragment.m().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    (fragment.u().findViewById(R.id.layout_alert)).setVisibility(show ?
                            View.VISIBLE : View.GONE);

                    if (show) {
                        ((ImageView) fragment.u().findViewById(R.id.img_alert)).setImageResource(image);
                        ((TextView) fragment.u().findViewById(R.id.txt_alert_title)).setText(fragment.c(title));
                        ((TextView) fragment.u().findViewById(R.id.txt_alert_subtitle)).setText(fragment.c(subtitle));
                    }
                }
            });
    }

    /**
     * HomeFragment goes through a different transaction chain from every other fragment; the other
     * chain also passes the name "main".
     */
    public static void replaceFragment(c activity, h fragment) {
        if (fragment instanceof HomeFragment)
            activity.f().a().a(
                    R.id.fragment_container, fragment).c();
        else
            activity.f().a().b(
                    R.id.fragment_container, fragment).a("main").c();
    }

    /**
     * fromIndex is inclusive and toIndex exclusive: for "Total 12", 6 to 8 colours "12". Indexes
     * outside the text make setSpan throw.
     */
    public static void highlightText(TextView textView, String text, int fromIndex, int toIndex,
                                     int color, boolean bold) {
        Spannable spannable = new SpannableStringBuilder(text);
        ForegroundColorSpan color_span = new ForegroundColorSpan(color);

        if (bold)
            spannable.setSpan(new StyleSpan(Typeface.BOLD), fromIndex, toIndex
                    , Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        spannable.setSpan(color_span, fromIndex, toIndex, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannable);
    }

    public static String getDeviceId(Context context) {
        // TelephonyManager.getDeviceId requires the READ_PHONE_STATE permission.
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static void hideKeyboard(final Context context) {
        // context must be an instance of c because it is cast. With no focused view the keyboard
        // is left as is.
        final c activity = (c) context;
        activity.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        if (activity.getCurrentFocus() != null)
                            ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                                    .hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                            InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
        );
    }
}
