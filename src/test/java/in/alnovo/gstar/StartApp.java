package in.alnovo.gstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import platform.PlatformServer;

/*
 * Starts the app the way a launcher does: resolves the manifest's launcher intent and starts that activity, then
 * writes a screenshot to target/start.png and prints the texts on screen. Points the app (its "api" preference) at
 * -Dapi=URL when given, else at the replacement platform server started here.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Builds the app as it would run, then saves a screenshot and prints the texts shown. With
     * -Dapi unset, it also starts a local server for the app to talk to.
     */
    @Test
    public void start() throws Exception {
        String api = System.getProperty("api");
        // Port 0 lets the server take any free port. It starts only when -Dapi is unset, so it is
        // stopped at the end only in that case.
        PlatformServer server = api == null ? PlatformServer.start(0) : null;
        Application app = RuntimeEnvironment.getApplication();
        // commit() writes at once, so the launcher activity reads the new "api" value as soon as
        // it starts.
        app.getSharedPreferences(app.getString(R.string.app_name), Context.MODE_PRIVATE).edit()
                .putString("api", api != null ? api : server.baseUrl()).commit();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher intent names its activity only by class name, but Robolectric needs the
        // class itself.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Gives posted work, such as the server's replies, a second of looper time before the
        // screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative, so target/ must exist under the working directory.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shows: " + AppTest.texts(screen));
        if (server != null) server.stop();
    }
}
