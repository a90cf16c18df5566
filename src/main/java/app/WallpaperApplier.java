/*
 * Persists the screen flags of the latest wallpaper set in private preferences, so later runs and
 * tests can see which screens were covered.
 */
package app;

import android.content.Context;

/**
 * Records which screens received a wallpaper: bit 1 the home screen, bit 2 the lock screen.
 */
public final class WallpaperApplier {
    public static final String PREFS = "wallpaper";
    public static final String KEY_SET_FLAGS = "set_flags";

    public static void onWallpaperSet(int flags) {
        // Needs ThemeApplication.onCreate to have run first, because getApplication is null before
        // it. Each call overwrites the previous flags, and apply writes them asynchronously.
        ThemeContext.getApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .edit().putInt(KEY_SET_FLAGS, flags).apply();
    }
}
