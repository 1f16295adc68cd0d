package app.net;

import android.view.MotionEvent;
import android.view.View;

/**
 * Highlights a dialog button while a finger is on it, as focus does, and lets the touch go on to
 * the click.
 */
public final class ButtonTouchListener implements View.OnTouchListener {
    public final int index;

    public ButtonTouchListener(int i) {
        this.index = i;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int action = event.getActionMasked();
        FocusHighlightListener.highlight(view, action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || view.isFocused());
        return false;
    }
}
