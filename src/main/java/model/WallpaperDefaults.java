/*
 * Turns the platform's built-in wallpaper into a WallpaperItem whose thumbnail is the whole,
 * unscaled drawable.
 */
package model;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.drawable.Drawable;

public final class WallpaperDefaults {

    /**
     * The system's built-in wallpaper, or null when the system has none.
     */
    public static WallpaperItem getDefaultWallpaper(Context context) {
        Drawable drawable = WallpaperManager.getInstance(context).getBuiltInDrawable();
        // Callers must handle null, which comes back when the platform offers no built-in
        // drawable.
        return drawable != null ? new WallpaperItem(drawable) : null;
    }
}
