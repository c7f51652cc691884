/*
 * Runs the app's start-up chain under Robolectric with native graphics, so that the last screen
 * really draws into a bitmap.
 */
package com.belvinor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as the launcher does: the Application first, then the manifest's launcher
 * activity, following each screen that an activity hands on to, and saves what shows last as
 * target/screenshot.png. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity activity = null;
        while (intent != null) {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // For an activity-alias, targetActivity names the real class; the alias name itself is
            // not a class that Class.forName can load.
            String name = info.targetActivity != null ? info.targetActivity : info.name;
            activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent)
                    .setup().get();
            // An activity that finished during setup has handed on, so the loop follows the intent
            // it started. If it started nothing, or did not finish, the loop stops and that
            // activity is the one shown.
            intent = activity.isFinishing() ? shadowOf(app).getNextStartedActivity() : null;
        }
        // Runs posted work such as layout, so the decor view has its size before it is drawn.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the width or height is zero, so the view must have been laid
        // out by now.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Resolved against the working directory; FileOutputStream does not create folders, so
        // target must already exist.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " shown; screenshot: " + file.getAbsolutePath());
    }
}
