/*
 * Turns each touch MotionEvent into the on-screen pad state held in GamePadView's static fields.
 * First it records, per pointer id masked to 0..255, whether the pointer is down and its last
 * position. Then, if the overlay view exists and GamePadView.loaded is nonzero, it clears knob
 * positions and button flags and walks ids 0 up to the highest id seen, hit-testing the mode
 * switch, menu image, colour-keyed buttons, direction pad and two sticks. At the end it packs
 * buttons 0..15 into inverted masks, sets pollThread.dirty when a derived value changes, and
 * writes the stick and mask outputs; the switch, quit prompt and a held pointer in layoutMode 3 or
 * above return before those writes.
 */
package app.net;

import android.util.SparseArray;
import android.view.MotionEvent;
import android.widget.TextView;

import com.solravia.fpse64remote.Main;

import support.DialogBuilder;
import support.DialogController;
import support.PromptDialog;

/**
 * Touch/multi-pointer logic for the on-screen game pad.
 */
public final class TouchController extends TouchHandler {

    /**
     * Indexed by pointer id masked with 0xFF, so 256 entries cover every masked id; entries
     * persist across events until the pointer lifts or ACTION_UP/ACTION_CANCEL clears them.
     */
    public final boolean[] pointerDown = new boolean[256];
    /**
     * Last position per pointer id; ACTION_UP/ACTION_CANCEL set it to -1, which the layoutMode 3
     * checks treat as no stored touch, while untouched entries start at 0.
     */
    public final int[] pointerX = new int[256];
    public final int[] pointerY = new int[256];
    public final d2.e_2[] slots = new d2.e_2[16];

    public TouchController() {
        for (int i = 0; i < 16; i++) {
            slots[i] = new d2.e_2(7);
        }
    }

    @Override
    public final void onTouch(MotionEvent event) {
        // The low 8 bits give the action code; for ACTION_POINTER_DOWN/UP the next byte holds the
        // pointer index, so action 0x0105 means code 5 (ACTION_POINTER_DOWN) for pointer index 1.
        int action = event.getAction();
        int actionCode = action & 0xFF;
        // Return values are discarded; these calls change no state.
        event.getX();
        event.getY();
        event.getPressure();

        // Becomes the highest pointer id involved in this event, which bounds every later loop
        // over pointer ids.
        int changedIndex = 0;

        int[] yBuf = pointerY;
        int[] xBuf = pointerX;
        boolean[] down = pointerDown;

        if (actionCode == MotionEvent.ACTION_POINTER_DOWN) {
            // The index is turned into a pointer id, because the tables are keyed by id, which
            // stays stable while other fingers come and go.
            int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pt = event.getPointerId(pointerIndex);
            if (pt > 0) {
                changedIndex = pt;
            }
            down[pt & 0xFF] = true;
        } else if (actionCode == MotionEvent.ACTION_POINTER_UP) {
            int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
            int pt = event.getPointerId(pointerIndex);
            if (pt > 0) {
                changedIndex = pt;
            }
            down[pt & 0xFF] = false;
        } else if (actionCode == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN marks every pointer in the event as down and records the largest id
            // among them.
            int maxId = 0;
            for (int i = 0; i < event.getPointerCount(); i++) {
                int pt = event.getPointerId(i);
                if (pt > maxId) {
                    maxId = pt;
                }
                down[pt & 0xFF] = true;
            }
            changedIndex = maxId;
        } else if (actionCode == MotionEvent.ACTION_UP || actionCode == MotionEvent.ACTION_CANCEL) {
            // Clears every entry, not just ids in the event, so no pointer stays held after the
            // gesture ends.
            for (int i = 0; i < 256; i++) {
                down[i & 0xFF] = false;
                xBuf[i & 0xFF] = -1;
                yBuf[i & 0xFF] = -1;
            }
        }

        // Only pointers marked down get new positions. On ACTION_POINTER_UP the lifted pointer is
        // still in the event, but its flag is already false, so its last position stays. Lifted
        // pointers still count for changedIndex, so a stick's owner is seen letting go.
        for (int i = 0; i < event.getPointerCount(); i++) {
            int pt = event.getPointerId(i);
            if (pt > changedIndex) {
                changedIndex = pt;
            }
            if (down[pt & 0xFF]) {
                xBuf[pt & 0xFF] = (int) event.getX(i);
                yBuf[pt & 0xFF] = (int) event.getY(i);
            }
        }

        // Without the overlay view nothing else happens, but the pointer tables above are already
        // updated for the next event.
        GamePadView pad = Main.overlayView;
        if (pad == null) {
            return;
        }

        // Ids above maxPt are never visited. With ids 0 and 3 in the event, maxPt is 3 and ids 1
        // and 2 are visited but skipped later if not down.
        int maxPt = changedIndex & 0xFF;

        // These keep the knob positions from before this event so the end can set dirty only when
        // a knob moved; prevRX/prevRY hold the left knob and prevLX/prevLY the right one.
        int prevRX = GamePadView.leftKnobX;
        int prevRY = GamePadView.leftKnobY;
        int prevLX = GamePadView.rightKnobX;
        int prevLY = GamePadView.rightKnobY;

        // Returns after the previous knob values are saved but before anything is reset, leaving
        // the pad state from the last event as it was.
        if (GamePadView.loaded == 0) {
            return;
        }

        // Knobs stay at -1 unless a stick claims a pointer below; a released stick therefore
        // differs from its saved position and marks the pad dirty.
        GamePadView.leftKnobX = -1;
        GamePadView.leftKnobY = -1;
        GamePadView.rightKnobX = -1;
        GamePadView.rightKnobY = -1;

        // Both flag arrays are rebuilt from scratch from the pointers held now, so a lifted finger
        // releases its buttons without any explicit release step.
        for (int i = 0; i < 28; i++) {
            GamePadView.buttonVisible[i] = false;
        }
        for (int i = 0; i < 28; i++) {
            GamePadView.buttonPressed[i] = false;
        }

        // Bits start set and are cleared while held. In landscape, x below width/16 counts as the
        // left edge and y beyond height*7/8 as the bottom strip. Elsewhere the touch is mapped to
        // mouseX and mouseY. At 1920x1080, a touch at (960, 540) gives 65 +
        // 960*384/1920 = 257 and 20 + 540*240/1080 = 140.
        if (GamePadView.layoutMode == 3) {
            // Sets bits 3, 13 and 14 (8 | 0x2000 | 0x4000), the three bits the loop below may
            // clear.
            GamePadView.lastButtonMask |= 0x6008;
            for (int i = 0; i <= maxPt; i++) {
                // Only in landscape is anything tested; in portrait the three bits stay set.
                if (GamePadView.viewWidth > GamePadView.viewHeight) {
                    if (xBuf[i] != -1
                            && xBuf[i] < GamePadView.viewWidth / 16
                            && yBuf[i] > GamePadView.viewHeight - GamePadView.viewHeight / 8) {
                        if (down[i]) {
                            GamePadView.lastButtonMask &= ~8;
                        }
                    } else if (xBuf[i] != -1
                            && xBuf[i] < GamePadView.viewWidth / 16
                            && yBuf[i] < GamePadView.viewHeight / 8) {
                        if (down[i]) {
                            GamePadView.lastButtonMask &= ~0x4000;
                        }
                    } else {
                        if (down[i]) {
                            GamePadView.lastButtonMask &= ~0x2000;
                        }
                        // Runs for any pointer with a stored position, even a lifted one, and
                        // later ids overwrite earlier ones, so the highest id with a position
                        // outside the two corners sets mouseX and mouseY.
                        if (xBuf[i] != -1 || yBuf[i] != -1) {
                            SparseArray dev = Main.inputDevices;
                            GamePadView.mouseX = 65 + xBuf[i] * 384 / GamePadView.viewWidth;
                            GamePadView.mouseY = 20 + yBuf[i] * 240 / GamePadView.viewHeight;
                        }
                    }
                }
            }
        }

        // Both sticks default to 128, the centred value, for any stick no pointer claims in this
        // event.
        int stickGx = 128;
        int stickGy = 128;
        int stickRx = 128;
        int stickRy = 128;

        for (int i = 0; i <= maxPt; i++) {
            // An owner id that is no longer down gives up its claim; until then the stick or pad
            // keeps following that pointer even after it leaves the control's area.
            if (i == GamePadView.leftStickPointer && !down[i]) {
                GamePadView.leftStickPointer = -1;
            }
            if (i == GamePadView.rightStickPointer && !down[i]) {
                GamePadView.rightStickPointer = -1;
            }
            if (i == GamePadView.dpadPointer && !down[i]) {
                GamePadView.dpadPointer = -1;
            }
            // These checks look at pointer 0 on every pass, whatever i is; clearing switchLatch
            // only after pointer 0 lifts makes one press step stickMode once.
            if (GamePadView.switchLatch == 1 && !down[0]) {
                GamePadView.switchLatch = 0;
            }
            // The quit prompt opens when pointer 0 lifts after touching the menu image while
            // connected; the early return skips the remaining pointers and all final outputs for
            // this event.
            if (GamePadView.menuTouched == 1 && !down[0] && Main.connected) {
                PromptDialog dlg = new DialogBuilder(Main.instance).create();
                DialogController controller = dlg.controller;
                controller.title = "QUIT?";
                TextView messageView = controller.titleView;
                if (messageView != null) {
                    messageView.setText("QUIT?");
                }
                dlg.setButton(-1, "YES", new QuitClickListener(0));
                dlg.setButton(-2, "NO", new QuitClickListener(1));
                dlg.getWindow().setBackgroundDrawableResource(2131034714);
                dlg.getWindow().getDecorView()
                        .setSystemUiVisibility(Main.instance.getWindow().getDecorView().getSystemUiVisibility());
                dlg.getWindow().getDecorView().setSystemUiVisibility(0x1002);
                dlg.setCancelable(false);
                dlg.getWindow().setFlags(8, 8);
                dlg.show();
                dlg.getWindow().clearFlags(8);
                // Cleared so the prompt opens once per menu touch.
                GamePadView.menuTouched = 0;
                return;
            }
            // The release checks above run first so that lifted ids still drop their stick and pad
            // claims before being skipped here.
            if (!down[i]) {
                continue;
            }

            int tx = xBuf[i];
            // y is taken relative to padOffsetY; x stays in view coordinates.
            int ty = yBuf[i] - GamePadView.padOffsetY;

            // Only pointer 0 in layoutMode 2 can hit the switch. stickMode cycles 0, 1, 2, 0.
            // The pad outputs are reset to the released state: buttonMask 0xFFFF and centred sticks
            // at 128.
            if (i == 0 && GamePadView.layoutMode == 2
                    && tx >= GamePadView.switchImage.left
                    && tx < GamePadView.switchImage.left
                            + GamePadView.switchImage.width * pad.scale
                    && ty >= GamePadView.switchImage.top
                    && ty < GamePadView.switchImage.top
                            + GamePadView.switchImage.height * pad.scale
                    && GamePadView.switchLatch == 0) {
                // Setting switchLatch and returning means later pointers and the final mask writes
                // are skipped; the outputs keep the released values just set.
                if (GamePadView.stickMode == 2) {
                    GamePadView.stickMode = 0;
                } else {
                    GamePadView.stickMode++;
                }
                GamePadView.pollThread.dirty = true;
                GamePadView.buttonMask = 0xFFFF;
                GamePadView.stickLY = 128;
                GamePadView.stickLX = 128;
                GamePadView.stickRY = 128;
                GamePadView.stickRX = 128;
                GamePadView.switchLatch = 1;
                return;
            }

            // Touching the menu only arms menuTouched; the prompt opens later when pointer 0
            // lifts.
            if (i == 0 && GamePadView.menuTouched == 0 && GamePadView.menuImage != null
                    && tx >= GamePadView.menuImage.left
                    && tx < GamePadView.menuImage.left
                            + GamePadView.menuImage.width * Main.pixelScales[0x20]
                    && ty >= GamePadView.menuImage.top
                    && ty < GamePadView.menuImage.top
                            + GamePadView.menuImage.height * Main.pixelScales[0x20]) {
                GamePadView.menuTouched = 1;
            }

            // layoutMode 3 and above end at the first held pointer, before the stick and mask
            // outputs at the end are written.
            if (GamePadView.layoutMode >= 3) {
                return;
            }

            int bIdx = GamePadView.leftStickPointer;
            boolean[] drawnByView = GamePadView.buttonEnabled;
            // A pointer that owns a stick is not tested against any button, so dragging a stick
            // across a button cannot press it.
            if (i != bIdx && i != GamePadView.rightStickPointer) {
                for (int j = 0; j < GamePadView.buttonCount; j++) {
                    int lookupY;
                    // Buttons below 0x13 are tested in y relative to padOffsetY; the rest use the
                    // raw screen y.
                    if (j < 0x13) {
                        lookupY = yBuf[i] - GamePadView.padOffsetY;
                    } else {
                        lookupY = yBuf[i];
                    }

                    // In layoutMode 2, button 0 is tested only when stickMode is 2, and button
                    // 1 only when it is not 0. layoutMode 4 tests only buttons 0 and 1.
                    if (j == 0 && GamePadView.layoutMode == 2 && GamePadView.stickMode != 2) {
                        continue;
                    }
                    if (j == 1 && GamePadView.layoutMode == 2 && GamePadView.stickMode == 0) {
                        continue;
                    }
                    if (GamePadView.layoutMode == 4 && j > 1) {
                        continue;
                    }

                    // Buttons above 0x12 reuse the scale of button j - 0x13, so button 0x13 is
                    // sized with pixelScales[0].
                    if (j > 0x12) {
                        pad.touchScale = Main.pixelScales[j - 0x13];
                    } else {
                        pad.touchScale = Main.pixelScales[j];
                    }

                    PadImage btn = GamePadView.buttonImages[j];
                    // A hit needs an image plus one visibility case (portrait with j below 0x11,
                    // drawnByView[j], or buttons 0x11/0x12 in layoutMode 2 with a matching
                    // stickMode) and a touch inside the scaled bounding box.
                    if (btn != null
                            && (GamePadView.viewWidth < GamePadView.viewHeight && j < 0x11
                                    || drawnByView[j]
                                    || j == 0x11 && GamePadView.layoutMode == 2 && GamePadView.stickMode < 2
                                    || j == 0x12 && GamePadView.layoutMode == 2 && GamePadView.stickMode == 0)
                            && tx >= btn.left
                            && tx < btn.left + (int) (btn.width * pad.touchScale)
                            && lookupY >= btn.top
                            && lookupY < btn.top + (int) (btn.height * pad.touchScale)) {

                        // The button bitmap's colour under the touch identifies the pressed button.
                        byte[] colorMap = GamePadView.buttonMasks[j];
                        // Converts the touch back to unscaled bitmap coordinates at 4 bytes per
                        // pixel, with the x index multiplied by btn.height. For example, with
                        // touchScale 2 and btn.height 50, a touch 10 px right and 6 px down of
                        // the origin gives column 3, row 5 and offset (5*50+3)*4 = 1012.
                        int column = (int) ((lookupY - btn.top) / pad.touchScale);
                        int row = (int) ((tx - btn.left) / pad.touchScale);
                        int offset = (row * btn.height + column) * 4;

                        // Byte 0 of the pixel is skipped and bytes 1, 2 and 3 give the low, middle
                        // and high colour bytes; bytes (any, 0x10, 0x20, 0x30) give 0x302010.
                        int color = 0xFFFFFF & (((colorMap[offset + 1] & 0xFF)
                                | (((colorMap[offset + 2] & 0xFF) << 8)
                                | ((colorMap[offset + 3] & 0xFF) << 16))));

                        // The first k whose maskColors value equals the colour wins. Entries
                        // 0x10 to 0x13 each set two of buttons 12 to 15 (12+13, 13+14, 14+15,
                        // 15+12).
                        if (color > 0) {
                            // A colour of 0 sets nothing; a nonzero colour on button 0 makes this
                            // pointer the direction-pad owner.
                            if (j == 0) {
                                GamePadView.dpadPointer = i;
                            }
                            // Buttons above 0x12 feed buttonPressed, which never reaches the masks
                            // below; only buttonVisible does.
                            if (j > 0x12) {
                                for (int k = 0; k < 28; k++) {
                                    if (GamePadView.maskColors[k] == color) {
                                        if (k < 16) {
                                            GamePadView.buttonPressed[k] = true;
                                        } else if (k == 0x10) {
                                            GamePadView.buttonPressed[12] = true;
                                            GamePadView.buttonPressed[13] = true;
                                        } else if (k == 0x11) {
                                            GamePadView.buttonPressed[13] = true;
                                            GamePadView.buttonPressed[14] = true;
                                        } else if (k == 0x12) {
                                            GamePadView.buttonPressed[15] = true;
                                            GamePadView.buttonPressed[14] = true;
                                        } else if (k == 0x13) {
                                            GamePadView.buttonPressed[15] = true;
                                            GamePadView.buttonPressed[12] = true;
                                        }
                                        break;
                                    }
                                }
                            } else {
                                for (int k = 0; k < 28; k++) {
                                    if (GamePadView.maskColors[k] == color) {
                                        if (k < 16) {
                                            GamePadView.buttonVisible[k] = true;
                                        } else if (k == 0x10) {
                                            GamePadView.buttonVisible[12] = true;
                                            GamePadView.buttonVisible[13] = true;
                                        } else if (k == 0x11) {
                                            GamePadView.buttonVisible[13] = true;
                                            GamePadView.buttonVisible[14] = true;
                                        } else if (k == 0x12) {
                                            GamePadView.buttonVisible[15] = true;
                                            GamePadView.buttonVisible[14] = true;
                                        } else if (k == 0x13) {
                                            GamePadView.buttonVisible[15] = true;
                                            GamePadView.buttonVisible[12] = true;
                                        } else if (k >= 0x14) {
                                            // Entry k also sets every button marked in row k -
                                            // 0x14 of keyStates; for example, k = 0x15 reads
                                            // keyStates[16..31].
                                            GamePadView.buttonVisible[k] = true;
                                            for (int c = 0; c < 16; c++) {
                                                if (GamePadView.keyStates[(k - 0x14) * 16 + c]) {
                                                    GamePadView.buttonVisible[c] = true;
                                                }
                                            }
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                        // A hit moves straight on to the next button, so the angle code below runs
                        // only for the pad owner once its touch is outside button 0's box or the
                        // box is not tested.
                        continue;
                    }

                    // A pointer held on the direction pad maps its angle to one or two directions.
                    if (j == 0) {
                        // The smaller offset divided by the larger picks one direction when at
                        // most 0.5 and two otherwise. From the cases, bit 13 is +x, 15 is -x, 14
                        // is +y (downward) and 12 is -y. Offsets (30, 10) give 10/30 = 0.33, only
                        // 13; offsets (30, 20) give 0.67, bits 13 and 14.
                        if (GamePadView.dpadPointer != -1 && i == GamePadView.dpadPointer) {
                            // The pad centre uses pixelScales[0] rather than touchScale, which may
                            // still hold the scale of the last button tested.
                            float dRel = tx - (btn.left
                                    + (int) (btn.halfWidth * Main.pixelScales[j]));
                            float yRel = lookupY - (GamePadView.buttonImages[j].top
                                    + (int) (GamePadView.buttonImages[j].halfHeight * Main.pixelScales[j]));
                            if (dRel >= 0.0f && yRel >= 0.0f) {
                                if (dRel > yRel) {
                                    if (yRel / dRel <= 0.5f) {
                                        GamePadView.buttonVisible[13] = true;
                                    } else {
                                        GamePadView.buttonVisible[14] = true;
                                        GamePadView.buttonVisible[13] = true;
                                    }
                                } else if (dRel / yRel <= 0.5f) {
                                    GamePadView.buttonVisible[14] = true;
                                } else {
                                    GamePadView.buttonVisible[13] = true;
                                    GamePadView.buttonVisible[14] = true;
                                }
                            } else if (dRel >= 0.0f && yRel < 0.0f) {
                                float yAbs = -yRel;
                                if (dRel > yAbs) {
                                    if (yAbs / dRel <= 0.5f) {
                                        GamePadView.buttonVisible[13] = true;
                                    } else {
                                        GamePadView.buttonVisible[12] = true;
                                        GamePadView.buttonVisible[13] = true;
                                    }
                                } else if (dRel / yAbs <= 0.5f) {
                                    GamePadView.buttonVisible[12] = true;
                                } else {
                                    GamePadView.buttonVisible[12] = true;
                                    GamePadView.buttonVisible[13] = true;
                                }
                            } else if (dRel < 0.0f && yRel >= 0.0f) {
                                float xAbs = -dRel;
                                if (xAbs > yRel) {
                                    if (yRel / xAbs <= 0.5f) {
                                        GamePadView.buttonVisible[15] = true;
                                    } else {
                                        GamePadView.buttonVisible[14] = true;
                                        GamePadView.buttonVisible[15] = true;
                                    }
                                } else if (xAbs / yRel <= 0.5f) {
                                    GamePadView.buttonVisible[14] = true;
                                } else {
                                    GamePadView.buttonVisible[15] = true;
                                    GamePadView.buttonVisible[14] = true;
                                }
                            } else {
                                float xAbs = -dRel;
                                float yAbs = -yRel;
                                if (xAbs > yAbs) {
                                    if (yAbs / xAbs <= 0.5f) {
                                        GamePadView.buttonVisible[15] = true;
                                    } else {
                                        GamePadView.buttonVisible[12] = true;
                                        GamePadView.buttonVisible[15] = true;
                                    }
                                } else if (xAbs / yAbs <= 0.5f) {
                                    GamePadView.buttonVisible[12] = true;
                                } else {
                                    GamePadView.buttonVisible[12] = true;
                                    GamePadView.buttonVisible[15] = true;
                                }
                            }
                        }
                    }
                }
            }

            // Left stick. The dead zone is 10 and full travel is 115, so scale = (dist - 10) /
            // 105; dist 62.5 gives 0.5. The axis is clamped to ±halfWidth*touchScale and output as
            // 128 + v*scale*1.2, then clamped to 0..255. With a limit of 100, v = 100 gives 248 at
            // scale 1 and 188 at scale 0.5. yRel grows upward, so up gives values below 128.
            if (GamePadView.layoutMode == 2
                    && GamePadView.stickMode < 2
                    && GamePadView.leftStick != null) {
                pad.touchScale = Main.pixelScales[0];
                GamePadView.stickDeadZone = 10;
                GamePadView.stickRange = 115;

                float dRel = tx - (GamePadView.leftStick.left
                        + (int) (GamePadView.leftStick.halfWidth * pad.touchScale));
                float xVal = dRel;
                float yRel = GamePadView.leftStick.top
                        + (int) (GamePadView.leftStick.halfHeight * pad.touchScale) - ty;
                float dist = (float) Math.sqrt(yRel * yRel + dRel * dRel);

                // A pointer takes the stick if it already owns it, or if it lands outside the dead
                // zone within buttonImages[0]'s box while the box is shown or the view is
                // portrait; after that it is tracked anywhere until lifted.
                if (i == GamePadView.leftStickPointer
                        || ((GamePadView.viewWidth < GamePadView.viewHeight || drawnByView[0])
                                && dist >= GamePadView.stickDeadZone
                                && tx >= GamePadView.buttonImages[0].left
                                && tx < GamePadView.buttonImages[0].left
                                        + (int) (GamePadView.buttonImages[0].width * pad.touchScale)
                                && ty >= GamePadView.buttonImages[0].top
                                && ty < GamePadView.buttonImages[0].top
                                        + GamePadView.buttonImages[0].height * pad.touchScale)) {

                    GamePadView.leftStickPointer = i;
                    // Knob positions are offsets from the stick image's top-left corner.
                    GamePadView.leftKnobX = tx - GamePadView.leftStick.left;
                    GamePadView.leftKnobY = ty - GamePadView.leftStick.top;

                    float scale = (dist - GamePadView.stickDeadZone)
                            / (GamePadView.stickRange - GamePadView.stickDeadZone);
                    if (scale < 0.0f) {
                        scale = 0.0f;
                    }
                    if (scale > 1.0f) {
                        scale = 1.0f;
                    }

                    // Both axes are clamped to the half-width; the half-height is not used here.
                    float maxOff = GamePadView.leftStick.halfWidth * pad.touchScale;
                    if (xVal > maxOff) {
                        xVal = maxOff;
                    }
                    if (yRel > maxOff) {
                        yRel = maxOff;
                    }
                    float minOff = -GamePadView.leftStick.halfWidth * pad.touchScale;
                    if (xVal < minOff) {
                        xVal = minOff;
                    }
                    if (yRel < minOff) {
                        yRel = minOff;
                    }

                    stickRx = (int) (xVal * scale * 1.2f + 128.0f);
                    stickRy = (int) (128.0f - yRel * scale * 1.2f);
                    if (stickRx > 255) {
                        stickRx = 255;
                    }
                    if (stickRx < 0) {
                        stickRx = 0;
                    }
                    if (stickRy > 255) {
                        stickRy = 255;
                    }
                    if (stickRy < 0) {
                        stickRy = 0;
                    }
                }
            }

            // Second stick, following the same rules with pixelScales[1] and buttonImages[1]. It
            // reuses stickDeadZone and stickRange, which are assigned only in the block above.
            if (GamePadView.layoutMode == 2
                    && GamePadView.stickMode == 0
                    && GamePadView.rightStick != null) {
                float dRel = tx - (GamePadView.rightStick.left
                        + (int) (GamePadView.rightStick.halfWidth * Main.pixelScales[1]));
                float xVal = dRel;
                float yRel = GamePadView.rightStick.top
                        + (int) (GamePadView.rightStick.halfHeight * Main.pixelScales[1]) - ty;
                float dist = (float) Math.sqrt(yRel * yRel + dRel * dRel);

                // Same claim rule as the first stick, applied to buttonImages[1].
                if (i == GamePadView.rightStickPointer
                        || ((GamePadView.viewWidth < GamePadView.viewHeight || drawnByView[1])
                                && dist >= GamePadView.stickDeadZone
                                && tx >= GamePadView.buttonImages[1].left
                                && tx < (int) GamePadView.buttonImages[1].width * Main.pixelScales[1]
                                        + GamePadView.buttonImages[1].left
                                && ty >= GamePadView.buttonImages[1].top
                                && ty < GamePadView.buttonImages[1].top
                                        + (int) (GamePadView.buttonImages[1].height * Main.pixelScales[1]))) {

                    GamePadView.rightStickPointer = i;
                    // Like the left knob, stored as an offset from the stick image's top-left
                    // corner.
                    GamePadView.rightKnobX = tx - GamePadView.rightStick.left;
                    GamePadView.rightKnobY = ty - GamePadView.rightStick.top;

                    float scale = (dist - GamePadView.stickDeadZone)
                            / (GamePadView.stickRange - GamePadView.stickDeadZone);
                    if (scale < 0.0f) {
                        scale = 0.0f;
                    }
                    if (scale > 1.0f) {
                        scale = 1.0f;
                    }

                    if (xVal > GamePadView.rightStick.halfWidth * Main.pixelScales[1]) {
                        xVal = GamePadView.rightStick.halfWidth * Main.pixelScales[1];
                    }
                    if (yRel > GamePadView.rightStick.halfWidth * Main.pixelScales[1]) {
                        yRel = GamePadView.rightStick.halfWidth * Main.pixelScales[1];
                    }
                    if (xVal < -GamePadView.rightStick.halfWidth * Main.pixelScales[1]) {
                        xVal = -GamePadView.rightStick.halfWidth * Main.pixelScales[1];
                    }
                    if (yRel < -GamePadView.rightStick.halfWidth * Main.pixelScales[1]) {
                        yRel = -GamePadView.rightStick.halfWidth * Main.pixelScales[1];
                    }

                    stickGx = (int) (xVal * 1.2f * scale + 128.0f);
                    stickGy = (int) (128.0f - yRel * 1.2f * scale);
                    if (stickGx > 255) {
                        stickGx = 255;
                    }
                    if (stickGx < 0) {
                        stickGx = 0;
                    }
                    if (stickGy > 255) {
                        stickGy = 255;
                    }
                    if (stickGy < 0) {
                        stickGy = 0;
                    }
                }
            }
        }

        // Only moves of an active stick mark the pad dirty; a claimed stick whose pointer lifts
        // goes back to -1 and counts as a move.
        if ((prevRX != GamePadView.leftKnobX || prevRY != GamePadView.leftKnobY)
                && GamePadView.layoutMode == 2
                && GamePadView.stickMode < 2
                && GamePadView.leftStick != null) {
            GamePadView.pollThread.dirty = true;
        }
        if ((prevLX != GamePadView.rightKnobX || prevLY != GamePadView.rightKnobY)
                && GamePadView.layoutMode == 2
                && GamePadView.stickMode == 0
                && GamePadView.rightStick != null) {
            GamePadView.pollThread.dirty = true;
        }

        // maskLo has a 1 for each of buttons 0..15 that is not shown as held, so held buttons read
        // as 0; with only button 13 held it is 0xDFFF.
        int maskLo = 0;
        for (int i = 0; i < 0x10; i++) {
            if (!GamePadView.buttonVisible[i]) {
                maskLo |= 1 << i;
            }
        }

        // Inverting restores held buttons as 1s before bits 12..15 are taken; with maskLo 0xDFFF,
        // ~maskLo is 0xFFFF2000, shifted right by 12 and masked gives 2.
        int newMask = (~maskLo >> 12) & 0xF;
        GamePadView.dpadState = newMask;
        if (GamePadView.dpadState != GamePadView.lastDpadState) {
            GamePadView.lastDpadState = GamePadView.dpadState;
            // lastDpadState is updated even when Main.mode is not above 0, so the change is never
            // reported later.
            if (Main.mode > 0) {
                GamePadView.pollThread.dirty = true;
            }
        }

        // Bits 4..7 give the held state of buttons 4..7 in the same way.
        int touchMask = (~maskLo >> 4) & 0xF;
        GamePadView.faceState = touchMask;
        if (GamePadView.faceState != GamePadView.lastFaceState) {
            GamePadView.lastFaceState = GamePadView.faceState;
            if (Main.mode > 0) {
                GamePadView.pollThread.dirty = true;
            }
        }

        // 0x0F0F keeps the held bits of buttons 0..3 and 8..11, the ones not covered by the two
        // values above.
        touchMask = (~maskLo & 0x0F0F);
        GamePadView.buttonBits = touchMask;
        if (GamePadView.buttonBits != GamePadView.lastButtonBits) {
            GamePadView.lastButtonBits = GamePadView.buttonBits;
            if (Main.mode > 0) {
                GamePadView.pollThread.dirty = true;
            }
        }

        // The second stick's values go to stickRX/stickRY and the first stick's to
        // stickLX/stickLY; buttonMask keeps the 1-means-released form, matching the 0xFFFF the
        // switch writes.
        GamePadView.stickRX = stickGx;
        GamePadView.stickRY = stickGy;
        GamePadView.stickLX = stickRx;
        GamePadView.stickLY = stickRy;
        GamePadView.buttonMask = maskLo;
    }

}
