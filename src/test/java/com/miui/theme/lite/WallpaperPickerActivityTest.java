/*
 * Robolectric tests of the picker's startup. They write real images into the system and region
 * wallpaper folders, build the activity with async tasks run inline, and check the thumbnail
 * strip, the thumbnail cache and which screens got the default wallpaper. put records each top
 * folder it creates so the @After hook can delete it. start rebuilds the activity on every call,
 * and prefs reads the flags that WallpaperApplier stores.
 */
package com.miui.theme.lite;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import app.ThemeContext;
import app.WallpaperApplier;
import util.DeviceState;

@RunWith(RobolectricTestRunner.class)
public class WallpaperPickerActivityTest {
    /**
     * Absolute paths on the host file system; put creates any missing folders and records them for
     * removal.
     */
    private static final String SYSTEM_DIR = "/system/media/wallpaper/";
    /**
     * The highest folders or files that put created, deleted after each test so no test sees
     * another's files.
     */
    private final List<File> made = new ArrayList<>();
    private WallpaperPickerActivity activity;

    @Before
    public void runTasksAtOnce() {
        // Runs AsyncTask work inline on the calling thread before each test, so idling the main
        // looper completes the loads.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void removeMadeFolders() {
        for (File file : made) {
            deleteTree(file);
        }
    }

    /**
     * Expects the default file first, then images from wallpaper_group/00 chosen by extension in
     * any case. c.jpg holds no image and d.txt has no image extension, so only three of the five
     * files show.
     */
    @Test
    public void listsDefaultThenGalleryImages() throws IOException {
        put(SYSTEM_DIR + "default_wallpaper.jpg", Color.RED);
        put(SYSTEM_DIR + "wallpaper_group/00/a.jpg", Color.BLUE);
        put(SYSTEM_DIR + "wallpaper_group/00/b.PNG", Color.BLUE);
        put(SYSTEM_DIR + "wallpaper_group/00/c.jpg", null);
        put(SYSTEM_DIR + "wallpaper_group/00/d.txt", Color.BLUE);

        ViewGroup thumbnails = start();

        assertEquals(3, thumbnails.getChildCount());
        assertColor(Color.RED, thumbnails, 0);
        assertColor(Color.BLUE, thumbnails, 1);
        assertColor(Color.BLUE, thumbnails, 2);
        // The hidden progress view shows that loading finished.
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
    }

    /**
     * With the region property set, the region folder replaces the system folder entirely: its
     * default and its webp image are listed, and the system files are not.
     */
    @Test
    public void regionFolderWinsOverSystemFolder() throws IOException {
        ShadowSystemProperties.override("ro.miui.customized.region", "xx");
        put("/product/cust/xx/wallpaper/default_wallpaper.jpg", Color.GREEN);
        put("/product/cust/xx/wallpaper/r.webp", Color.YELLOW);
        put(SYSTEM_DIR + "default_wallpaper.jpg", Color.RED);
        put(SYSTEM_DIR + "wallpaper_group/00/a.jpg", Color.BLUE);

        ViewGroup thumbnails = start();

        assertEquals(2, thumbnails.getChildCount());
        assertColor(Color.GREEN, thumbnails, 0);
        assertColor(Color.YELLOW, thumbnails, 1);
    }

    /**
     * Even with no wallpaper files, the strip must still hold one thumbnail that has a drawable.
     */
    @Test
    public void showsBuiltInWallpaperWhenNoFileExists() {
        ViewGroup thumbnails = start();

        assertEquals(1, thumbnails.getChildCount());
        assertNotNull(((ImageView) thumbnails.getChildAt(0)).getDrawable());
    }

    @Test
    public void keepsFreshThumbnailAndRebuildsStaleOne() throws IOException {
        File image = put(SYSTEM_DIR + "default_wallpaper.jpg", Color.RED);
        start();
        // Overwrites the same file in blue. The next start still shows red because the cached
        // thumbnail was just written.
        put(image.getPath(), Color.BLUE);

        assertColor(Color.RED, start(), 0);

        // The cache name is the source path with its slashes removed, under filesDir/thumb_image.
        File thumb = new File(activity.getFilesDir(), "thumb_image/systemmediawallpaperdefault_wallpaper.jpg");
        // setLastModified returns false when it fails, so the assert makes sure the backdating
        // took effect. A cache file six minutes old is expected to be rebuilt from the blue
        // source.
        assertTrue(thumb.setLastModified(System.currentTimeMillis() - 6 * 60 * 1000));
        assertColor(Color.BLUE, start(), 0);
    }

    /**
     * Neither screen starts with a wallpaper, so both get the default and the stored flags are 1 |
     * 2 = 3.
     */
    @Test
    public void setsDefaultOnBothScreensWithoutWallpaper() throws IOException {
        put(SYSTEM_DIR + "default_wallpaper.jpg", Color.RED);

        start();

        assertTrue(DeviceState.hasHomeWallpaper());
        assertTrue(DeviceState.hasLockWallpaper());
        assertEquals(3, prefs().getInt(WallpaperApplier.KEY_SET_FLAGS, 0));
    }

    @Test
    public void setsOnlyLockScreenWhenHomeHasWallpaper() throws IOException {
        put(SYSTEM_DIR + "default_wallpaper.jpg", Color.RED);
        // The home screen is seeded first, so only the lock screen gets the default and the flags
        // are 2.
        setWallpaper(WallpaperManager.FLAG_SYSTEM);

        start();

        assertTrue(DeviceState.hasLockWallpaper());
        assertEquals(2, prefs().getInt(WallpaperApplier.KEY_SET_FLAGS, 0));
    }

    /**
     * Both screens are set beforehand, so no flags key is written at all.
     */
    @Test
    public void setsNothingWhenBothScreensHaveWallpaper() throws IOException {
        put(SYSTEM_DIR + "default_wallpaper.jpg", Color.RED);
        setWallpaper(WallpaperManager.FLAG_SYSTEM | WallpaperManager.FLAG_LOCK);

        start();

        assertFalse(prefs().contains(WallpaperApplier.KEY_SET_FLAGS));
    }

    /**
     * A default file that does not decode leaves both screens bare and writes no flags.
     */
    @Test
    public void setsNothingWhenDefaultIsNoImage() throws IOException {
        put(SYSTEM_DIR + "default_wallpaper.jpg", null);

        start();

        assertFalse(DeviceState.hasHomeWallpaper());
        assertFalse(DeviceState.hasLockWallpaper());
        assertFalse(prefs().contains(WallpaperApplier.KEY_SET_FLAGS));
    }

    /**
     * A new activity on each call: setup runs create through resume, and idling then delivers the
     * task results posted to the main looper.
     */
    private ViewGroup start() {
        activity = Robolectric.buildActivity(WallpaperPickerActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        return activity.findViewById(R.id.thumbnails);
    }

    private static SharedPreferences prefs() {
        return ThemeContext.getApplication().getSharedPreferences(WallpaperApplier.PREFS, Context.MODE_PRIVATE);
    }

    private static void setWallpaper(int which) throws IOException {
        // A small 8x8 bitmap is enough to give the chosen screens a stored wallpaper file, which
        // DeviceState then detects.
        WallpaperManager.getInstance(ThemeContext.getApplication())
                .setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), null, true, which);
    }

    /** Writes a solid JPEG of the colour, or bytes that are no image when colour is null. */
    private File put(String path, Integer color) throws IOException {
        File file = new File(path);
        // Climbs to the highest ancestor that does not yet exist, so a single deleteTree later
        // removes every folder this call made. If the parent already exists, top stays the file
        // itself and is recorded only when the file is new.
        File top = file;
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        if (!top.exists()) {
            made.add(top);
        }
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (color == null) {
                out.write("no image".getBytes());
            } else {
                // The bytes are always JPEG whatever the extension, so b.PNG and r.webp rely on
                // the decoder reading the content, not the name.
                Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            }
        }
        return file;
    }

    private static void assertColor(int expected, ViewGroup thumbnails, int index) {
        // The drawable must be a BitmapDrawable, or the cast throws. The centre pixel is sampled,
        // away from any crop edge.
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) thumbnails.getChildAt(index)).getDrawable()).getBitmap();
        // JPEG shifts the colour slightly: compare the top two bits of each channel.
        assertEquals(expected & 0xFFC0C0C0, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFC0C0C0);
    }

    private static void deleteTree(File file) {
        // listFiles gives null for a plain file, which ends the recursion there; a failed delete
        // is ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
