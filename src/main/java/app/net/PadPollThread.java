package app.net;

/**
 * Redraws the pad overlay: on every pass while the gamepad stream is not active yet, so the
 * waiting animation moves, and afterwards whenever something marks it dirty. loadSkin starts it
 * and stops it by clearing running.
 */
public final class PadPollThread extends Thread {
    public final GamePadView view;
    public volatile boolean running = true;
    public volatile boolean ready;
    public volatile boolean active;
    public volatile boolean dirty;

    public PadPollThread(GamePadView view) {
        this.view = view;
        setDaemon(true);
    }

    @Override
    public final void run() {
        while (running) {
            if (ready && (dirty || !active)) {
                dirty = false;
                view.postInvalidate();
            }
            try {
                sleep(16L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
