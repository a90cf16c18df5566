/*
 * Describes an image by file path or by content Uri and reopens it for every read, so bounds, EXIF
 * rotation and the full decode each get a fresh stream. Each factory sets exactly one of path and
 * uri; a Uri source also carries the Context whose ContentResolver opens it. Every reader here
 * closes its own stream and turns an IOException into a neutral result, null or 0.
 */
package util;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import stream.StreamUtils;

/**
 * An image that can be opened again and again: a file path, or a Uri read through a Context's
 * ContentResolver.
 */
public final class ImageSource {
    private final String path;
    private final Context context;
    private final Uri uri;

    /**
     * Private, so that only the two factories build instances, each setting one kind of source.
     */
    private ImageSource(String path, Context context, Uri uri) {
        this.path = path;
        this.context = context;
        this.uri = uri;
    }

    public static ImageSource fromPath(String path) {
        return new ImageSource(path, null, null);
    }

    public static ImageSource fromUri(Context context, Uri uri) {
        return new ImageSource(null, context, uri);
    }

    public InputStream openStream() throws IOException {
        // The uri field decides the kind of source. The caller owns the returned stream and must
        // close it.
        return uri != null ? context.getContentResolver().openInputStream(uri) : new FileInputStream(path);
    }

    /**
     * The image's width and height from a bounds-only decode; null when it cannot be read as an
     * image.
     */
    public Point getBounds() {
        InputStream is = null;
        try {
            is = openStream();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds the decoder fills only outWidth and outHeight and returns no
            // bitmap, so large images are measured without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, options);
            // Bytes that are no image leave the out sizes at -1, hence the test for values above
            // zero.
            return options.outWidth > 0 && options.outHeight > 0 ? new Point(options.outWidth, options.outHeight) : null;
        } catch (IOException e) {
            return null;
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }

    /**
     * The EXIF orientation in degrees, 0 when the image has none.
     */
    public int getRotation(Context context) {
        InputStream is = null;
        try {
            is = openStream();
            // A missing tag reads as ORIENTATION_NORMAL. Flipped and transposed orientations fall
            // to default and give 0, so mirroring is never undone here.
            switch (new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            // An IOException, including one from the ExifInterface constructor, gives 0, so
            // callers show the image unturned.
            return 0;
        } finally {
            StreamUtils.closeQuietly(is);
        }
    }
}
