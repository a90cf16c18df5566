/*
 * Background task that installs a bundled default image as wallpaper, but only for the targets
 * (home, lock) that currently have none. It picks a region-customized file first, then a
 * product-specific file, then a generic file under the system media folder. It opens the image
 * through ImageSource, passes the stream to WallpaperSetter with a target mask, and then notifies
 * WallpaperApplier. It returns true only when all of these steps finish without an exception.
 */
package wallpaper;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.miui.theme.lite.ThemeApplication;

import java.io.File;
import java.io.InputStream;

import app.ThemeContext;
import app.WallpaperApplier;

import util.ImageSource;
import util.DeviceState;
import util.WallpaperUtils;
import util.WallpaperSetter;

import stream.StreamUtils;

public class SetSystemWallpaperTask extends AsyncTask<Void, Void, Boolean> {

    private File getWallpaperFile() {
        File file = getCustomDefaultFile();
        if (file == null || !file.exists() || file.length() < 0L) {
            file = getSystemDefaultFile();
        }
        return file;
    }

    /**
     * Returns null when the region property is empty, or when that region's file is missing or
     * empty. For region "xx" the file checked is /product/cust/xx/wallpaper/default_wallpaper.jpg.
     */
    private File getCustomDefaultFile() {
        String region = WallpaperUtils.getSystemProperty("ro.miui.customized.region", "");
        if (TextUtils.isEmpty(region)) {
            return null;
        }
        String dirPath = String.format("/product/cust/%1$s/wallpaper", region);
        File file = new File(dirPath, "default_wallpaper.jpg");
        if (file.exists() && file.length() > 0L) {
            return file;
        }
        return null;
    }

    /**
     * The generic file is returned without any existence check, so doInBackground re-checks
     * existence and size before using it.
     */
    private File getSystemDefaultFile() {
        File file = new File("/system/media/wallpaper", Build.PRODUCT + "_wallpaper.jpg");
        if (file.exists() && file.length() > 0L) {
            return file;
        }
        return new File("/system/media/wallpaper", "default_wallpaper.jpg");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        InputStream is = null;
        ImageSource source;
        try {
            ThemeApplication context = ThemeContext.getApplication();
            boolean hasHome = DeviceState.hasHomeWallpaper();
            boolean hasLock = DeviceState.hasLockWallpaper();
            // Bit 1 marks a missing home wallpaper and bit 2 a missing lock wallpaper. With home
            // set and lock missing the mask is 2; with both set it is 0, and the task stops
            // without writing anything.
            int flags = hasHome ? 0 : 1;
            if (!hasLock) {
                flags |= 2;
            }
            if (flags == 0) {
                return false;
            }
            File file = getWallpaperFile();
            if (!file.exists() || file.length() <= 0L) {
                return false;
            }
            Uri uri = Uri.fromFile(file);
            source = ImageSource.fromUri(context, uri);
            // An image whose bounds cannot be read is rejected here, before any stream is opened.
            if (source.getBounds() == null) {
                return false;
            }
            is = source.openStream();
            WallpaperSetter.getInstance(context).setStream(is, null, true, flags);
            WallpaperApplier.onWallpaperSet(flags);
            return true;
        } catch (Exception e) {
            Log.w("SetSystemWallpaperTask", "cannot write stream to wallpaper", e);
            return false;
        } finally {
            // Runs on every exit path, including the early returns where no stream was opened.
            StreamUtils.closeQuietly(is);
        }
    }
}
