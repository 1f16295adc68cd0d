/*
 * Exercises the on-screen gamepad overlay through the shared AppHarness: loading and laying out
 * the skin in portrait and landscape, drawing the waiting animation and the pressed images, the
 * redraw poll thread, and turning digital, analog, mouse and menu touches, controller keys and
 * axes into state. Most tests first call connect or launch, then drawOverlay, because touches are
 * hit-tested against button bounds that exist only once a canvas size has been laid out. The state
 * under test lives in static fields of GamePadView and Main, so a test that sets buttonBits,
 * dpadState or stickMode by hand puts it back before it ends. Packets reaching the server are
 * checked with StreamsTest.received.
 */
package app.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.solravia.fpse64remote.Main;

import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static app.net.StreamsTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class PadTest extends AppHarness {
    /** Records the bitmaps and circles drawn on it. */
    static final class RecordingCanvas extends Canvas {
        /**
         * Every bitmap handed to any of the three drawBitmap overloads is kept in order, so a test
         * can check which images a frame used.
         */
        final List<Bitmap> bitmaps = new ArrayList<>();
        /**
         * Counts drawCircle calls only; the circle is never painted.
         */
        int circles;

        RecordingCanvas(int width, int height) {
            // A real backing bitmap gives the canvas the width and height that the overlay's
            // layout reads, such as 320x470 for portrait.
            super(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        }

        /**
         * This overload and the next two record the bitmap instead of drawing it, so whichever
         * overload the view picks is caught.
         */
        @Override
        public void drawBitmap(Bitmap bitmap, Rect source, Rect destination, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect source, android.graphics.RectF destination, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawCircle(float x, float y, float radius, Paint paint) {
            circles++;
        }
    }

    @Test
    public void skinLoadsAndLaysOutBelowThePictureInPortraitAndOverAllInLandscape() throws Exception {
        connect(0, 1);
        // With no canvas given, the layout asserted below is portrait, 320 wide with the pad
        // running down to 470.
        drawOverlay();
        assertEquals(9, GamePadView.buttonCount);
        // The first 20 of the 28 mask colour slots are set and the other 8 stay at -1.
        for (int i = 0; i < 28; i++) {
            assertEquals(i < 20, GamePadView.maskColors[i] != -1);
        }
        // One mask holds 120 x 120 pixels at 4 bytes each, which is 57600 bytes.
        assertEquals(120 * 120 * 4, GamePadView.buttonMasks[0].length);
        // In portrait the pad starts below the picture, at y 240.
        assertEquals(240, GamePadView.padOffsetY);
        float scale = Main.pixelScales[0];
        Rect dpad = GamePadView.buttonImages[0].bounds;
        assertEquals(70, dpad.centerX(), 1);
        // The D-pad centre lies 115 pixels into the pad, so 240 + 115 = 355 on screen, within 1
        // pixel.
        assertEquals(240 + 115, dpad.centerY(), 1);
        // The skin image is 120 pixels wide, multiplied by the pixel scale and cut to an int.
        assertEquals((int) (120 * scale), dpad.width());
        for (int i = 0; i < GamePadView.buttonCount; i++) {
            Rect bounds = GamePadView.buttonImages[i].bounds;
            // Every laid-out button must fit inside the pad area: x from 0 to 320, y from 240 to
            // 470.
            assertTrue(bounds.left >= 0 && bounds.right <= 320 && bounds.top >= 240 && bounds.bottom <= 470);
        }
        Rect menu = GamePadView.menuImage.bounds;
        // The menu image is pinned to the right edge of the screen.
        assertEquals(320, menu.right, 1);

        // A 470x320 canvas gives landscape, where the pad covers the whole screen with no vertical
        // offset.
        drawOverlay(new Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888)));
        assertEquals(0, GamePadView.padOffsetY);
        // The D-pad centre sits at 22% of the width: 0.22 x 470 = 103.4, cut to 103.
        assertEquals((int) (0.22f * 470), GamePadView.buttonImages[0].bounds.centerX(), 1);
        // A skin image path with no file behind it makes the PadImage constructor throw
        // FileNotFoundException.
        assertThrows(FileNotFoundException.class, () -> new PadImage(Main.overlayView, Main.overlayView.getResources(), Main.dataDir + "/skin/none.png"));

        // A skin whose mask colours come last and that lacks a button's image still loads and draws.
        Path ini = Paths.get(Main.dataDir, "skin", "pad.ini");
        String text = new String(Files.readAllBytes(ini));
        // The ini is split at its first button header, and everything before that header is moved
        // after the button sections.
        int buttons = text.indexOf("[BUTTON0]");
        Files.write(ini, (text.substring(buttons) + "\n" + text.substring(0, buttons)).getBytes());
        Files.delete(Paths.get(Main.dataDir, "skin", "button2.png"));
        Main.overlayView.loadSkin();
        assertNotNull(GamePadView.menuImage);
        // Mask colour 4 is still read even though its section now comes after the buttons.
        assertEquals(12175113, GamePadView.maskColors[4]);
        // The button whose image file is gone gets a null image rather than stopping the skin
        // load.
        assertNull(GamePadView.buttonImages[2]);
        // Drawing must cope with the null button image.
        drawOverlay();
    }

    @Test
    public void overlayShowsTheWaitingAnimationThenThePadWithPressedImages() throws Exception {
        // launch without connect leaves the overlay waiting for a server.
        launch(0, 1);
        RecordingCanvas waiting = new RecordingCanvas(320, 470);
        drawOverlay(waiting);
        int radius = GamePadView.circleRadius;
        drawOverlay(waiting);
        // The circle radius changes between the two frames, which is the animation.
        assertTrue(GamePadView.circleRadius != radius);
        // Each waiting frame drew exactly one circle and one bitmap.
        assertEquals(2, waiting.circles);
        assertEquals(2, waiting.bitmaps.size());

        Main.connected = true;
        Main.padVisible = false;
        RecordingCanvas hidden = new RecordingCanvas(320, 470);
        drawOverlay(hidden);
        // Connected but with the pad hidden, a frame draws no bitmaps.
        assertTrue(hidden.bitmaps.isEmpty());

        Main.padVisible = true;
        // Bit 2 of buttonBits marks button 2 as pressed, so its pressed image is drawn in place of
        // its normal one.
        GamePadView.buttonBits = 4;
        // dpadState 1 selects the dpadState1 image for the D-pad.
        GamePadView.dpadState = 1;
        RecordingCanvas pad = new RecordingCanvas(320, 470);
        drawOverlay(pad);
        assertTrue(pad.bitmaps.contains(GamePadView.pressedImages[2].drawable.getBitmap()));
        assertFalse(pad.bitmaps.contains(GamePadView.buttonImages[2].drawable.getBitmap()));
        assertTrue(pad.bitmaps.contains(GamePadView.dpadState1.drawable.getBitmap()));
        assertTrue(pad.bitmaps.contains(GamePadView.menuImage.drawable.getBitmap()));
        // Put the shared static state back so later tests start with nothing pressed.
        GamePadView.buttonBits = 0;
        GamePadView.dpadState = 0;
    }

    @Test
    public void pollThreadRedrawsWhenDirtyAndStopsWhenTheSkinReloads() throws Exception {
        launch(0, 1);
        // launch has already started the poll thread and marked it ready.
        PadPollThread first = GamePadView.pollThread;
        assertTrue(first.ready && first.isAlive());
        first.active = true;
        first.dirty = true;
        // An active thread that finds dirty set redraws and clears the flag; waitFor polls until
        // that happens.
        waitFor(() -> !first.dirty);
        Main.overlayView.loadSkin();
        // The thread is already dead when loadSkin returns, so reloading the skin ends the old
        // thread before handing back.
        assertFalse(first.isAlive());
        assertNotSame(first, GamePadView.pollThread);
    }

    @Test
    public void digitalTouchesPressTheButtonsUnderTheFingersByMaskColour() throws Exception {
        connect(0, 1);
        drawOverlay();
        Rect face = GamePadView.buttonImages[1].bounds;
        Rect dpad = GamePadView.buttonImages[0].bounds;
        // Two pointers at once, each 5 pixels below the top edge of a button: one on face button 1
        // and one on the D-pad.
        touch(MotionEvent.ACTION_DOWN, face.centerX(), face.top + 5, dpad.centerX(), dpad.top + 5);
        // The mask is active-low: a pressed button clears its bit, so 0xFFFF & ~0x1010 = 0xEFEF,
        // bits 4 and 12.
        assertEquals(0xFFFF & ~0x1010, GamePadView.buttonMask);
        assertEquals(1, GamePadView.faceState);
        assertEquals(1, GamePadView.dpadState);
        // Bytes 2 and 3 carry the mask as 0xEF 0xEF, and the four stick bytes sit at the neutral
        // 127.
        waitFor(() -> received(server, 'A', 'Z', 0xEF, 0xEF, 127, 127, 127, 127));

        // Lifting the finger releases every button, so the mask is back to 0xFFFF.
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0xFFFF, GamePadView.buttonMask);
        // The mask's corner between two arms presses both directions.
        touch(MotionEvent.ACTION_DOWN, dpad.right - 5, dpad.top + 5);
        // Bits 12 and 13 are both cleared; in these cases dpadState equals the D-pad bits shifted
        // down by 12: 0x1000 gives 1 and 0x3000 gives 3.
        assertEquals(0xFFFF & ~0x3000, GamePadView.buttonMask);
        assertEquals(3, GamePadView.dpadState);
        touch(MotionEvent.ACTION_UP, 0, 0);
        // A finger that slides off the D-pad keeps it and takes directions from its angle.
        touch(MotionEvent.ACTION_DOWN, dpad.centerX() + 30, dpad.centerY());
        // 30 pixels right of centre clears only bit 13.
        assertEquals(0xFFFF & ~0x2000, GamePadView.buttonMask);
        touch(MotionEvent.ACTION_MOVE, dpad.centerX() + 60, dpad.centerY() - 60);
        // A move 60 up and 60 right is a 45 degree angle, which presses both directions even
        // though it is outside the D-pad.
        assertEquals(0xFFFF & ~0x3000, GamePadView.buttonMask);
        touch(MotionEvent.ACTION_MOVE, dpad.centerX() + 60, dpad.centerY() - 10);
        // Moving back close to horizontal drops bit 12 again.
        assertEquals(0xFFFF & ~0x2000, GamePadView.buttonMask);
        touch(MotionEvent.ACTION_UP, 0, 0);

        NullTouchHandler noOp = TouchHandlers.NO_OP;
        // The no-op handler takes a touch on a face button and leaves the mask untouched.
        noOp.onTouch(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, face.centerX(), face.top + 5, 0));
        assertEquals(0xFFFF, GamePadView.buttonMask);
    }

    @Test
    public void analogTouchesMoveTheSticksAndTheSwitchCyclesThem() throws Exception {
        connect(1, 1);
        drawOverlay();
        Rect stick = GamePadView.buttonImages[0].bounds;
        // A down only 3 pixels from the centre leaves the stick unheld and centred at 128.
        touch(MotionEvent.ACTION_DOWN, stick.centerX() + 3, stick.centerY());
        assertEquals(-1, GamePadView.leftStickPointer);
        assertEquals(128, GamePadView.stickLX);
        touch(MotionEvent.ACTION_MOVE, stick.centerX() + 30, stick.centerY());
        // The move 30 pixels out makes pointer 0 take the stick, which moves right but stays under
        // 150, while Y stays at 128.
        assertEquals(0, GamePadView.leftStickPointer);
        assertTrue(GamePadView.stickLX > 128 && GamePadView.stickLX < 150);
        assertEquals(128, GamePadView.stickLY);
        // Both sticks share the knob image: with the second stick hidden, the knob is the first's.
        GamePadView.stickMode = 1;
        // drawOverlay is what places the knob, so the layout is redrawn with stickMode 1 before
        // the knob bounds are read.
        drawOverlay();
        GamePadView.stickMode = 0;
        assertEquals(stick.centerX() + 30, GamePadView.stickKnob.bounds.centerX(), 2);
        assertEquals(stick.centerY(), GamePadView.stickKnob.bounds.centerY(), 2);
        // The pointer keeps the stick outside its base; the travel is clamped to the base.
        touch(MotionEvent.ACTION_MOVE, stick.centerX() - 200, stick.centerY() - 200);
        // Full travel is the base radius, 60 pixels times the pixel scale cut to an int, times
        // 1.2; with a scale of 1 this is 128 - 72 = 56 on both axes.
        int full = (int) (128 - (int) (60 * Main.pixelScales[0]) * 1.2f);
        assertEquals(full, GamePadView.stickLX, 1);
        assertEquals(full, GamePadView.stickLY, 1);
        // The stick bytes go out in an 's' packet: byte 6 holds stickLX and byte 7 stickLY.
        waitFor(() -> server.packets().stream().anyMatch(p -> p[0] == 's' && (p[6] & 0xFF) == GamePadView.stickLX && (p[7] & 0xFF) == GamePadView.stickLY));
        touch(MotionEvent.ACTION_UP, 0, 0);
        // Lifting the finger recentres the stick.
        assertEquals(128, GamePadView.stickLX);
        // A cancelled gesture lets go of a stick held by a finger other than the first.
        touch(MotionEvent.ACTION_DOWN, 0, 0, stick.centerX() + 30, stick.centerY());
        // The stick is held by the second pointer, index 1, since the first touches at 0,0.
        assertEquals(1, GamePadView.leftStickPointer);
        touch(MotionEvent.ACTION_CANCEL, 0, 0, stick.centerX() + 30, stick.centerY());
        assertEquals(-1, GamePadView.leftStickPointer);

        Rect toggle = GamePadView.switchImage.bounds;
        touch(MotionEvent.ACTION_DOWN, toggle.centerX(), toggle.centerY());
        touch(MotionEvent.ACTION_MOVE, toggle.centerX(), toggle.centerY());
        // A down then a move on the switch sets stickMode to 1.
        assertEquals(1, GamePadView.stickMode);
        touch(MotionEvent.ACTION_UP, 0, 0);
        touch(MotionEvent.ACTION_DOWN, toggle.centerX(), toggle.centerY());
        touch(MotionEvent.ACTION_UP, 0, 0);
        touch(MotionEvent.ACTION_DOWN, toggle.centerX(), toggle.centerY());
        // Two more presses bring the mode back to 0, so it wraps; the value has already changed on
        // the down, before any lift.
        assertEquals(0, GamePadView.stickMode);
        touch(MotionEvent.ACTION_UP, 0, 0);
    }

    @Test
    public void mouseTouchesGiveThePositionAndTheClickBits() throws Exception {
        connect(2, 1);
        // The mouse layout is checked in landscape, where layoutMode comes out as 3.
        drawOverlay(new Canvas(Bitmap.createBitmap(470, 320, Bitmap.Config.ARGB_8888)));
        assertEquals(3, GamePadView.layoutMode);
        touch(MotionEvent.ACTION_DOWN, 235, 160);
        assertEquals(257, GamePadView.mouseX);
        assertEquals(140, GamePadView.mouseY);
        // Byte 6 of the 'c' packet is the mouse Y of 140.
        waitFor(() -> received(server, 'c', 'Z', 0xFF, 0xDF, 1, 1, 140, 0));
        touch(MotionEvent.ACTION_UP, 0, 0);
        touch(MotionEvent.ACTION_DOWN, 10, 300);
        // A touch near the bottom-left corner clears bit 3 of the click mask.
        assertEquals(0xFFF7, GamePadView.lastButtonMask);
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A new down near the top-left corner replaces that with bit 14 cleared; the mask holds
        // only the latest click.
        assertEquals(0xBFFF, GamePadView.lastButtonMask);
        touch(MotionEvent.ACTION_UP, 0, 0);
        assertEquals(0xFFFF, GamePadView.lastButtonMask);
        // The overlay gives back a pointer icon even when called with a null event.
        assertNotNull(Main.overlayView.onResolvePointerIcon(null, 0));
    }

    @Test
    public void touchingTheMenuOpensTheQuitPromptWhenTheFingerLifts() throws Exception {
        connect(0, 1);
        drawOverlay();
        Rect menu = GamePadView.menuImage.bounds;
        touch(MotionEvent.ACTION_DOWN, menu.centerX(), menu.centerY());
        // The down only marks the menu as touched; no prompt opens yet.
        assertEquals(1, GamePadView.menuTouched);
        assertFalse(ShadowDialog.getLatestDialog() instanceof support.PromptDialog);
        touch(MotionEvent.ACTION_UP, 0, 0);
        support.PromptDialog prompt = (support.PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("QUIT?", prompt.controller.title);
        // Opening the prompt on the lift also clears menuTouched.
        assertEquals(0, GamePadView.menuTouched);
        assertNotNull(Main.overlayView.onResolvePointerIcon(null, 0));
    }

    @Test
    public void controllerKeysAndAxesSetTheMaskAndTheStickBytes() {
        Main main = launch(0);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X));
        // Controller button X clears bit 7 of the mask; its release sets it back.
        assertEquals(0xFF7F, GamePadView.buttonMask);
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_X));
        assertEquals(0xFFFF, GamePadView.buttonMask);

        // Device 99 can't be looked up (a controller just unplugged), so only its axis scan is skipped.
        main.leftStickXAxis = MotionEvent.AXIS_X;
        main.leftStickYAxis = MotionEvent.AXIS_Y;
        main.rightStickXAxis = MotionEvent.AXIS_Z;
        main.rightStickYAxis = MotionEvent.AXIS_RZ;
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        coords.setAxisValue(MotionEvent.AXIS_X, 0.8f);
        coords.setAxisValue(MotionEvent.AXIS_Y, -1.0f);
        coords.setAxisValue(MotionEvent.AXIS_Z, 0.01f);
        coords.setAxisValue(MotionEvent.AXIS_RZ, 0.9f);
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        // Device id 99 and SOURCE_JOYSTICK come from the arguments of MotionEvent.obtain.
        main.dispatchGenericMotionEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 99, 0, InputDevice.SOURCE_JOYSTICK, 0));
        assertEquals(237, GamePadView.stickLX);
        // A full negative deflection of -1.0 gives the low end, 0.
        assertEquals(0, GamePadView.stickLY);
        // A tiny value of 0.01 leaves the stick at the centre, 128.
        assertEquals(128, GamePadView.stickRX);
        assertEquals(242, GamePadView.stickRY);
    }
}
