/*
 * Tests the start of the program: extracting the skin, the startup dialog with its three mode
 * buttons, the slot dialog each mode opens, a slot click that starts service discovery, the back
 * key in the dialogs and while waiting, and button highlighting on focus and touch. Ending the
 * program shows up in these tests as a SecurityException together with a new entry in the
 * harness's exits list. launch(n) clicks mode button n and leaves the slot dialog showing.
 */
package app.net;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.solravia.fpse64remote.Main;
import com.solravia.fpse64remote.R;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppHarness {
    @Test
    public void startExtractsTheSkinAndShowsTheThreeModeButtons() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        File skin = new File(Main.dataDir, "skin");
        // All 60 skin files land in the skin folder, and a button mask is 120 x 120 pixels at 4
        // bytes each.
        assertEquals(60, skin.list().length);
        assertEquals(new File(skin, "button0.raw").length(), 120 * 120 * 4);
        assertTrue(main.startupDialog.isShowing());
        assertNotNull(main.startupDialog.findViewById(R.id.imageButton));
        // Main keeps the third mode button of the startup dialog as bottomButton.
        assertSame(Main.bottomButton, main.startupDialog.findViewById(R.id.imageButton3));
        assertSame(SharedHolder.shared, Main.touchSource);
    }

    @Test
    public void modeButtonsSetTheLayoutAndOpenTheSlotDialog() {
        Main main = launch(1);
        assertEquals(1, Main.gamepadMode);
        // Picking a mode closes the startup dialog and opens the slot dialog.
        assertFalse(main.startupDialog.isShowing());
        assertTrue(main.spareDialog.isShowing());
        assertNotNull(main.spareDialog.findViewById(0x7f08015b));

        main = launch(2);
        assertEquals(2, Main.gamepadMode);
        // The slot dialog of mode 2 holds a different set of views: one id is there and another is
        // absent.
        assertNotNull(main.spareDialog.findViewById(0x7f080159));
        assertNull(main.spareDialog.findViewById(0x7f08015a));
    }

    @Test
    public void slotButtonSetsTheSlotAndStartsDiscovery() {
        Main main = launch(0);
        // A slot click sets Main.mode, closes the slot dialog, creates the overlay and starts
        // discovery with the two listener types.
        Main.extraButton4.performClick();
        assertEquals(4, Main.mode);
        assertFalse(main.spareDialog.isShowing());
        assertNotNull(Main.overlayView);
        assertTrue(main.discovery.menuItems instanceof ServiceDiscoveryListener);
        assertTrue(main.discovery.context instanceof ServiceResolveListener);
        // A slot button still sets the mode after its dialog has closed.
        Main.extraButton2.performClick();
        assertEquals(2, Main.mode);
    }

    @Test
    public void backInTheDialogsEndsTheProgramAndOtherKeysGoToTheDialog() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        Main start = Robolectric.buildActivity(Main.class).setup().get();
        // Back in the startup dialog ends the program.
        assertThrows(SecurityException.class, () -> start.startupDialog.dispatchKeyEvent(back));
        Main main = launch(0);
        // A key other than back goes to the dialog and keeps it open; exits still holds only the
        // earlier exit.
        main.spareDialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertTrue(main.spareDialog.isShowing());
        assertEquals(1, exits.size());
        // Back in the slot dialog ends the program a second time.
        assertThrows(SecurityException.class, () -> main.spareDialog.dispatchKeyEvent(back));
        assertEquals(2, exits.size());
    }

    @Test
    public void backWhileWaitingOpensTheQuitPromptWhoseNoOnlyClosesIt() throws Exception {
        Main main = launch(0);
        // Launched but not connected, back opens the quit prompt.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        support.PromptDialog prompt = (support.PromptDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertEquals("QUIT?", prompt.controller.title);
        assertEquals("NO", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The main looper runs for 10 ms so the dismissal takes effect.
        idle(10);
        assertFalse(prompt.isShowing());
        assertTrue(exits.isEmpty());

        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        support.PromptDialog again = (support.PromptDialog) ShadowDialog.getLatestDialog();
        assertEquals("YES", again.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertThrows(SecurityException.class, () -> {
            // YES ends the program, which throws out of the click or the idle that follows it.
            again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(10);
        });
        assertEquals(1, exits.size());
    }

    @Test
    public void focusAndTouchHighlightAButtonAndTheTouchGoesOnToTheClick() throws Exception {
        Main main = launch(0);
        View slot2 = Main.extraButton2;
        // Gaining focus tints the button with HIGHLIGHT, and losing it clears the tint to null.
        slot2.getOnFocusChangeListener().onFocusChange(slot2, true);
        assertSame(FocusHighlightListener.HIGHLIGHT, slot2.getBackgroundTintList());
        slot2.getOnFocusChangeListener().onFocusChange(slot2, false);
        assertNull(slot2.getBackgroundTintList());

        MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0);
        // The button takes the down and is highlighted while pressed.
        assertTrue(slot2.dispatchTouchEvent(down));
        assertSame(FocusHighlightListener.HIGHLIGHT, slot2.getBackgroundTintList());
        slot2.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // After the lift and a short idle the tint is gone and the click has run, setting mode 2
        // and closing the dialog.
        idle(10);
        assertNull(slot2.getBackgroundTintList());
        assertEquals(2, Main.mode);
        assertFalse(main.spareDialog.isShowing());
    }
}
