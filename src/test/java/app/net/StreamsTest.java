/*
 * Tests the network side against an EmulatorServer: the filter on discovered service names, the
 * gamepad packets, decoding and pacing of display frames, audio from the multicast group, ending
 * the program when the server name does not resolve or a stream is closed, and the quit prompt
 * reached with back or with a Start and Select chord. Each test goes through the harness's
 * connect, launch and resolve, then waits on server packets or on Main's static fields.
 */
package app.net;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.KeyEvent;

import com.solravia.fpse64remote.Main;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.shadows.ShadowToast;

import server.EmulatorServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StreamsTest extends AppHarness {
    /**
     * Truncates the first 8 values to bytes, so 0xEF becomes -17, and looks for any past packet
     * equal to exactly those 8 bytes; fewer than 8 values throw ArrayIndexOutOfBoundsException.
     */
    static boolean received(EmulatorServer server, int... packet) {
        byte[] expected = new byte[8];
        for (int i = 0; i < 8; i++) {
            expected[i] = (byte) packet[i];
        }
        return server.packets().stream().anyMatch(p -> Arrays.equals(p, expected));
    }

    @Test
    public void discoveryResolvesOnlyTheServersServiceNameThenTheStreamsStart() throws Exception {
        // The server is started for slot 2, the same slot the launch asks for.
        server = new EmulatorServer(2).start();
        launch(0, 2);
        ShadowNsdManager nsd = shadowOf((NsdManager) main.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo other = new NsdServiceInfo();
        other.setServiceName("FPse64 other");
        other.setServiceType("_http._tcp.");
        // A service with a different name is found on the same type.
        nsd.getDiscoveryListeners("_http._tcp.").get(0).onServiceFound(other);
        // No resolve listener was registered for it, and after 300 ms the app is still not
        // connected.
        assertNull(nsd.getResolveListeners(other));
        idle(300);
        assertFalse(Main.connected);

        resolve();
        assertEquals("127.0.0.1", Main.remoteAddress);
        assertTrue(Main.connected);
        // Once connected, discovery ends and its listeners are cleared.
        assertNull(main.discovery.menuItems);
        assertNull(nsd.getDiscoveryListeners("_http._tcp."));
    }

    @Test
    public void gamepadStreamSendsTheDigitalPacketWhenTheStateChanges() throws Exception {
        connect(0, 3);
        // The first packet carries the neutral state, mask bytes 0xFF 0xFF.
        waitFor(() -> received(server, 'A', 'Z', 0xFF, 0xFF, 127, 127, 127, 127));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        // D-pad up clears bit 4 of the first mask byte, giving 0xEF.
        waitFor(() -> received(server, 'A', 'Z', 0xEF, 0xFF, 127, 127, 127, 127));
        // Only the two states were sent, so packets go out on a change rather than on a timer.
        assertEquals(2, server.packets().size());
    }

    @Test
    public void displayStreamDecodesAFrameEachTimeTheLastOneWasDrawn() throws Exception {
        connect(1, 1);
        waitFor(() -> Main.frameBitmap != null && Main.frameBitmap.getWidth() == 64);
        Main.displayView.surfaceChanged(Main.displayView.getHolder(), 0, 320, 470);
        // On a 320x470 surface the picture fills the width at 4:3, so 320 x 3 / 4 = 240 rows at
        // the top.
        assertEquals(new Rect(0, 0, 320, 240), Main.frameRect);
        Bitmap shown = Main.frameBitmap;
        idle(300);
        // With no draw in between, the shown frame stays the same object after 300 ms.
        assertTrue(shown == Main.frameBitmap);
        Main.displayView.draw(new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888)));
        // Drawing the view lets the next frame be decoded.
        waitFor(() -> shown != Main.frameBitmap);

        Main.displayView.surfaceChanged(Main.displayView.getHolder(), 0, 470, 320);
        // On a landscape surface the picture takes the whole 470x320.
        assertEquals(new Rect(0, 0, 470, 320), Main.frameRect);
    }

    @Test
    public void audioPlaysThePcmOfTheMulticastGroup() throws Exception {
        AtomicInteger played = new AtomicInteger();
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> played.addAndGet(data.length);
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            connect(0, 4);
            // At least 8192 bytes means two or more writes, and every write is a whole multiple of
            // 4096 bytes.
            waitFor(() -> played.get() >= 8192);
            assertEquals(0, played.get() % 4096);
        } finally {
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void aServerNameThatDoesNotResolveEndsTheStreamsWithoutACrash() throws Exception {
        launch(0, 1);
        // The sockets are cleared and the address is set to the reserved .invalid domain, which
        // never resolves.
        Main.commandSocket = null;
        Main.dataSocket = null;
        Main.remoteAddress = "server.invalid";
        Main.mode = 0;
        // The audio thread gives up on its own without throwing.
        new AudioThread().run();
        // The network thread ends the program instead, and exits then holds just the status 0.
        assertThrows(SecurityException.class, () -> new NetworkThread(new DeferredTask(main, null, 0), 1).run());
        assertEquals(Arrays.asList(0), exits);
    }

    @Test
    public void aStreamClosedByTheServerStopsTheGameAndEndsTheProgram() throws Exception {
        connect(0, 1);
        waitFor(() -> Main.frameBitmap != null && Main.frameBitmap.getWidth() == 64);
        // Closing the display stream from the server side must end the program.
        server.closeDisplay();
        waitFor(() -> !exits.isEmpty());
        idle(20);
        // After the exit the toast is shown, the mode is reset to 0 and the gamepad is no longer
        // running.
        assertEquals("The game has been stopped by the server", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Main.mode);
        assertFalse(Main.gamepadRunning);
    }

    @Test
    public void backOnceConnectedOrStartAndSelectWithoutMultitouchOpenTheQuitPrompt() throws Exception {
        connect(0, 1);
        Main.multitouchSupported = true;
        // onKeyDown returns true for back, so the key is used up.
        assertTrue(Main.displayView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        support.PromptDialog prompt = (support.PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("QUIT?", prompt.controller.title);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(10);
        assertFalse(prompt.isShowing());

        Main.multitouchSupported = false;
        try {
            Main.displayView.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
            // Without multitouch, A alone opens no new prompt.
            assertTrue(prompt == ShadowDialog.getLatestDialog());
            // Bits 8 and 11 are cleared, 0xF6FF, which holds Start and Select; with those held, A
            // opens a new prompt.
            GamePadView.buttonMask = 0xFFFF & ~0x900;
            Main.displayView.onKeyDown(KeyEvent.KEYCODE_BUTTON_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        } finally {
            Main.multitouchSupported = false;
        }
        support.PromptDialog second = (support.PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(second != prompt && second.isShowing());
        assertThrows(SecurityException.class, () -> {
            // YES on the second prompt ends the program.
            second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);
        });
    }
}
