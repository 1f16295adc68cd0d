/*
 * Wraps an inner drawable kept in WrappedConstantState and forwards bounds, state, alpha, color
 * filter and tint to it. It draws the inner drawable only while the latest state set passes
 * ColorStates.isEnabledInteractive. onStateChange updates the flag that draw reads. mutate swaps
 * in a copied state, so later changes don't reach drawables that still share the old one.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import d2.h_2;
import d2.l_2;
import d2.w_2;

/** Draws the wrapped drawable only while enabled and focused, pressed or hovered. */
public final class WrappedDrawable extends Drawable
    implements w_2, b0.a_2 {
  public WrappedConstantState state;

  public WrappedDrawable(l_2 model) {
    this(new WrappedConstantState(new h_2(model)));
  }

  @Override
  public void j(l_2 model) { state.drawable.j(model); }
  
  @Override
  public void draw(Canvas canvas) {
    WrappedConstantState s = state;
    if (s.stateful) {
      s.drawable.draw(canvas);
    }
  }
  
  @Override
  public Drawable.ConstantState getConstantState() { return state; }
  
  @Override
  public int getOpacity() {
    state.drawable.getClass();
    // Reported as translucent because the wrapper may draw nothing at all, or a partly transparent
    // inner drawable.
    return PixelFormat.TRANSLUCENT;
  }

  @Override
  public boolean isStateful() { return true; }
  
  @Override
  public Drawable mutate() {
    state = new WrappedConstantState(state);
    return this;
  }

  @Override
  public void onBoundsChange(Rect bounds) {
    super.onBoundsChange(bounds);
    state.drawable.setBounds(bounds);
  }

  @Override
  public boolean onStateChange(int[] stateSet) {
    // The result is true when the base drawable, the inner drawable or the draw flag changed,
    // which tells the caller of setState to redraw. For example, becoming pressed while enabled
    // flips the flag from false to true.
    boolean changed = super.onStateChange(stateSet);
    changed |= state.drawable.setState(stateSet);

    boolean stateful = ColorStates.isEnabledInteractive(stateSet);
    WrappedConstantState s = state;
    if (s.stateful != stateful) {
      s.stateful = stateful;
      changed = true;
    }
    
    return changed;
  }

  @Override
  public void setAlpha(int alpha) { state.drawable.setAlpha(alpha); }

  @Override
  public void setColorFilter(ColorFilter colorFilter) { state.drawable.setColorFilter(colorFilter); }

  @Override
  public void setTint(int color) { state.drawable.setTint(color); }

  @Override
  public void setTintList(ColorStateList tints) { state.drawable.setTintList(tints); }

  @Override
  public void setTintMode(PorterDuff.Mode tintMode) { state.drawable.setTintMode(tintMode); }

  /**
   * WrappedConstantState.newDrawable calls this, so the new drawable takes the copied state.
   */
  public WrappedDrawable(WrappedConstantState w) { state = w; }
}
