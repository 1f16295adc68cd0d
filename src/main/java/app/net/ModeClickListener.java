/*
 * Handles the three startup choices. Each stores the chosen controller layout in Main.gamepadMode,
 * posts a mode-0 ControlDialogTask to build the dialog for it, and dismisses host.startupDialog.
 * The layout is stored before posting because the dialog task reads it when it runs.
 */
package app.net;

import android.view.View;

import com.solravia.fpse64remote.Main;

public final class ModeClickListener implements View.OnClickListener {
    public final int mode;
    public final Main host;

    public ModeClickListener(final Main host, final int i) {
        this.mode = i;
        this.host = host;
    }

    @Override
    public final void onClick(final View view) {
        switch (this.mode) {
            case 0:
                Main.gamepadMode = 0;
                final Main main = this.host;
                Main.instance.runOnUiThread(new ControlDialogTask(main, 0));
                main.startupDialog.dismiss();
                return;
            case 1:
                Main.gamepadMode = 1;
                final Main main2 = this.host;
                Main.instance.runOnUiThread(new ControlDialogTask(main2, 0));
                main2.startupDialog.dismiss();
                return;
            // Any mode other than 0 or 1 selects layout 2.
            default:
                Main.gamepadMode = 2;
                final Main main3 = this.host;
                Main.instance.runOnUiThread(new ControlDialogTask(main3, 0));
                main3.startupDialog.dismiss();
                return;
        }
    }
}
