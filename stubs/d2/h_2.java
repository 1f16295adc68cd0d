// Stand-in for the material library's shape drawable: fills its bounds with the rounded rectangle
// of its model, in the colour of its tint for the current state.
package d2;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Fills its bounds with a rounded rectangle of one corner radius, in its tint's colour for the
 * current state; unlike the material library's shape drawable, it draws no stroke or shadow.
 */
public class h_2 extends Drawable implements w_2 {
    public l_2 model;
    public ColorStateList tint = ColorStateList.valueOf(0xFF000000);
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Drawable.ConstantState b_2 = new Drawable.ConstantState() {
        @Override
        public Drawable newDrawable() {
            // A copy made from this state gets only the model, keeping the default black tint
            // rather than this drawable's tint.
            return new h_2(model);
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }
    };

    public h_2(l_2 model) {
        this.model = model;
        paint.setColor(tint.getDefaultColor());
    }

    @Override
    public void j(l_2 model) {
        this.model = model;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        float radius = model == null ? 0 : model.cornerRadius;
        canvas.drawRoundRect(new RectF(getBounds()), radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public void setTintList(ColorStateList tint) {
        this.tint = tint;
        onStateChange(getState());
    }

    @Override
    public boolean isStateful() {
        return tint.isStateful();
    }

    @Override
    public boolean onStateChange(int[] state) {
        int color = tint.getColorForState(state, tint.getDefaultColor());
        if (color == paint.getColor()) {
            return false;
        }
        paint.setColor(color);
        return true;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
