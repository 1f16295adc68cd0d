/*
 * Touch handler that reads the event's action three times and discards it, changing no state.
 */
package app.net;

import android.view.MotionEvent;

/**
 * No-op TouchHandler.
 */
public final class NullTouchHandler extends TouchHandler {

    @Override
    public final void onTouch(MotionEvent event) {
        event.getAction();
        event.getAction();
        event.getAction();
    }

}
