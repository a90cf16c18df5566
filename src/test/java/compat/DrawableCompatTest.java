/*
 * Tests DrawableCompat's unwrap and its pass-through setters on real platform drawables under
 * Robolectric. Each call is judged by its visible effect: drawn pixels, layout direction,
 * auto-mirroring and ripple hotspot bounds.
 */
package compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DrawableCompatTest {

    /**
     * A ColorDrawable that also reports an inner drawable, the least needed to implement
     * WrappedDrawable.
     */
    private static class Wrapper extends ColorDrawable implements WrappedDrawable {
        private final Drawable inner;

        Wrapper(Drawable inner) {
            this.inner = inner;
        }

        @Override
        public Drawable getWrappedDrawable() {
            return inner;
        }
    }

    @Test
    public void unwrapsOneLevel() {
        Drawable inner = new ColorDrawable(Color.RED);
        Drawable wrapper = new Wrapper(inner);

        // A wrapper unwraps to its inner drawable, and a plain drawable unwraps to itself.
        assertSame(inner, DrawableCompat.unwrap(wrapper));
        assertSame(inner, DrawableCompat.unwrap(inner));
    }

    @Test
    public void passThroughsReachTheDrawable() {
        Drawable color = new ColorDrawable(Color.WHITE);
        // 1x1 bounds make drawing cover exactly the one pixel that pixel reads.
        color.setBounds(0, 0, 1, 1);
        DrawableCompat.setTint(color, Color.RED);
        // The default SRC_IN tint mode turns the white fully red. With DST the result keeps the
        // drawable's own colour, so the pixel goes back to white.
        assertEquals(Color.RED, pixel(color));
        DrawableCompat.setTintMode(color, PorterDuff.Mode.DST);
        assertEquals(Color.WHITE, pixel(color));

        DrawableCompat.setLayoutDirection(color, View.LAYOUT_DIRECTION_RTL);
        assertEquals(View.LAYOUT_DIRECTION_RTL, DrawableCompat.getLayoutDirection(color));

        // Base Drawable ignores setAutoMirrored and reports false, so a BitmapDrawable, which
        // stores the flag, is used here.
        Drawable bitmap = new BitmapDrawable(null, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        DrawableCompat.setAutoMirrored(bitmap, true);
        assertTrue(DrawableCompat.isAutoMirrored(bitmap));

        // RippleDrawable keeps its own hotspot bounds, while a base Drawable reports its ordinary
        // bounds, so a ripple is needed to observe the call.
        Drawable ripple = new RippleDrawable(ColorStateList.valueOf(Color.BLACK), null, null);
        DrawableCompat.setHotspotBounds(ripple, 1, 2, 3, 4);
        Rect bounds = new Rect();
        ripple.getHotspotBounds(bounds);
        assertEquals(new Rect(1, 2, 3, 4), bounds);
    }

    private static int pixel(Drawable drawable) {
        // A fresh ARGB_8888 bitmap starts fully transparent, so the pixel holds only what the
        // drawable paints.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 0);
    }
}
