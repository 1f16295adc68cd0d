/*
 * Base for app tests. It launches Main, presses its dialog buttons, hands it a service address
 * through the shadow NsdManager, and draws or touches the overlay. Static state in Main and
 * GamePadView is reset before each test. After each test, streams are stopped, waiting for the
 * exit that ends a connected run. A process-wide security manager turns exits that come from
 * QuitClickListener into recorded exceptions.
 */
package app.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.ImageButton;

import com.solravia.fpse64remote.Main;

import java.net.InetAddress;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNsdManager;

import server.EmulatorServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs Main as the program joins it; the app's System.exit is recorded and turned into an exception. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {
    /**
     * Statuses of the exits caught so far. The list is written from the app's threads and read by
     * the test thread.
     */
    static final List<Integer> exits = new CopyOnWriteArrayList<>();

    static {
        // Installed once for the whole JVM. The empty checkPermission lets every other action
        // through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Exits whose call stack has no QuitClickListener frame return here and pass the
                // check; only the program's own quit path is recorded and stopped with an
                // exception.
                if (java.util.Arrays.stream(Thread.currentThread().getStackTrace()).noneMatch(
                        frame -> frame.getClassName().equals("app.net.QuitClickListener"))) {
                    return;
                }
                exits.add(status);
                throw new SecurityException("exit " + status);
            }
        });
    }

    EmulatorServer server;
    Main main;

    @Before
    public void reset() {
        exits.clear();
        Main.connected = false;
        Main.padVisible = true;
        GamePadView.buttonMask = 0xFFFF;
        GamePadView.stickRX = GamePadView.stickRY = GamePadView.stickLX = GamePadView.stickLY = 128;
        GamePadView.stickMode = 0;
    }

    @After
    public void stopStreams() throws Exception {
        Main.mode = 0;
        // Clearing gamepadRunning is the same step endProgram takes to stop the gamepad loop.
        Main.gamepadRunning = false;
        if (server != null) {
            server.stop();
            if (Main.connected) {
                // The display stream's end calls System.exit; wait for it so no later test sees it.
                waitFor(() -> !exits.isEmpty());
            }
        }
    }

    /** Starts Main and presses the mode button (0, 1, 2) in the startup dialog. */
    Main launch(int mode) {
        // setup takes the activity through create, start and resume, so the startup dialog's
        // buttons exist before one is clicked.
        main = Robolectric.buildActivity(Main.class).setup().get();
        new ImageButton[] {Main.topButton, Main.middleButton, Main.bottomButton}[mode].performClick();
        return main;
    }

    /** Starts Main, presses the mode and the slot button, and lays the overlay out at 320x470. */
    Main launch(int mode, int slot) {
        launch(mode);
        // slot % 4 sends both 0 and 4 to extraButton4, while 1 to 3 press extraButton1 to
        // extraButton3.
        new Button[] {Main.extraButton4, Main.extraButton1, Main.extraButton2, Main.extraButton3}[slot % 4].performClick();
        return main;
    }

    /** Starts the server stand-in, then Main, and answers DNS-SD with it on 127.0.0.1. */
    Main connect(int mode, int slot) throws Exception {
        // The server is started first, so it is already up when resolve hands its address to Main.
        server = new EmulatorServer(slot).start();
        launch(mode, slot);
        resolve();
        return main;
    }

    /** Plays the network's DNS-SD part: the server's service name is found and resolved to 127.0.0.1. */
    void resolve() throws Exception {
        // get(0) requires that Main has registered a discovery listener for this type by now. The
        // resolve listener is taken only after onServiceFound, once the host is set.
        ShadowNsdManager nsd = shadowOf((NsdManager) main.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName("FPse64");
        service.setServiceType("_http._tcp.");
        nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(service);
        service.setHost(InetAddress.getLoopbackAddress());
        nsd.getResolveListeners(service).get(0).onServiceResolved(service);
        // A short wait lets the connection that follows the resolve make progress.
        idle(150);
    }

    /** Draws one overlay frame on a 320x470 (portrait) canvas. */
    static void drawOverlay() {
        drawOverlay(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
    }

    static void drawOverlay(Canvas canvas) {
        Main.overlayView.draw(canvas);
    }

    /**
     * Coordinates come in x, y pairs, one pointer per pair with ids 0, 1 and so on; an odd
     * trailing value is dropped. For example, (10, 20, 30, 40) gives two pointers. The event goes
     * straight to displayView.
     */
    static void touch(int action, int... xy) {
        long now = SystemClock.uptimeMillis();
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        Main.displayView.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    /**
     * Each 10 ms round sleeps for real, so background threads run, then advances the main looper
     * by 10 ms. For example, 150 gives 15 rounds, and 0 gives none.
     */
    static void idle(long millis) throws InterruptedException {
        for (long waited = 0; waited < millis; waited += 10) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /**
     * Polls for at most 500 rounds of about 10 ms each, then asserts, so a condition that never
     * holds fails the test instead of hanging.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle(10);
        }
        assertTrue(condition.getAsBoolean());
    }
}
