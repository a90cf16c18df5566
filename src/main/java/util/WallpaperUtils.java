/*
 * Small static helpers: read a hidden system property by reflection, recognise image file names by
 * their extension, and test whether an activity can still take UI updates.
 */
package util;

import android.app.Activity;

public final class WallpaperUtils {

    /**
     * Reads android.os.SystemProperties through reflection; def when the property cannot be read.
     */
    public static String getSystemProperty(String key, String def) {
        try {
            // Reflection is used because SystemProperties is not in the public SDK. Any failure,
            // including a missing class or a non-String result, yields def.
            return (String) Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * True for .jpg, .jpeg, .png and .webp names, in any case.
     */
    public static boolean isImageFile(String name) {
        // matches must fit the whole name, so the extension has to end it: "a.jpg" passes, while
        // "a.jpg.bak" and a bare "jpg" fail. A null name throws.
        return name.toLowerCase().matches(".*\\.(jpe?g|png|webp)");
    }

    public static boolean isActivityAlive(Activity activity) {
        // A null activity counts as not alive; isDestroyed needs API 17 or later.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
