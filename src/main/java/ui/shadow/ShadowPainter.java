/*
 * Holds the paints and colors for drawing a shadow. updateColors passes one base color to
 * ColorTools.withAlpha with 68, 20 and 0 to get the outer, middle and inner colors, and
 * shadowPaint takes the outer one.
 */
package ui.shadow;

import android.graphics.Paint;
import android.graphics.Path;

import colors.ColorTools;

public final class ShadowPainter {
    public static final int[] shadowColors = new int[3];
    public static final float[] stopPositions = {0.0f, 0.5f, 1.0f};

    public static final int[] gradientColors = new int[4];
    public static final float[] gradientStops = {0.0f, 0.0f, 0.5f, 1.0f};

    public final Paint blurPaint;
    public final Paint clearPaint;
    public final Paint fillPaint;
    public int innerColor;
    public int midColor;
    public final Path path;
    public final Paint shadowPaint;
    public int outerColor;


    public ShadowPainter() {
        Path path2 = new Path();
        this.path = path2;
        Paint clear = new Paint();
        this.clearPaint = clear;
        Paint sh = new Paint();
        this.shadowPaint = sh;
        // opaque black
        updateColors(0xFF000000);
        clear.setColor(0);
        // Flag 4 is DITHER_FLAG. blurPaint below copies this paint after its style is set, so it
        // fills as well.
        Paint paint = new Paint(4);
        this.fillPaint = paint;
        paint.setStyle(Paint.Style.FILL);
        this.blurPaint = new Paint(paint);
    }


    public final void updateColors(int color) {
        this.outerColor = ColorTools.withAlpha(color, 68);
        this.midColor = ColorTools.withAlpha(color, 20);
        this.innerColor = ColorTools.withAlpha(color, 0);
        this.shadowPaint.setColor(this.outerColor);
    }
}
