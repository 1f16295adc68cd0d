package support;

import android.app.Dialog;
import android.content.Context;

/**
 * Dialog shown with the given theme resource.
 */
public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
