// Stand-in for the API 36 class that Robolectric 4.18.1's ShadowWallpaperManager names; android-all 35 lacks it.
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public final class WallpaperDescription {

    /**
     * Always empty, unlike the platform class, which returns the crop hints it was built with.
     */
    public SparseArray<Rect> getCropHints() {
        return new SparseArray<>();
    }
}
