/*
 * Boots whichever activity the manifest marks as launcher, found through the package manager
 * instead of a named class. It lays the window out at a fixed 1080x1920, renders it in native
 * graphics mode into a PNG, and then prints the activity name, the backend in use and every
 * visible text via AppTestCase.texts. Its one assertion is that a launch intent exists; the rest
 * is output to read.
 */
package com.lorlenor;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertNotNull;

/**
 * Starts the app as the launcher does, in Robolectric, with the backend that -Dkipit.backend names:
 * the manifest's MAIN/LAUNCHER activity is opened, its screen is written to
 * target/screens/launcher.png and its texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.lorlenor");
        assertNotNull("the manifest names a launcher activity", launch);
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, and visible attaches the window so its decor view
        // can be drawn.
        Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
        View root = activity.getWindow().getDecorView();
        // An exact size gives the drawing a known frame, independent of the emulated display.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screens/launcher.png");
        // Creates target/screens when missing, since FileOutputStream cannot create directories.
        png.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The empty default lets the message name the case where no backend property is set.
        String backend = System.getProperty("kipit.backend", "");
        System.out.println("Started " + type.getName() + " against " + (backend.length() > 0 ? backend : "the URLs as written"));
        System.out.println("Screen: " + png.getAbsolutePath());
        for (String text : AppTestCase.texts(root)) {
            System.out.println("  " + text);
        }
    }
}
