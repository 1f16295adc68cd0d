package support;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Alert dialog whose title comes from its controller when it is shown.
 */
public final class PromptDialog extends AlertDialog {
    public final DialogController controller = new DialogController();

    public PromptDialog(Context context) {
        super(context);
    }

    @Override
    public void show() {
        setTitle(controller.title);
        super.show();
    }
}
