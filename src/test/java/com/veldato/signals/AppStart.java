package com.veldato.signals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.veldato.signals.statics.UrlFields;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import platformstub.PlatformServer;

/**
 * The start command (see README): plays the host. It launches the manifest's launcher activity,
 * lets the splash's timer fire, starts what it asked for and, on the wizard, taps Continue as a
 * user would. Each screen's name is printed and its picture saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        PlatformServer server = new PlatformServer();
        server.start();
        // Set before any activity starts, so every request the app makes goes to the local stub.
        UrlFields.KEY_URL_SERVER = server.getUrl();
        // Set before launch, so the app finds a connected network from its first check.
        wifi();
        try {
            Activity screen = launch();
            show(screen);
            screen = next(screen);
            show(screen);
            // Only the wizard has this button. On any other screen the run ends after the second
            // picture.
            if (screen.findViewById(R.id.continue_button) != null) {
                screen.findViewById(R.id.continue_button).performClick();
                screen = next(screen);
                show(screen);
            }
        } finally {
            server.stop();
        }
    }

    /** The host's network: Wi-Fi connected. */
    static void wifi() {
        network(ConnectivityManager.TYPE_WIFI, "WIFI", 0);
    }

    /** The active network, named as a phone names it (Robolectric's default has no name). */
    static void network(int type, String name, int subtype) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
        // newInstance leaves the type name empty, so the field is written directly.
        ReflectionHelpers.setField(info, "mTypeName", name);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(info);
        shadowOf(cm).setNetworkInfo(type, info);
    }

    /** Starts the activity the manifest names as launcher, as the home screen does. */
    static Activity launch() throws Exception {
        // The host's frame clock moves only with the looper's time, so endless view animations
        // (the consumption tab's card loop) do not hold the main thread.
        ShadowView.setUseRealViewAnimations(true);
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        return start(intent);
    }

    /** Waits (in real time, for the splash's timer) for the activity the screen asks for and starts it. */
    static Activity next(Activity screen) throws Exception {
        // A 10 s real-time cap. Idling the looper alone does not move the splash's timer, hence
        // the sleeps.
        long deadline = System.currentTimeMillis() + 10000;
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) == null
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Once the deadline has passed, intent is still null and start fails at getComponent.
        return start(intent);
    }

    private static Activity start(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // setup runs create, start, resume and visible, so the screen is laid out before show
        // draws it.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static void show(Activity activity) throws Exception {
        // One frame's time for the host to lay out what the screen added last (an overlay).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a 0 width or height, so the decor view must already have a size.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Named by class, so a later picture of the same screen overwrites the earlier one.
        File file = new File(dir, activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + file.getPath());
    }
}
