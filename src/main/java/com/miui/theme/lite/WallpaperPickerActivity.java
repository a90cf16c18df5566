/*
 * Launcher screen. On create it starts one task that applies the default wallpaper and another
 * that loads the wallpaper list into the thumbnails container while a progress view shows. The
 * loader is handed this activity and the container. addWallpapers and onWallpapersLoaded are
 * public: when called, they fill the strip and hide the progress view.
 */
package com.miui.theme.lite;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import model.WallpaperItem;
import wallpaper.SetSystemWallpaperTask;
import wallpaper.WallpaperListLoader;

/**
 * Launcher activity: applies the default wallpaper where none is set, then lists the wallpapers as
 * thumbnails in a horizontal strip.
 */
public class WallpaperPickerActivity extends Activity {
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wallpaper_picker);
        progress = findViewById(R.id.progress);
        // Both tasks are started on every create, including a re-create after a configuration
        // change, in this order: the wallpaper task first, then the list loader.
        new SetSystemWallpaperTask().execute();
        new WallpaperListLoader(this, findViewById(R.id.thumbnails)).execute();
    }

    /**
     * Adds one thumbnail-sized view per item, after emptying the container when replace is set.
     */
    public void addWallpapers(ViewGroup group, List<WallpaperItem> items, boolean replace) {
        // With replace false, new views are appended after the existing ones, so repeated calls
        // build the strip in batches. Replace with an empty list leaves the strip empty.
        if (replace) {
            group.removeAllViews();
        }
        // Sizes are read in pixels once per call, so every view gets the same fixed box whatever
        // its drawable's size; CENTER_CROP fills that box and trims the overflow.
        int width = getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        int height = getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        for (WallpaperItem item : items) {
            ImageView view = new ImageView(this);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageDrawable(item.getThumbnail());
            group.addView(view, width, height);
        }
    }

    public void onWallpapersLoaded() {
        progress.setVisibility(View.GONE);
    }
}
