/*
 * Shared state for WrappedDrawable: it holds the inner drawable and the stateful flag that decides
 * whether the wrapper draws. newDrawable copies both into a fresh state, so the new drawable gets
 * its own inner drawable, created from orig.drawable.b_2.
 */
package app.drawable;

import android.graphics.drawable.Drawable;

import d2.h_2;

public final class WrappedConstantState extends Drawable.ConstantState {
  public final h_2 drawable;
  public boolean stateful;

  public WrappedConstantState(h_2 d) {
    drawable = d;
    stateful = false;
  }

  public WrappedConstantState(WrappedConstantState orig) {
    drawable = (h_2) orig.drawable.b_2.newDrawable();
    stateful = orig.stateful;
  }

  @Override
  public int getChangingConfigurations() {
    // Zero reports that no configuration change requires this state to be rebuilt.
    return 0;
  }

  @Override
  public Drawable newDrawable() {
    return new WrappedDrawable(new WrappedConstantState(this));
  }

}
