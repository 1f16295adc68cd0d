// Starts Main under Robolectric as its host, with the emulator server stand-in of stubs/server on
// loopback, and plays the parts of the platform and the network: the DNS-SD answer (the server's
// service name resolved to 127.0.0.1), the surface callbacks, the screen refresh and one touch and
// one key on the pad. Settings: -Dmode=0|1|2 (digital, analog, mouse), -Dslot=1..4, -Dseconds=N.
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Button;

import app.net.GamePadView;

import com.solravia.fpse64remote.Main;

import java.io.File;
import java.net.InetAddress;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowNsdManager;

import server.EmulatorServer;

import static org.robolectric.Shadows.shadowOf;

public final class StartApp {
    /**
     * Runs Host.run through JUnit so the Robolectric runner supplies the Android environment,
     * prints any failure traces and exits with 0 on success or 1 on failure.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Request.method(Host.class, "run"));
        result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(sdk = 35)
    public static class Host {
        /**
         * Static so the audio listener lambda can add to it; it is the total PCM bytes written to
         * every AudioTrack.
         */
        static int audioBytes;

        @Test
        public void run() throws Exception {
            // The defaults are mode 1 and slot 1 when the properties are not given.
            int mode = Integer.getInteger("mode", 1);
            int slot = Integer.getInteger("slot", 1);
            EmulatorServer server = new EmulatorServer(slot).start();
            ShadowAudioTrack.addAudioDataListener((track, data, format) -> audioBytes += data.length);

            Main main = Robolectric.buildActivity(Main.class).setup().get();
            System.out.println("Skin files in " + Main.dataDir + "/skin: " + new File(Main.dataDir, "skin").list().length);
            System.out.println("Startup dialog showing: " + main.startupDialog.isShowing());
            // The mode indexes the three startup buttons, so a mode outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            new android.widget.ImageButton[] {Main.topButton, Main.middleButton, Main.bottomButton}[mode].performClick();
            // Ordered so that slot % 4 picks the button: slot 4 gives index 0, extraButton4, and
            // slots 1 to 3 give their own buttons.
            Button[] slots = {Main.extraButton4, Main.extraButton1, Main.extraButton2, Main.extraButton3};
            System.out.println("Slot dialog showing: " + main.spareDialog.isShowing() + ", mode " + Main.gamepadMode);
            // The slot dialog of some modes lacks some of these buttons, leaving the field null.
            if (slots[slot % 4] == null) {
                throw new IllegalArgumentException("The slot dialog of this mode has no slot " + slot);
            }
            slots[slot % 4].performClick();

            ShadowNsdManager nsd = shadowOf((NsdManager) main.getSystemService(Context.NSD_SERVICE));
            NsdServiceInfo service = new NsdServiceInfo();
            service.setServiceName("FPse64");
            service.setServiceType("_http._tcp.");
            nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(service);
            // The host is set to loopback only after the found callback and before the resolve
            // callback, the way a resolve fills it in.
            service.setHost(InetAddress.getLoopbackAddress());
            nsd.getResolveListeners(service).get(0).onServiceResolved(service);

            Bitmap screen = null;
            long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
            // Each step sleeps 50 ms of real time for the network threads and advances the main
            // looper by 50 ms, so queued UI work runs at the same pace.
            for (int step = 0; System.currentTimeMillis() < end; step++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                // The surface callbacks run once, as soon as the display view has a width, with
                // the root layout's size.
                if (screen == null && Main.displayView != null && Main.displayView.getWidth() > 0) {
                    int width = Main.rootLayout.getWidth();
                    int height = Main.rootLayout.getHeight();
                    screen = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Main.displayView.surfaceCreated(Main.displayView.getHolder());
                    Main.displayView.surfaceChanged(Main.displayView.getHolder(), 0, width, height);
                }
                if (screen != null) {
                    // Drawing the whole root every step plays the screen refresh.
                    Main.rootLayout.draw(new Canvas(screen));
                }
                // Near 1.5 s, step 30 touches 3 pixels below the top of face button 1, skipped
                // when that button has no image; runs shorter than about 2.5 s never reach step
                // 50.
                if (step == 30 && GamePadView.buttonImages[1] != null) {
                    Rect face = GamePadView.buttonImages[1].bounds;
                    touch(main, MotionEvent.ACTION_DOWN, face.centerX(), face.top + 3);
                }
                // The touch is lifted and controller A goes down, to be released 10 steps later.
                if (step == 40) {
                    touch(main, MotionEvent.ACTION_UP, 0, 0);
                    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
                }
                if (step == 50) {
                    main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
                }
            }
            System.out.println("Connected: " + Main.connected + ", address " + Main.remoteAddress);
            System.out.println("Frames sent: " + server.framesSent + ", last frame shown: "
                    + (Main.frameBitmap == null ? "none" : Main.frameBitmap.getWidth() + "x" + Main.frameBitmap.getHeight()));
            System.out.println("Audio packets sent: " + server.audioPacketsSent + ", PCM bytes played: " + audioBytes);
            System.out.println("Gamepad packets received:");
            for (byte[] packet : server.packets()) {
                // Each packet prints as two characters followed by six hex bytes, reading its
                // first 8 bytes.
                StringBuilder line = new StringBuilder("  " + (char) packet[0] + (char) packet[1]);
                for (int i = 2; i < 8; i++) {
                    line.append(String.format(" %02X", packet[i] & 0xFF));
                }
                System.out.println(line);
            }
            server.stop();
        }

        static void touch(Main main, int action, int x, int y) {
            long now = SystemClock.uptimeMillis();
            // A single-pointer event whose down time and event time are both now goes to the
            // display view, as a touch on the screen would.
            Main.displayView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        }
    }
}
