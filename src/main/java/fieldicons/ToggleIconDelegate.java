package fieldicons;

import android.text.TextWatcher;

/**
 * Icon that toggles a field's state.
 */
public final class ToggleIconDelegate {
    public TextWatcher watcher;
}
