package compat;

import android.view.WindowManager;

/**
 * Window settings that exist from API 28 on.
 */
public final class Api28Helper {
    /** Lets the window extend into the display cutout on the short edges. */
    public static void applyWindowAttributes(WindowManager.LayoutParams attributes) {
        attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
    }
}
