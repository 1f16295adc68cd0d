package app.net;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;

import com.solravia.fpse64remote.Main;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * One skin image. left and top are relative to the pad area, which starts padOffsetY down the
 * view; bounds are in view coordinates and scaled by the image's layout slot.
 */
public final class PadImage {
    public final GamePadView view;
    public final BitmapDrawable drawable;
    public final Rect bounds = new Rect();
    public final int width;
    public final int height;
    public final int halfWidth;
    public final int halfHeight;
    public int left;
    public int top;

    /** A file that is missing or not an image throws, so callers can leave the slot empty. */
    public PadImage(GamePadView view, Resources resources, String path) throws IOException {
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        if (bitmap == null) {
            throw new FileNotFoundException(path);
        }
        this.view = view;
        this.drawable = new BitmapDrawable(resources, bitmap);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.halfWidth = width / 2;
        this.halfHeight = height / 2;
    }

    /**
     * Centres the image on (x, y) of the area from top down to height, kept inside that area and
     * the width.
     */
    public final void layout(int slot, int top, int x, int y, int width, int height) {
        place(slot, top, x, y, 0, 0, width, height - top);
    }

    /** Centres the knob on (x, y), kept inside the base's rectangle. */
    public final void moveKnob(int slot, int top, int x, int y, int baseLeft, int baseTop, int baseWidth, int baseHeight) {
        place(slot, top, x, y, baseLeft, baseTop, baseWidth, baseHeight);
    }

    private void place(int slot, int top, int x, int y, int areaLeft, int areaTop, int areaWidth, int areaHeight) {
        float scale = Main.pixelScales[slot];
        int scaledHalfWidth = (int) (halfWidth * scale);
        int scaledHalfHeight = (int) (halfHeight * scale);
        x = Math.max(x, areaLeft + scaledHalfWidth);
        y = Math.max(y, areaTop + scaledHalfHeight);
        x = Math.min(x, areaLeft + areaWidth - scaledHalfWidth);
        y = Math.min(y, areaTop + areaHeight - scaledHalfHeight);
        left = x - scaledHalfWidth;
        this.top = y - scaledHalfHeight;
        bounds.set(left, top + this.top, left + (int) (width * scale), top + this.top + (int) (height * scale));
        drawable.setBounds(bounds);
    }

    public final void draw(Canvas canvas, int alpha) {
        drawable.setAlpha(alpha);
        drawable.draw(canvas);
    }
}
