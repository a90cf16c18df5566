/*
 * Lets a drawable expose the one it wraps, so unwrapping can reach the inner drawable one level
 * down.
 */
package compat;

import android.graphics.drawable.Drawable;

/**
 * A drawable that wraps another one, which DrawableCompat.unwrap hands back.
 */
public interface WrappedDrawable {
    Drawable getWrappedDrawable();
}
