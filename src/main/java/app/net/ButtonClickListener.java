package app.net;

import android.view.View;

import com.solravia.fpse64remote.Main;

/**
 * Slot button of the slot dialog: 1 to 3 choose that slot and 0 chooses slot 4.
 */
public final class ButtonClickListener implements View.OnClickListener {
    public final ControlDialogTask task;
    public final int slot;

    public ButtonClickListener(ControlDialogTask task, int slot) {
        this.task = task;
        this.slot = slot;
    }

    @Override
    public final void onClick(View view) {
        Main.mode = slot == 0 ? 4 : slot;
        task.host.spareDialog.dismiss();
        task.host.initializeDisplay();
    }
}
