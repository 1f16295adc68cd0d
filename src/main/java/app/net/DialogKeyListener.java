package app.net;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Key listener of the startup and slot dialogs: back ends the program, every other key goes on
 * to the dialog.
 */
public final class DialogKeyListener implements DialogInterface.OnKeyListener {
    public final Object owner;

    public DialogKeyListener(int i, Object owner) {
        this.owner = owner;
    }

    public DialogKeyListener(Object owner, int i) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return false;
        }
        QuitClickListener.endProgram();
        return true;
    }
}
