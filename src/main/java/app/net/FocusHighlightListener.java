/*
 * Colours a dialog button's background tint while it has focus; highlight is static, so touch
 * handling can apply the same tint.
 */
package app.net;

import android.content.res.ColorStateList;
import android.view.View;

/**
 * Tints a dialog button's background while it has focus.
 */
public final class FocusHighlightListener implements View.OnFocusChangeListener {
    public static final ColorStateList HIGHLIGHT = ColorStateList.valueOf(0xFFE65100);
    public final int index;

    public FocusHighlightListener(int i) {
        this.index = i;
    }

    /**
     * Passing null removes the tint list, so the button shows its untinted background again.
     */
    public static void highlight(View view, boolean on) {
        view.setBackgroundTintList(on ? HIGHLIGHT : null);
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        highlight(view, hasFocus);
    }
}
