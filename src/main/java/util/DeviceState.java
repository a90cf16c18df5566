/*
 * Asks WallpaperManager, through the ThemeContext application, for each screen's stored wallpaper
 * file. A screen counts as having a wallpaper when a file descriptor comes back.
 */
package util;

import android.app.WallpaperManager;
import android.os.ParcelFileDescriptor;

import app.ThemeContext;
import stream.StreamUtils;

/**
 * Whether the home and lock screens have a wallpaper of their own.
 */
public final class DeviceState {

    public static boolean hasHomeWallpaper() {
        return hasWallpaper(WallpaperManager.FLAG_SYSTEM);
    }

    public static boolean hasLockWallpaper() {
        return hasWallpaper(WallpaperManager.FLAG_LOCK);
    }

    private static boolean hasWallpaper(int which) {
        ParcelFileDescriptor file = WallpaperManager.getInstance(ThemeContext.getApplication()).getWallpaperFile(which);
        // The descriptor is only probed, so it is closed at once. closeQuietly accepts null, and
        // the null test after closing still shows whether a file existed.
        StreamUtils.closeQuietly(file);
        return file != null;
    }
}
