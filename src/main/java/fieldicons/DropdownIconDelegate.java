package fieldicons;

import android.text.TextWatcher;

/**
 * Icon of a drop-down field, which follows whether the pop-up shows.
 */
public abstract class DropdownIconDelegate {
    public TextWatcher watcher;
    public boolean popupShowing;

    public abstract void onPopupStateChanged(boolean showing);
}
