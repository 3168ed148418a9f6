/*
 * Runs through JUnit as a tool rather than a test: it starts an activity on the host and prints
 * its visible view tree. The activity is the one named by the activity system property, or
 * GameActivity if none is given. It then follows each activity that a screen started, up to four
 * screens, printing each one. Under NATIVE graphics it also writes a PNG of each screen.
 */
package com.galvivo.katesh;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts an activity the way a phone starts it, on the host (Robolectric), and prints what its
 * screen shows: GameActivity, or the one named by -Dactivity=. When it opens another screen, that
 * one is started and printed too. With native graphics it also saves a screenshot.
 */
@RunWith(HostRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the host's media info, so that the app's sounds can be created
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        // Names containing "Sign" or "Multiplayer" are looked up in the multiplayer package; all
        // others are looked up in the main package.
        String name = System.getProperty("activity", "GameActivity");
        Intent intent = new Intent().setClassName("com.galvivo.katesh",
                (name.contains("Sign") || name.contains("Multiplayer") ? "com.galvivo.katesh.multiplayer." : "com.galvivo.katesh.") + name);
        // Stops when a screen started nothing more, or after four screens, so a chain of screens
        // cannot run on forever.
        for (int screens = 0; intent != null && screens < 4; screens++) {
            // Class.forName throws if the class is missing, and asSubclass throws if it is not an
            // Activity.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // Two seconds of main-looper time let delayed work reach the screen before printing.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            System.out.println("=== " + cls.getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "");
            if ("NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) screenshot(activity, cls.getSimpleName());
            // null when the screen started nothing, which ends the loop.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void print(View view, String indent) {
        // A hidden or fully transparent view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0) return;
        // Only a view with a positive id gets an entry name.
        String id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A view with neither an id nor text is not printed, but its children still are, indented
        // two more spaces per level.
        if (!id.isEmpty() || !text.isEmpty())
            System.out.println(indent + view.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + (text.isEmpty() ? "" : " \"" + text + "\""));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // Sized to the decor view; createBitmap throws if the width or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the parent folder is created if
        // missing.
        File file = new File("target/screenshots/" + name + ".png").getAbsoluteFile();
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
