/*
 * Builds the controller UI once ModeClickListener has set Main.gamepadMode, which picks the layout
 * and whether two or four extra buttons are wired. The dialog and buttons are kept in
 * host.spareDialog and Main.extraButton1 to 4 for other code to reach. The toast branch reads
 * Main.message, so that must be set before a non-zero task runs.
 */
package app.net;

import android.widget.Button;
import android.widget.Toast;

import com.solravia.fpse64remote.Main;

import dialog.ControlDialog;

/**
 * Runs on the UI thread. Mode 0 builds and shows the full-screen controller dialog; any other mode
 * shows Main.message as a long toast at the top of the screen.
 */
public final class ControlDialogTask implements Runnable {
    public final int mode;
    public final Main host;

    public ControlDialogTask(final Main host, final int i) {
        this.mode = i;
        this.host = host;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                ControlDialog dialog = new ControlDialog(Main.instance, 2131755540);
                Main main = this.host;
                main.spareDialog = dialog;
                // Flag 1024 puts the activity window in fullscreen before the dialog covers it.
                main.getWindow().setFlags(1024, 1024);
                if (Main.gamepadMode == 2) {
                    main.spareDialog.setContentView(2131427357);
                } else {
                    main.spareDialog.setContentView(2131427358);
                }
                main.spareDialog.setOnKeyListener(new DialogKeyListener(this, 0));
                // Each button gets a click, touch and focus listener with its own index, and the
                // indices differ between listener kinds: button 1 uses 1, 1 and 3, while button 4
                // uses 0, 0 and 2.
                Main.extraButton1 = (Button) main.spareDialog.findViewById(2131231064);
                Main.extraButton1.setOnClickListener(new ButtonClickListener(this, 1));
                Main.extraButton1.setOnTouchListener(new ButtonTouchListener(1));
                Main.extraButton1.setOnFocusChangeListener(new FocusHighlightListener(3));
                Main.extraButton2 = (Button) main.spareDialog.findViewById(2131231065);
                Main.extraButton2.setOnClickListener(new ButtonClickListener(this, 2));
                Main.extraButton2.setOnTouchListener(new ButtonTouchListener(2));
                Main.extraButton2.setOnFocusChangeListener(new FocusHighlightListener(4));
                // The third and fourth buttons exist only in the layout for modes other than 2
                if (Main.gamepadMode != 2) {
                    Main.extraButton3 = (Button) main.spareDialog.findViewById(2131231066);
                    Main.extraButton3.setOnClickListener(new ButtonClickListener(this, 3));
                    Main.extraButton3.setOnTouchListener(new ButtonTouchListener(3));
                    Main.extraButton3.setOnFocusChangeListener(new FocusHighlightListener(1));
                    Main.extraButton4 = (Button) main.spareDialog.findViewById(2131231067);
                    Main.extraButton4.setOnClickListener(new ButtonClickListener(this, 0));
                    Main.extraButton4.setOnTouchListener(new ButtonTouchListener(0));
                    Main.extraButton4.setOnFocusChangeListener(new FocusHighlightListener(2));
                }
                // Not cancelable, so the back key and touches outside do not dismiss it on their
                // own.
                main.spareDialog.setCancelable(false);
                // 4102 combines the immersive-sticky, fullscreen and hide-navigation UI flags,
                // hiding both system bars.
                main.spareDialog.getWindow().getDecorView().setSystemUiVisibility(4102);
                // The window is not focusable (flag 8) while it is shown and becomes focusable
                // again right after, so it takes key input from then on.
                main.spareDialog.getWindow().setFlags(8, 8);
                main.spareDialog.show();
                main.spareDialog.getWindow().clearFlags(8);
                break;
            default:
                Toast toast = Toast.makeText(this.host.getBaseContext(), Main.message, Toast.LENGTH_LONG);
                toast.setGravity(48, 0, 0);
                toast.show();
        }
    }
}
