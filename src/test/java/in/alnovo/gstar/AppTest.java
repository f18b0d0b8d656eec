package in.alnovo.gstar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import in.alnovo.gstar.controller.ApiClient;
import in.alnovo.gstar.fragment.HomeFragment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import platform.PlatformServer;

/* Runs the app against the replacement platform server on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Replaced for every test in startServer and stopped in stopServer.
     */
    protected PlatformServer server;
    protected Application app;

    /* The app's network callbacks run only while the main looper is not running (see waitFor), as on a device,
       where a reply never comes within the main thread's task that asked for it */
    private static final ExecutorService CALLBACKS = new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
            new SynchronousQueue<>()) {
        @Override
        public void execute(Runnable call) {
            // Every callback runs under the AppTest class lock, the same lock waitFor holds while
            // idling the looper. Callbacks and main-thread work therefore never overlap. Through
            // the SynchronousQueue, each call gets its own thread at once.
            super.execute(() -> {
                synchronized (AppTest.class) {
                    call.run();
                }
            });
        }
    };

    private Dispatcher dispatcher;

    /**
     * Reads ApiClient's private static CLIENT_BUILDER by reflection, so the tests can swap its
     * dispatcher. Renaming that field breaks every test.
     */
    protected static OkHttpClient.Builder clientBuilder() throws Exception {
        Field builder = ApiClient.class.getDeclaredField("CLIENT_BUILDER");
        builder.setAccessible(true);
        return (OkHttpClient.Builder) builder.get(null);
    }

    @Before
    public void startServer() throws Exception {
        // Set before any screen starts, so the app's calls run their callbacks through CALLBACKS.
        clientBuilder().dispatcher(dispatcher = new Dispatcher(CALLBACKS));
        // Port 0 starts the server on any free port.
        server = PlatformServer.start(0);
        app = RuntimeEnvironment.getApplication();
        // The app reads the server address from the "api" preference.
        prefs().edit().putString("api", server.baseUrl()).commit();
    }

    /* Calls the screens of this test still make (e.g. retries) go nowhere once it is over */
    @After
    public void stopServer() throws Exception {
        // No threads and the DiscardPolicy mean any later call is dropped silently instead of
        // being rejected with an exception.
        ThreadPoolExecutor nowhere = new ThreadPoolExecutor(0, 1, 0, TimeUnit.SECONDS, new SynchronousQueue<>(),
                new ThreadPoolExecutor.DiscardPolicy());
        nowhere.shutdown();
        clientBuilder().dispatcher(new Dispatcher(nowhere));
        // Cancels the calls this test's dispatcher still holds, queued or running.
        dispatcher.cancelAll();
        server.stop();
    }

    protected SharedPreferences prefs() {
        // The preferences file is named after the app_name string.
        return app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE);
    }

    /* Runs the main looper, with the network calls answering on their own threads, until the condition holds */
    protected void waitFor(String what, BooleanSupplier condition) {
        // Gives up after 400 rounds: 400 × 25 ms = 10 s of looper time, plus at least 400 × 15 ms
        // = 6 s of real time.
        for (int i = 0; i < 400; i++) {
            // Holds the lock while idling, so no network callback runs inside a main-thread task.
            synchronized (AppTest.class) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            }
            if (condition.getAsBoolean()) return;
            try {
                // Sleeps outside the lock, which is when pending callbacks get to run.
                Thread.sleep(15);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // One last check, so a failure message names what was awaited.
        assertTrue("timed out waiting for " + what, condition.getAsBoolean());
    }

    protected <T extends Activity> T launch(Class<T> type) {
        // setup() takes the activity through create, start and resume, so it is visible when
        // returned.
        return Robolectric.buildActivity(type).setup().get();
    }

    /* Signs in through the sign-in screen and returns the main screen it opens, with the dashboard shown */
    protected MainActivity signIn(String user, String password) {
        LoginActivity login = launch(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.txt_submit).performClick();
        Intent[] main = new Intent[1];
        // The array carries the intent out of the lambda, since a lambda can only capture
        // effectively final locals.
        waitFor("the main screen", () -> (main[0] = nextStarted()) != null);
        // Builds MainActivity from the exact intent sign-in started, so its extras are kept.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, main[0]).setup().get();
        waitFor("the dashboard", () -> activity.f().a(R.id.fragment_container) instanceof HomeFragment);
        return activity;
    }

    protected MainActivity signIn() {
        return signIn("alice.morgan@examplecorp.com", "gstar123");
    }

    /* Clicks the drawer item with that title, as the user does */
    protected void openFromDrawer(MainActivity activity, int title) {
        ViewGroup items = activity.getDrawer().getLeftMenuView().findViewById(R.id.layout_left_menu);
        // Clicks every item whose title matches the string resource, not just the first.
        for (int i = 0; i < items.getChildCount(); i++)
            if (items.getChildAt(i) instanceof com.d.a.c && ((com.d.a.c) items.getChildAt(i)).getTitle().equals(app.getString(title)))
                items.getChildAt(i).performClick();
    }

    protected Intent nextStarted() {
        // Removes the intent from Robolectric's queue of started activities; returns null when
        // none is left.
        return shadowOf(app).getNextStartedActivity();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /* Every text shown in the tree */
    protected static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown TextViews count. isShown also checks the ancestors, and buttons and edit
        // fields are TextViews too.
        if (view instanceof TextView && view.isShown()) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return texts;
    }
}
