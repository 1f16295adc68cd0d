/*
 * Slot dialog; the constructor passes the context and theme resource straight to ThemedDialog.
 */
package dialog;

import android.content.Context;

import support.ThemedDialog;

/**
 * The slot dialog.
 */
public final class ControlDialog extends ThemedDialog {
    public ControlDialog(Context context, int theme) {
        super(context, theme);
    }
}
