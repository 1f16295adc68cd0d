package fieldicons;

import android.text.TextWatcher;

/**
 * Icon of an editable field, kept in step with the text through its watcher.
 */
public abstract class EditTextIconDelegate {
    public TextWatcher watcher;

    public abstract void updateIcon(boolean animate);
}
