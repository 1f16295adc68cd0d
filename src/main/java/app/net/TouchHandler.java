package app.net;

import android.view.MotionEvent;

/**
 * Handles touch MotionEvents.
 */
public abstract class TouchHandler {

    /** Handle a MotionEvent. */
    public abstract void onTouch(MotionEvent event);

}
