/*
 * Holds a wallpaper's thumbnail drawable and builds thumbnail bitmaps from an ImageSource.
 * createThumbnail measures the source, decodes it with a sample size, rotates it, crops it to the
 * thumbnail's aspect and scales it to the exact thumbnail size. Any failure along the way yields
 * null instead of an exception.
 */
package model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

import com.miui.theme.lite.R;

import java.io.IOException;
import java.io.InputStream;

import stream.StreamUtils;
import util.ImageSource;

/**
 * A wallpaper as the picker shows it: its thumbnail.
 */
public class WallpaperItem {
    private final Drawable thumbnail;

    public WallpaperItem(Drawable thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Drawable getThumbnail() {
        return thumbnail;
    }

    /**
     * Decodes the source sampled down, turns it by rotation degrees and crops it to the thumbnail's
     * aspect, centred or from the left edge, at the thumbnail size. Null when the source does not
     * decode.
     */
    public static Bitmap createThumbnail(ImageSource source, Context context, int rotation, boolean leftAligned) {
        int width = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_width);
        int height = context.getResources().getDimensionPixelSize(R.dimen.thumbnail_height);
        Point bounds = source.getBounds();
        if (bounds == null) {
            return null;
        }
        // Only quarter turns are expected. At 90 or 270 degrees the decoded width becomes the
        // shown height, so the sample size compares the swapped bounds.
        boolean sideways = rotation % 180 != 0;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Dividing by the smaller of the two integer ratios keeps the decode at least thumbnail
        // size on both sides, and BitmapFactory rounds the value down to a power of two. Example:
        // a 4000x3000 source at 90 degrees with a 200x300 thumbnail gives min(3000/200, 4000/300)
        // = min(15, 13) = 13, which decodes at 8 to 500x375 (375x500 after turning).
        options.inSampleSize = Math.max(1, Math.min((sideways ? bounds.y : bounds.x) / width,
                (sideways ? bounds.x : bounds.y) / height));
        Bitmap bitmap;
        InputStream is = null;
        try {
            is = source.openStream();
            bitmap = BitmapFactory.decodeStream(is, null, options);
        } catch (IOException e) {
            // Both an open failure and a null decode, meaning the bytes are no image, end in null.
            return null;
        } finally {
            // Closing in finally also covers a decode that fails part way; when openStream threw,
            // the stream is null and closeQuietly skips it.
            StreamUtils.closeQuietly(is);
        }
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.setRotate(rotation);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // The larger scale makes the thumbnail cover the bitmap, so the crop box (thumbnail size
        // divided by scale) spans the bitmap on one axis and fits inside it on the other. Example:
        // for a 375x500 bitmap and a 200x300 thumbnail, scale = max(0.533, 0.6) = 0.6, the crop is
        // 333x500 and left = (375 - 333) / 2 = 21.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // When one thumbnail side is tiny next to the other, rounding can give 0; the floor of 1
        // keeps createBitmap's size valid.
        int cropWidth = Math.max(1, Math.round(width / scale));
        int cropHeight = Math.max(1, Math.round(height / scale));
        // leftAligned keeps the left edge instead of centring horizontally; vertically the crop is
        // always centred.
        int left = leftAligned ? 0 : (bitmap.getWidth() - cropWidth) / 2;
        bitmap = Bitmap.createBitmap(bitmap, left, (bitmap.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        // The crop already has the thumbnail's aspect, so this final scale distorts by at most a
        // rounding pixel.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}
