/*
 * Pairs an image file with a ready thumbnail; only the thumbnail is handed to WallpaperItem.
 */
package model;

import android.graphics.drawable.Drawable;

import java.io.File;

/**
 * A wallpaper backed by an image file.
 */
public class WallpaperEntry extends WallpaperItem {
    private final File file;

    public WallpaperEntry(File file, Drawable thumbnail) {
        super(thumbnail);
        this.file = file;
    }
}
