/*
 * Manual run of the picker under Robolectric rather than an assertion test. It optionally sets the
 * region property from a JVM property, runs async tasks inline, creates the activity and drains
 * the main looper. It then renders the decor view to a PNG and prints the thumbnail count and
 * whether each screen now has a wallpaper.
 */
package com.miui.theme.lite;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.FileOutputStream;
import java.io.IOException;

import util.DeviceState;

/**
 * Starts the app under Robolectric: mvn -q test -Dtest=StartApp [-Dregion=xx]. Draws the window to
 * target/screen.png and prints what the picker shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws IOException {
        String region = System.getProperty("region");
        if (region != null) {
            // Set before the activity is built, so reads made during its onCreate already see the
            // override.
            ShadowSystemProperties.override("ro.miui.customized.region", region);
        }
        // Runnable::run makes AsyncTask background work run on the calling thread, so the results
        // are waiting once the looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WallpaperPickerActivity activity = Robolectric.buildActivity(WallpaperPickerActivity.class).setup().get();
        // Idling delivers the results that the tasks posted to the main looper before anything is
        // read.
        shadowOf(getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        // Needs a laid-out window, because a zero width or height makes createBitmap throw.
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        // The relative path resolves against the working directory, which is the module root under
        // Maven, so target must already exist.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("thumbnails: " + ((ViewGroup) activity.findViewById(R.id.thumbnails)).getChildCount());
        System.out.println("home screen wallpaper: " + DeviceState.hasHomeWallpaper());
        System.out.println("lock screen wallpaper: " + DeviceState.hasLockWallpaper());
    }
}
