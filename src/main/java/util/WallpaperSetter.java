/*
 * Thin wrapper around a Context's WallpaperManager that forwards stream-based wallpaper sets.
 */
package util;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Rect;

import java.io.IOException;
import java.io.InputStream;

/**
 * Sets wallpapers through the system WallpaperManager.
 */
public final class WallpaperSetter {
    private final WallpaperManager manager;

    private WallpaperSetter(Context context) {
        this.manager = WallpaperManager.getInstance(context);
    }

    /**
     * Builds a new wrapper on every call; nothing is cached here.
     */
    public static WallpaperSetter getInstance(Context context) {
        return new WallpaperSetter(context);
    }

    /**
     * which: WallpaperManager.FLAG_SYSTEM (1), FLAG_LOCK (2) or both.
     */
    public int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
        // A null crop hint uses the whole image. An IOException from the platform propagates, and
        // the stream is not closed here, so the caller keeps ownership of it.
        return manager.setStream(stream, visibleCropHint, allowBackup, which);
    }
}
