package app.net;

import android.content.DialogInterface;
import android.net.wifi.WifiManager;

import com.solravia.fpse64remote.Main;

/**
 * Button of the QUIT? prompt. Ids 0, 2 and 3 answer YES and end the program; 1, 4 and 5 answer
 * NO and only close the prompt.
 */
public final class QuitClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final Object owner;

    public QuitClickListener(int id) {
        this(id, null);
    }

    public QuitClickListener(int id, Object owner) {
        this.id = id;
        this.owner = owner;
    }

    /** Ends the program: the gamepad loop stops, the multicast lock is released, the process exits. */
    public static void endProgram() {
        Main.gamepadRunning = false;
        WifiManager.MulticastLock multicastLock = Main.instance.multicastLock;
        if (multicastLock != null) {
            multicastLock.release();
            Main.instance.multicastLock = null;
        }
        System.exit(0);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        if (id == 1 || id == 4 || id == 5) {
            dialog.dismiss();
        } else {
            endProgram();
        }
    }
}
