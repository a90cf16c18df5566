/*
 * Builds, off the main thread, the list of wallpapers shown in the picker and hands it to the
 * activity. The default wallpaper comes first, taken from the region's customization folder or
 * else from system media. It is followed by the other images in the region folder, or in the
 * system wallpaper group when the region yields none. Every image passes through loadBitmap, which
 * reuses a thumbnail cached in app storage or creates and saves a new one. The activity and
 * container are held weakly and are touched only in onPostExecute on the main thread.
 */
package wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.miui.theme.lite.ThemeApplication;
import com.miui.theme.lite.WallpaperPickerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import util.ImageSource;
import util.WallpaperUtils;

import model.WallpaperEntry;
import model.WallpaperItem;
import model.WallpaperDefaults;
import app.ThemeContext;

public class WallpaperListLoader extends AsyncTask<Void, Void, List<WallpaperItem>> {
    /**
     * Weak references let the activity and its container be collected if the screen goes away
     * while loading is still running.
     */
    private final WeakReference<WallpaperPickerActivity> activityRef;
    private final WeakReference<ViewGroup> groupRef;
    /**
     * Caches the region property; getCustomDir reads the property again only while this is still
     * empty.
     */
    private String region = "";

    public WallpaperListLoader(WallpaperPickerActivity wallpaperPickerActivity, ViewGroup viewGroup) {
        this.activityRef = new WeakReference<>(wallpaperPickerActivity);
        this.groupRef = new WeakReference<>(viewGroup);
    }

    /**
     * Returns null when no thumbnail can be produced, and callers then skip that file. On a cache
     * hit the stored thumbnail is decoded. On a miss a thumbnail is built from the image using its
     * rotation and written back, and a failed save is ignored. The returned entry is added to
     * WallpaperItem lists.
     */
    private WallpaperEntry loadBitmap(Context context, File file){
        Bitmap bitmap = null;
        ImageSource source = ImageSource.fromPath(file.getAbsolutePath());
        File thumbFile = this.getThumbFile(context,file);
        if (thumbFile.exists()) {
            bitmap = BitmapFactory.decodeFile(thumbFile.getAbsolutePath());
        } else {
            bitmap = WallpaperItem.createThumbnail(source, context, source.getRotation(context), false);
            if (bitmap != null) {
                saveThumb(context,file,bitmap);
            }
        }
        if (bitmap != null) {
            return new WallpaperEntry(file, new BitmapDrawable(context.getResources(), bitmap));
        }
        return null;
    }

    private WallpaperItem getDefaultWallpaper(Context context) {
        WallpaperItem item = this.getCustomWallpaper(context);
        if (item == null) {
            item = this.getSystemWallpaper(context);
        }
        return item;
    }

    /**
     * The system group is used only when the custom folder is absent, cannot be listed, or gives
     * no loadable image.
     */
    private List<WallpaperItem> loadWallpapers(Context context) {
        List<WallpaperItem> wallpapers = this.getCustomWallpapers(context);
        if (wallpapers == null || wallpapers.isEmpty()) {
            wallpapers = this.getSystemWallpapers(context);
        }
        return wallpapers;
    }

    private String getRegion() {
        return WallpaperUtils.getSystemProperty("ro.miui.customized.region", "");
    }

    private WallpaperItem getCustomWallpaper(Context context) {
        String customDir = this.getCustomDir();
        if (TextUtils.isEmpty(customDir)) {
            return null;
        }
        File file = new File(customDir, "default_wallpaper.jpg");
        if (file.exists()) {
            return loadBitmap(context, file);
        }
        return null;
    }

    /**
     * Returns null when the folder is missing or has no entries. Otherwise it returns a list,
     * which may be empty if every file is skipped or fails to load.
     */
    private List<WallpaperItem> getCustomWallpapers(Context context) {
        String customDir = this.getCustomDir();
        if (TextUtils.isEmpty(customDir)) {
            return null;
        }
        File file = new File(customDir);
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                List<WallpaperItem> list = new ArrayList<>();
                for (int i = 0; i < files.length; ++i) {
                    file = files[i];
                    String name = file.getName();
                    if (!file.isDirectory() && !name.isEmpty() && file.length() > 0L) {
                        String lowerCase = name.toLowerCase();
                        // default_wallpaper.jpg is matched case-insensitively and left out because
                        // getDefaultWallpaper already places it first.
                        if (!lowerCase.equals("default_wallpaper.jpg") && WallpaperUtils.isImageFile(lowerCase)) {
                            WallpaperEntry entry = loadBitmap(context, file);
                            if ( entry != null) {
                                list.add(entry);
                            }
                        }

                    }
                }
                return list;
            }
        }
        return null;
    }

    /**
     * Returns the absolute folder path only if the folder exists, otherwise null, which sends both
     * custom lookups to system media.
     */
    private String getCustomDir() {
        if (TextUtils.isEmpty(region)) {
            region = getRegion();
        }
        if (TextUtils.isEmpty(region)) {
            return null;
        }
        String dirPath = String.format("/product/cust/%1$s/wallpaper", region);
        File file = new File(dirPath);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return null;
    }

    /**
     * Tries the product-specific file, then the generic one, and finally WallpaperDefaults, which
     * serves as the last source for the first item.
     */
    private WallpaperItem getSystemWallpaper(Context context) {
        File file = new File("/system/media/wallpaper", Build.PRODUCT + "_wallpaper.jpg");
        if (file.exists()) {
            return loadBitmap(context, file);
        }
        file = new File("/system/media/wallpaper", "default_wallpaper.jpg");
        if (file.exists()) {
            return loadBitmap(context, file);
        }
        return WallpaperDefaults.getDefaultWallpaper(context);
    }

    /**
     * Unlike the custom folder, this folder excludes no file by name.
     */
    private List<WallpaperItem> getSystemWallpapers(Context context) {
        File file = new File("/system/media/wallpaper/wallpaper_group/00");
        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                List<WallpaperItem> list = new ArrayList<>();
                for (int i = 0; i < files.length; ++i) {
                    file = files[i];
                    String fileName = file.getName();
                    if (!file.isDirectory() && !fileName.isEmpty() && file.length() > 0L && WallpaperUtils.isImageFile(fileName)) {
                       WallpaperEntry entry = loadBitmap(context,file);

                        if (entry != null) {
                            list.add(entry);
                        }
                    }
                }
                return list;
            }
        }
        return null;
    }

    private File getThumbDir(Context context) {
        return new File(context.getFilesDir(), "thumb_image");
    }

    /**
     * The thumbnail name is the image's absolute path with separators removed. For example,
     * /system/media/wallpaper/a.jpg becomes systemmediawallpapera.jpg inside thumb_image under the
     * app's files directory. The folder is created here, so saveThumb can write into it without
     * further checks.
     */
    private File getThumbFile(Context context, File imageFile) {
        String path = imageFile.getAbsolutePath();
        if (!TextUtils.isEmpty(path)) {
            path = path.replaceAll(File.separator, "");
        }
        File thumbDir = getThumbDir(context);
        if (!thumbDir.exists()) {
            try {
                thumbDir.mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        File thumbFile = new File(thumbDir, path);
        try {
            // Cached thumbnails older than five minutes (or dated in the future) are discarded.
            if (thumbFile.exists()) {
                long age = System.currentTimeMillis() - thumbFile.lastModified();
                // A thumbnail deleted here no longer exists when loadBitmap checks it, so a fresh
                // one is built and saved during the same pass.
                if (age < 0 || age > 1000 * 60 * 5) {
                    thumbFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return thumbFile;
    }

    /**
     * Writes the thumbnail as a JPEG at quality 95, replacing any existing file. Returns true once
     * compression runs without throwing; any failure is printed and reported as false. The stream
     * is closed in finally on every path.
     */
    private boolean saveThumb(Context context, File imageFile, Bitmap thumbBitmap) {
        boolean success = false;
        FileOutputStream fileOutputStream = null;
        try {
            File file = getThumbFile(context, imageFile);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            fileOutputStream = new FileOutputStream(file.getPath());
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 95, fileOutputStream);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        return success;
    }

    @Override
    protected List<WallpaperItem> doInBackground(Void... voids) {
        // The result is never null: the default item comes first, then the loaded list, and it
        // stays empty when nothing is found.
        List<WallpaperItem> result = new ArrayList<>();
        ThemeApplication app = ThemeContext.getApplication();
        WallpaperItem item = getDefaultWallpaper(app);
        if (item != null) {
            result.add(item);
        }
        List<WallpaperItem> list = loadWallpapers(app);
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<WallpaperItem> items) {
        WallpaperPickerActivity activity = activityRef.get();
        ViewGroup view = groupRef.get();
        // The UI is updated only while the activity is alive, the container is still referenced,
        // and at least one item exists. Otherwise onWallpapersLoaded is not called either.
        if (WallpaperUtils.isActivityAlive(activity) && view != null && items != null && !items.isEmpty()) {
            activity.addWallpapers(view,items, false);
            activity.onWallpapersLoaded();
        }

    }
}
