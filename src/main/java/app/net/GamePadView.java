/*
 * An Android view that draws an on-screen gamepad from a skin on disk while Main.connected is set,
 * and a waiting animation with the app logo while it is not. loadSkin parses skin/pad.ini and
 * loads each button's images and .raw masks into static arrays, restarts the PadPollThread, and
 * then sets loaded. layoutButtons does nothing until loaded is set; after that it turns each
 * element's percentage position into pixels for the current view size. onDraw calls layoutButtons
 * whenever the canvas size differs from the stored one, then picks an image per button from
 * dpadState, faceState, buttonBits and stickMode, which are updated outside this file. Nearly all
 * state is public static, so it outlives any single GamePadView instance and can be read and
 * written from other classes.
 */
package app.net;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.PointerIcon;
import android.view.View;

import com.solravia.fpse64remote.Main;
import com.solravia.fpse64remote.R;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Because nearly every field is static, a new instance shares the skin, layout and pad state of
 * the previous one; the constructor only replaces the shared paint and the stored Resources.
 * Instance fields hold just the layout scale, the waiting-animation step values and the decoded
 * logo.
 */
public final class GamePadView extends View {
    /**
     * Top edge, in pixels, of the band the pad is drawn in. onDraw sets it to three quarters of
     * the width in portrait (1080 wide gives 810) and to 0 in landscape. layoutButtons places the
     * non-multi buttons, the sticks, the switch and the menu inside the band below it.
     */
    public static int padOffsetY;
    public static Paint paint;
    /**
     * Radius of the waiting-animation circle. Zero means the cycle restarts, so the next frame
     * recomputes the start radius, colour and step values before drawing.
     */
    public static int circleRadius;
    /**
     * ARGB colour of the current waiting circle. It starts fully opaque and loses alpha as the
     * circle grows.
     */
    public static int circleColor;
    /**
     * Radius the waiting circle must pass before its colour steps again. Each step pushes it a
     * fixed distance past the current radius.
     */
    public static int nextStep;
    public static int stickLX = 128;
    public static int stickLY = 128;
    public static int stickRX = 128;
    public static int stickRY = 128;
    public static int buttonMask = 65535;
    public static int analogLeft;
    public static int analogRight;
    public static PadPollThread pollThread;
    /**
     * Knob image that is positioned with moveKnob and drawn over a stick base, for both the left
     * and the right stick.
     */
    public static PadImage stickKnob = null;
    /**
     * Knob offsets inside each stick base, in pixels. -1 means the knob is centred, and onDraw
     * then uses half the base size times Main.pixelScales for that stick.
     */
    public static int leftKnobX = -1;
    public static int leftKnobY = -1;
    public static int rightKnobX = -1;
    public static int rightKnobY = -1;
    public static int dpadPointer = -1;
    /**
     * Selects the d-pad image. 0 draws the plain image. The single bits 1, 2, 4 and 8 and the
     * pairs 3, 6, 12 and 9 draw their own variant, or the plain image if that variant is missing.
     * Any other value, such as 5, draws nothing for the d-pad.
     */
    public static int dpadState = 0;
    public static int facePointer = -1;
    /**
     * Selects the image for button 1. 0 draws the plain image, and 1 to 15 draw the matching
     * button1a to button1o variant, or the plain image if that variant is missing. A value outside
     * 0 to 15 skips button 1 for that frame.
     */
    public static int faceState = 0;
    public static int buttonsPointer = -1;
    /**
     * Pressed bits used by onDraw. 4, 8, 1, 2, 0x200 and 0x400 pick the pressed images of buttons
     * 2, 3, 4, 5, 6 and 7. The pair 0x100 and 0x800 picks one of three images for button 8.
     */
    public static int buttonBits = 0;
    public static int menuPointer = -1;
    /** Previous D-pad, face and button values, kept to tell a change. */
    public static int lastDpadState = 0;
    public static int lastFaceState = 0;
    public static int lastButtonBits = 0;
    /** Set while pointer 0 rests after toggling the switch, so it toggles once per touch. */
    public static int switchLatch = 0;
    /** Set when the menu is touched; the QUIT? prompt opens when pointer 0 lifts. */
    public static int menuTouched = 0;
    /**
     * One value per button index, read from the [MASK_COLOR] section. Every slot is reset to -1 on
     * reload, and a slot stays -1 when its key is absent or its number cannot be parsed.
     */
    public static final int[] maskColors = new int[28];
    public static final boolean[] keyStates = new boolean[128];
    /**
     * Per-pointer flags for up to eight touch pointers. loadSkin clears both arrays so that no
     * touch carries over a skin reload.
     */
    public static final boolean[] pointerActive = new boolean[8];
    public static final boolean[] pointerMoved = new boolean[8];
    /**
     * Every entry is set back to true by loadSkin, whatever the previous skin had.
     */
    public static final boolean[] buttonVisible = new boolean[28];
    public static final boolean[] buttonPressed = new boolean[28];
    /**
     * layoutButtons sets only indices 0 to 16 to true; the entries from 17 up keep whatever value
     * they already had.
     */
    public static final boolean[] buttonEnabled = new boolean[28];
    /**
     * Set to Main.gamepadMode + 1 by layoutButtons. Buttons are drawn only below 3, and mode 3
     * gives the mouse a ring cursor.
     */
    public static int layoutMode = 1;
    /**
     * In layout mode 2 and portrait, any value other than 2 replaces the d-pad with the left
     * stick, and 0 also replaces button 1 with the right stick. In landscape, mode 2 draws button
     * 17 while the value is below 2, and button 18 only while it is 0.
     */
    public static int stickMode = 0;
    public static int mouseX = 0;
    public static int mouseY = 0;
    public static int lastButtonMask = 65535;
    public static PadImage leftStick = null;
    public static PadImage rightStick = null;
    public static PadImage switchImage = null;
    public static PadImage menuImage = null;
    public static PadImage dpadState1 = null;
    public static PadImage dpadState3 = null;
    public static PadImage dpadState2 = null;
    public static PadImage dpadState6 = null;
    public static PadImage dpadState4 = null;
    public static PadImage dpadState12 = null;
    public static PadImage dpadState8 = null;
    public static PadImage dpadState9 = null;
    public static PadImage faceState1 = null;
    public static PadImage faceState2 = null;
    public static PadImage faceState4 = null;
    public static PadImage faceState8 = null;
    public static PadImage faceState3 = null;
    public static PadImage faceState6 = null;
    public static PadImage faceState12 = null;
    public static PadImage faceState9 = null;
    public static PadImage faceState5 = null;
    public static PadImage faceState10 = null;
    public static PadImage faceState15 = null;
    public static PadImage faceState7 = null;
    public static PadImage faceState14 = null;
    public static PadImage faceState13 = null;
    public static PadImage faceState11 = null;
    public static PadImage selectState2048 = null;
    public static PadImage selectState256 = null;
    public static PadImage selectState2304 = null;
    /**
     * Percentage positions of the stick bases. loadSkin copies them from buttons 0 and 1, so each
     * stick occupies the spot its pad.ini button defines.
     */
    public static float leftStickX = 0.0F;
    public static float leftStickY = 0.0F;
    public static float rightStickX = 0.0F;
    public static float rightStickY = 0.0F;
    /**
     * Percentage position of the switch. loadSkin fixes it at 50 across and 100 down, and
     * layoutButtons then clamps it so it stays fully inside the view.
     */
    public static float switchX = 0.0F;
    public static float switchY = 0.0F;
    public static float menuX = 0.0F;
    public static float menuY = 0.0F;
    public static int stickDeadZone = 8;
    public static int stickRange = 50;
    public static int leftStickPointer = -1;
    public static int rightStickPointer = -1;
    /**
     * Normal image of each button, indexed by the number in its [BUTTON..] header. loadSkin
     * replaces the whole array, so buttons absent from the new pad.ini have no image.
     */
    public static PadImage[] buttonImages = new PadImage[28];
    /**
     * Pressed images indexed like buttonImages. Unlike buttonImages, this array is not replaced on
     * reload; only the entries for buttons named in the new pad.ini are overwritten.
     */
    public static final PadImage[] pressedImages = new PadImage[28];
    /**
     * Raw mask bytes per button, four bytes per pixel. For indices above 18, loadSkin reads them
     * from a file numbered from zero again and reverses their pixel order.
     */
    public static final byte[][] buttonMasks = new byte[28][];
    /**
     * Single slot holding the extra mask button1m.raw. It is only loaded when button 1 is parsed.
     */
    public static final byte[][] faceMask = new byte[1][];
    /**
     * Button positions as percentages, taken from the X= and Y= lines after each header. A new
     * array is allocated on every reload, so unused entries are 0.
     */
    public static float[] buttonX = new float[28];
    public static float[] buttonY = new float[28];
    /**
     * Count of [BUTTON..] headers parsed. The layout and draw loops run from 0 up to this count,
     * so a button is reached only if its index is below it; with headers 0, 1 and 19 the count is
     * 3 and button 19 is never laid out or drawn.
     */
    public static int buttonCount = 0;
    public static Resources resources = null;
    /**
     * 0 while a reload is under way and 1 once loadSkin has finished. layoutButtons returns early
     * while it is 0.
     */
    public static int loaded = 0;
    /**
     * Canvas size the current layout was computed for. A value of 0 never matches a real canvas,
     * so it forces the next connected frame to lay the pad out again.
     */
    public static int viewWidth = 0;
    public static int viewHeight = 0;
    /**
     * Display scale derived from the display metrics in layoutButtons.
     */
    public float scale;
    public float touchScale;
    /**
     * Number of colour steps in one growth of the waiting circle. It starts at 122 and is raised
     * to a quarter of the span on large screens, and it never goes back down.
     */
    public int stepCount = 122;
    /**
     * colorStep is 488 divided by stepCount; colorValue is the running total, whose whole part
     * sets the circle colour.
     */
    public float colorStep = 0.0F;
    public float colorValue = 0.0F;
    /**
     * App logo for the waiting animation. It is decoded on the first frame that needs it and then
     * reused.
     */
    public Bitmap logo = null;

    static {
        new Rect();
        new Paint();
    }

    /**
     * Only stores the paint and the Resources. The skin is not loaded here, and nothing is drawn
     * as a pad until loadSkin has run and set loaded.
     */
    public GamePadView(Main main, Resources resources) {
        super(main);
        paint = new Paint();
        new Paint();
        GamePadView.resources = resources;
        new Path();
        new LightingColorFilter(-7829368, 1);
    }

    /**
     * Reads a whole file into a byte array sized from File.length(). It throws IOException if the
     * stream ends before that many bytes have arrived.
     */
    public static byte[] readFile(File file) throws IOException {
        InputStream inputStream = new FileInputStream(file);
        int length = (int) file.length();
        byte[] bytes = new byte[length];
        int offset;
        int read;
        // read() may return fewer bytes than asked, so the loop keeps reading into the remaining
        // space until the array is full or the stream returns -1.
        for (offset = 0; offset < length; offset += read) {
            read = inputStream.read(bytes, offset, length - offset);
            if (read < 0) {
                break;
            }
        }
        // Only reached with offset below length when the stream ended early. For a 100-byte file
        // that stops after 60 bytes, the exception is thrown instead of returning an array whose
        // tail is zeros.
        if (offset < length) {
            throw new IOException("Could not completely read file " + file.getName());
        }
        inputStream.close();
        return bytes;
    }

    /**
     * Reloads the skin from Main.dataDir/skin. pad.ini supplies the button sections and mask
     * colours, and each button's image, pressed image and .raw mask are loaded by index. An
     * exception that is not caught locally is logged and ends parsing. loaded and ready are still
     * set at the end, so a broken skin shows whatever was read up to that point.
     */
    public final void loadSkin() {
        PadImage[] pressed = pressedImages;
        // Cleared first so that a layoutButtons call made during the reload returns at once
        // instead of laying out half-loaded arrays.
        loaded = 0;
        leftStick = null;
        rightStick = null;
        switchImage = null;
        menuImage = null;
        leftStickX = 0.0F;
        leftStickY = 0.0F;
        rightStickX = 0.0F;
        rightStickY = 0.0F;
        switchX = 0.0F;
        switchY = 0.0F;
        menuX = 0.0F;
        menuY = 0.0F;
        // Fresh arrays, so images and positions from the previous skin cannot leak into buttons
        // that the new pad.ini leaves out.
        buttonImages = new PadImage[28];
        buttonX = new float[28];
        buttonY = new float[28];
        buttonCount = 0;
        viewWidth = 0;
        viewHeight = 0;
        // Stops the previous poll thread by clearing both its flags, then waits for it.
        PadPollThread padPollThread = pollThread;
        if (padPollThread != null) {
            padPollThread.running = false;
            padPollThread.ready = false;
            try {
                // The wait is capped at 500 ms, and an interrupt just ends it, so reloading goes
                // on even if the old thread has not finished yet.
                padPollThread.join(500L);
            } catch (InterruptedException unused) {
            }
        }
        (pollThread = new PadPollThread(this)).start();
        int[] colors = maskColors;
        for (int i = 0; i < 28; i++) {
            colors[i] = -1;
        }
        for (int i = 0; i < 8; i++) {
            pointerMoved[i] = false;
            pointerActive[i] = false;
        }
        for (int i = 0; i < 28; i++) {
            buttonVisible[i] = true;
        }
        // The file is closed however parsing ends.
        try (FileInputStream fileStream = new FileInputStream(Main.dataDir + "/skin/pad.ini")) {
            InputStream stream = new DataInputStream(fileStream);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
            while (true) {
                String readLine = bufferedReader.readLine();
                // End of pad.ini. Fixed elements are set up from here, and the parse loop then
                // exits.
                if (readLine == null) {
                    stream.close();
                    // The menu and the switch have fixed percentage positions, while each stick
                    // copies the position of button 0 or button 1. This means those buttons should
                    // appear before the end of the file, or the sticks stay at 0,0.
                    menuX = 100.0F;
                    menuY = 38.0F;
                    // These image loads are not wrapped in a local try. A missing stick0.png,
                    // switch.png, stick1.png or menu.png therefore jumps to the outer catch and
                    // skips every variant load below.
                    leftStick = new PadImage(this, resources, Main.dataDir + "/skin/stick0.png");
                    leftStickX = buttonX[0];
                    leftStickY = buttonY[0];
                    rightStick = new PadImage(this, resources, Main.dataDir + "/skin/stick0.png");
                    rightStickX = buttonX[1];
                    rightStickY = buttonY[1];
                    switchImage = new PadImage(this, resources, Main.dataDir + "/skin/switch.png");
                    switchX = 50.0F;
                    switchY = 100.0F;
                    stickKnob = new PadImage(this, resources, Main.dataDir + "/skin/stick1.png");
                    menuImage = new PadImage(this, resources, Main.dataDir + "/skin/menu.png");
                    // The variants are cleared here and reloaded after the loop, so a variant
                    // missing from the new skin stays null rather than keeping the old skin's
                    // image.
                    selectState2304 = null;
                    selectState256 = null;
                    selectState2048 = null;
                    dpadState9 = null;
                    dpadState8 = null;
                    dpadState12 = null;
                    dpadState4 = null;
                    dpadState6 = null;
                    dpadState2 = null;
                    dpadState3 = null;
                    dpadState1 = null;
                    faceState11 = null;
                    faceState13 = null;
                    faceState14 = null;
                    faceState7 = null;
                    faceState15 = null;
                    faceState10 = null;
                    faceState5 = null;
                    faceState9 = null;
                    faceState12 = null;
                    faceState6 = null;
                    faceState3 = null;
                    faceState8 = null;
                    faceState4 = null;
                    faceState2 = null;
                    faceState1 = null;
                    break;
                }
                // Blank lines are skipped. Any other line that is neither a section header nor a
                // button header falls through to the continue below.
                if (readLine.length() <= 0) {
                    continue;
                }
                // Reads key=value lines until the next line containing '[' or the end of the file.
                // The line that stops the loop is left in readLine for the button check.
                if (readLine.equals("[MASK_COLOR]")) {
                    while (true) {
                        readLine = bufferedReader.readLine();
                        if (readLine == null || readLine.contains("[")) {
                            break;
                        }
                        try {
                            // Each value starts at the index equal to its key's length, so the key
                            // must open the line: "Circle=200".substring(7) is "200".
                            // Integer.valueOf takes a signed decimal. A malformed number is
                            // swallowed by the catch below, and its slot stays -1.
                            if (readLine.contains("Triangle=")) {
                                colors[4] = Integer.valueOf(readLine.substring(9, readLine.length()));
                            } else if (readLine.contains("Circle=")) {
                                colors[5] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Square=")) {
                                colors[7] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Cross=")) {
                                colors[6] = Integer.valueOf(readLine.substring(6, readLine.length()));
                            } else if (readLine.contains("Start=")) {
                                colors[11] = Integer.valueOf(readLine.substring(6, readLine.length()));
                            } else if (readLine.contains("Select=")) {
                                colors[8] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("L1=")) {
                                colors[2] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("R1=")) {
                                colors[3] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("L2=")) {
                                colors[0] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("R2=")) {
                                colors[1] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("L3=")) {
                                colors[9] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("R3=")) {
                                colors[10] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("UpRight=")) {
                                colors[16] = Integer.valueOf(readLine.substring(8, readLine.length()));
                            } else if (readLine.contains("RightDown=")) {
                                colors[17] = Integer.valueOf(readLine.substring(10, readLine.length()));
                            } else if (readLine.contains("LeftDown=")) {
                                colors[18] = Integer.valueOf(readLine.substring(9, readLine.length()));
                            } else if (readLine.contains("LeftUp=")) {
                                colors[19] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Up=")) {
                                colors[12] = Integer.valueOf(readLine.substring(3, readLine.length()));
                            } else if (readLine.contains("Right=")) {
                                colors[13] = Integer.valueOf(readLine.substring(6, readLine.length()));
                            } else if (readLine.contains("Down=")) {
                                colors[14] = Integer.valueOf(readLine.substring(5, readLine.length()));
                            } else if (readLine.contains("Left=")) {
                                colors[15] = Integer.valueOf(readLine.substring(5, readLine.length()));
                            } else if (readLine.contains("Multi1=")) {
                                colors[20] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi2=")) {
                                colors[21] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi3=")) {
                                colors[22] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi4=")) {
                                colors[23] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi5=")) {
                                colors[24] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi6=")) {
                                colors[25] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi7=")) {
                                colors[26] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            } else if (readLine.contains("Multi8=")) {
                                colors[27] = Integer.valueOf(readLine.substring(7, readLine.length()));
                            }
                        } catch (NumberFormatException unused) {
                        }
                    }
                }
                // The line that ended a mask section is handled as a possible button header; the
                // end of the file goes back to the end-of-file branch above.
                if (readLine == null || !readLine.startsWith("[BUTTON")) {
                    continue;
                }
                int intValue;
                // The index comes from fixed character positions. "[BUTTON5]" has length 9 and
                // yields substring(7,8) = "5", while "[BUTTON12]" yields substring(7,9) = "12". A
                // non-digit or an index of 28 or more throws, which ends parsing through the outer
                // catch.
                if (readLine.length() == 9) {
                    intValue = Integer.valueOf(readLine.substring(7, 8));
                } else {
                    intValue = Integer.valueOf(readLine.substring(7, 9));
                }
                // A missing buttonN.png or buttonNa.png just leaves that entry null, and parsing
                // goes on with the mask and the position.
                try {
                    buttonImages[intValue] = new PadImage(this, resources, Main.dataDir + "/skin/button" + intValue + ".png");
                } catch (Exception unused) {
                    buttonImages[intValue] = null;
                }
                try {
                    pressed[intValue] = new PadImage(this, resources, Main.dataDir + "/skin/button" + intValue + "a.png");
                } catch (Exception unused) {
                    pressed[intValue] = null;
                }
                byte[][] masks = buttonMasks;
                // Buttons above 18 take their mask from a file numbered from zero again: button 19
                // reads button0.raw and button 20 reads button1.raw.
                if (intValue > 18) {
                    try {
                        masks[intValue] = readFile(new File(Main.dataDir + "/skin/button" + (intValue - 19) + ".raw"));
                        // The length used for reversing comes from the button's normal image, not
                        // from the file. If that image is null, or the file holds fewer than
                        // width*height*4 bytes, the exception is swallowed by the catch below, and
                        // the mask stays as far as the loop got.
                        PadImage image = buttonImages[intValue];
                        // Reverse the order of the 4-byte pixels
                        int end = image.width * image.height * 4 - 4;
                        // Whole pixels are swapped from both ends towards the middle, and the byte
                        // order inside each pixel is kept. For a 2x2 image, end starts at 12:
                        // pixel 0 swaps with pixel 3, then start 4 and end 8 swap pixels 1 and 2,
                        // and the loop stops when start reaches 8.
                        for (int start = 0; start < end; start += 4, end -= 4) {
                            byte[] mask = masks[intValue];
                            byte c0 = mask[start];
                            int start1 = start + 1;
                            byte c1 = mask[start1];
                            int start2 = start + 2;
                            byte c2 = mask[start2];
                            int start3 = start + 3;
                            byte c3 = mask[start3];
                            mask[start] = mask[end];
                            int end1 = end + 1;
                            mask[start1] = mask[end1];
                            int end2 = end + 2;
                            mask[start2] = mask[end2];
                            int end3 = end + 3;
                            mask[start3] = mask[end3];
                            mask[end] = c0;
                            mask[end1] = c1;
                            mask[end2] = c2;
                            mask[end3] = c3;
                        }
                    } catch (Exception unused) {
                    }
                } else {
                    try {
                        // Cleared before reading, so a failed read leaves no mask instead of one
                        // from the previous skin.
                        masks[intValue] = null;
                        masks[intValue] = readFile(new File(Main.dataDir + "/skin/button" + intValue + ".raw"));
                        // Only button 1 has a second mask, button1m.raw, stored in faceMask.
                        if (intValue == 1) {
                            faceMask[0] = readFile(new File(Main.dataDir + "/skin/button" + intValue + "m.raw"));
                        }
                    } catch (Exception unused) {
                    }
                }
                // The line right after the header is read and discarded. The next two lines must
                // carry the X and Y values, whose first two characters are dropped. If either is
                // missing, readLine returns null and the resulting exception ends parsing.
                bufferedReader.readLine();
                String readLine2 = bufferedReader.readLine();
                // "X=25" gives 25, which layoutButtons reads as 25 percent of the width.
                buttonX[intValue] = Integer.valueOf(readLine2.substring(2, readLine2.length())).intValue();
                String readLine3 = bufferedReader.readLine();
                buttonY[intValue] = Integer.valueOf(readLine3.substring(2, readLine3.length())).intValue();
                // Counted only after the position has been read, so a button whose X or Y line
                // fails is not counted.
                buttonCount++;
            }
            // Each variant is optional: a missing file leaves its field null, and onDraw then
            // falls back to the plain image. The d-pad files button0a to button0h map in order to
            // states 1, 3, 2, 6, 4, 12, 8 and 9.
            try {
                dpadState1 = new PadImage(this, resources, Main.dataDir + "/skin/button0a.png");
            } catch (Exception unused) {
            }
            try {
                dpadState3 = new PadImage(this, resources, Main.dataDir + "/skin/button0b.png");
            } catch (Exception unused) {
            }
            try {
                dpadState2 = new PadImage(this, resources, Main.dataDir + "/skin/button0c.png");
            } catch (Exception unused) {
            }
            try {
                dpadState6 = new PadImage(this, resources, Main.dataDir + "/skin/button0d.png");
            } catch (Exception unused) {
            }
            try {
                dpadState4 = new PadImage(this, resources, Main.dataDir + "/skin/button0e.png");
            } catch (Exception unused) {
            }
            try {
                dpadState12 = new PadImage(this, resources, Main.dataDir + "/skin/button0f.png");
            } catch (Exception unused) {
            }
            try {
                dpadState8 = new PadImage(this, resources, Main.dataDir + "/skin/button0g.png");
            } catch (Exception unused) {
            }
            try {
                dpadState9 = new PadImage(this, resources, Main.dataDir + "/skin/button0h.png");
            } catch (Exception unused) {
            }
            try {
                // The button1a to button1o files map in order to states 1, 2, 4, 8, 3, 6, 12, 9,
                // 5, 10, 15, 7, 14, 13 and 11. Together these cover every nonzero value below 16.
                faceState1 = new PadImage(this, resources, Main.dataDir + "/skin/button1a.png");
            } catch (Exception unused) {
            }
            try {
                faceState2 = new PadImage(this, resources, Main.dataDir + "/skin/button1b.png");
            } catch (Exception unused) {
            }
            try {
                faceState4 = new PadImage(this, resources, Main.dataDir + "/skin/button1c.png");
            } catch (Exception unused) {
            }
            try {
                faceState8 = new PadImage(this, resources, Main.dataDir + "/skin/button1d.png");
            } catch (Exception unused) {
            }
            try {
                faceState3 = new PadImage(this, resources, Main.dataDir + "/skin/button1e.png");
            } catch (Exception unused) {
            }
            try {
                faceState6 = new PadImage(this, resources, Main.dataDir + "/skin/button1f.png");
            } catch (Exception unused) {
            }
            try {
                faceState12 = new PadImage(this, resources, Main.dataDir + "/skin/button1g.png");
            } catch (Exception unused) {
            }
            try {
                faceState9 = new PadImage(this, resources, Main.dataDir + "/skin/button1h.png");
            } catch (Exception unused) {
            }
            try {
                faceState5 = new PadImage(this, resources, Main.dataDir + "/skin/button1i.png");
            } catch (Exception unused) {
            }
            try {
                faceState10 = new PadImage(this, resources, Main.dataDir + "/skin/button1j.png");
            } catch (Exception unused) {
            }
            try {
                faceState15 = new PadImage(this, resources, Main.dataDir + "/skin/button1k.png");
            } catch (Exception unused) {
            }
            try {
                faceState7 = new PadImage(this, resources, Main.dataDir + "/skin/button1l.png");
            } catch (Exception unused) {
            }
            try {
                faceState14 = new PadImage(this, resources, Main.dataDir + "/skin/button1m.png");
            } catch (Exception unused) {
            }
            try {
                faceState13 = new PadImage(this, resources, Main.dataDir + "/skin/button1n.png");
            } catch (Exception unused) {
            }
            try {
                faceState11 = new PadImage(this, resources, Main.dataDir + "/skin/button1o.png");
            } catch (Exception unused) {
            }
            // The button8a, button8b and button8c files are the images for select bits 2048, 256
            // and 2304, that is both bits together.
            try {
                selectState2048 = new PadImage(this, resources, Main.dataDir + "/skin/button8a.png");
            } catch (Exception unused) {
            }
            try {
                selectState256 = new PadImage(this, resources, Main.dataDir + "/skin/button8b.png");
            } catch (Exception unused) {
            }
            try {
                selectState2304 = new PadImage(this, resources, Main.dataDir + "/skin/button8c.png");
            } catch (Exception unused) {
            }
        } catch (Exception e) {
            // Any exception not caught locally lands here, such as a bad header or a missing stick
            // image. The skin then keeps whatever had been loaded before it.
            Log.e("GamePad", "Exception, error message: " + e.getMessage());
        }
        // Both flags are set even after a failure, so the pad and the poll thread resume with the
        // partial skin.
        loaded = 1;
        pollThread.ready = true;
        // Requests a redraw. viewWidth was zeroed above, so the next connected frame sees a size
        // change and calls layoutButtons.
        invalidate();
    }

    /**
     * Turns the percentage positions loaded by loadSkin into pixel layouts for the current
     * viewWidth, viewHeight and padOffsetY, and records the layout mode. onDraw calls it on every
     * canvas size change, and it does nothing until a skin has been loaded.
     */
    public final void layoutButtons() {
        if (loaded == 0) {
            return;
        }
        DisplayMetrics displayMetrics = Main.displayMetrics;
        int densityDpi = displayMetrics.densityDpi;
        float xdpi = displayMetrics.xdpi;
        // The result is the larger of densityDpi and xdpi divided by 230. For example, 480 dpi
        // with xdpi 440 gives 480/230 ≈ 2.09, while 420 dpi with xdpi 440 gives 440/230 ≈ 1.91.
        if ((this.scale = densityDpi / xdpi) >= 1.0F) {
            this.scale = densityDpi / 230.0F;
        } else {
            this.scale = xdpi / 230.0F;
        }
        for (int i = 0; i < 17; i++) {
            buttonEnabled[i] = true;
        }
        // Bounded by buttonCount rather than by 28, so only indices below the number of parsed
        // headers are laid out.
        for (int i = 0; i < buttonCount; i++) {
            PadImage[] pressed = pressedImages;
            if (i > 18) {
                // Multi buttons are laid out on the upper half of the view
                PadImage image = buttonImages[i];
                if (image != null) {
                    int width = viewWidth;
                    // For a 1080x2340 view with button X 25 and Y 50, x is 270 and y is 50 percent
                    // of 1170, so 585. The top passed in is 0, so the position is measured from
                    // the top of the view whatever padOffsetY is.
                    int x = (int) (buttonX[i] / 100.0F * width);
                    int height = viewHeight;
                    float halfHeight = height / 2;
                    // Multi buttons pass i - 19 as the first argument, so button 19 lays out as 0
                    // and button 20 as 1.
                    image.layout(i - 19, 0, x, (int) (buttonY[i] / 100.0F * halfHeight), width, height / 2);
                }
                PadImage pressedImage = pressed[i];
                if (pressedImage != null) {
                    int width = viewWidth;
                    int x = (int) (buttonX[i] / 100.0F * width);
                    int height = viewHeight;
                    float halfHeight = height / 2;
                    pressedImage.layout(i - 19, 0, x, (int) (buttonY[i] / 100.0F * halfHeight), width, height / 2);
                }
            } else {
                PadImage image = buttonImages[i];
                if (image != null) {
                    int top = padOffsetY;
                    int width = viewWidth;
                    int x = (int) (buttonX[i] / 100.0F * width);
                    int height = viewHeight;
                    // Y is a percentage of the band below padOffsetY, and that offset is passed as
                    // top. For a 1080x2340 portrait view the band is 2340 - 810 = 1530, so Y 50
                    // gives 765 within it.
                    image.layout(i, top, x, (int) (buttonY[i] / 100.0F * (height - top)), width, height);
                }
                PadImage pressedImage = pressed[i];
                if (pressedImage != null) {
                    int top = padOffsetY;
                    int width = viewWidth;
                    int x = (int) (buttonX[i] / 100.0F * width);
                    int height = viewHeight;
                    pressedImage.layout(i, top, x, (int) (buttonY[i] / 100.0F * (height - top)), width, height);
                }
            }
        }
        // Both sticks use the positions copied from buttons 0 and 1, passing ids 0 and 1 like the
        // buttons they replace.
        if (leftStick != null) {
            leftStick.layout(0, padOffsetY, (int) (leftStickX / 100.0F * viewWidth), (int) (leftStickY / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (rightStick != null) {
            rightStick.layout(1, padOffsetY, (int) (rightStickX / 100.0F * viewWidth), (int) (rightStickY / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        // Every d-pad variant is laid out with button 0's position and id, so a variant covers the
        // plain d-pad image exactly when onDraw draws it instead.
        if (dpadState1 != null) {
            dpadState1.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState3 != null) {
            dpadState3.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState2 != null) {
            dpadState2.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState6 != null) {
            dpadState6.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState4 != null) {
            dpadState4.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState12 != null) {
            dpadState12.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState8 != null) {
            dpadState8.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (dpadState9 != null) {
            dpadState9.layout(0, padOffsetY, (int) (buttonX[0] / 100.0F * viewWidth), (int) (buttonY[0] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        // The button 1 variants all share button 1's position, as the d-pad variants share button
        // 0's.
        if (faceState1 != null) {
            faceState1.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState2 != null) {
            faceState2.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState4 != null) {
            faceState4.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState8 != null) {
            faceState8.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState3 != null) {
            faceState3.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState6 != null) {
            faceState6.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState12 != null) {
            faceState12.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState9 != null) {
            faceState9.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState5 != null) {
            faceState5.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState10 != null) {
            faceState10.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState15 != null) {
            faceState15.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState7 != null) {
            faceState7.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState14 != null) {
            faceState14.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState13 != null) {
            faceState13.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (faceState11 != null) {
            faceState11.layout(1, padOffsetY, (int) (buttonX[1] / 100.0F * viewWidth), (int) (buttonY[1] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        // The select variants take button 8's position.
        if (selectState2048 != null) {
            selectState2048.layout(8, padOffsetY, (int) (buttonX[8] / 100.0F * viewWidth), (int) (buttonY[8] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (selectState256 != null) {
            selectState256.layout(8, padOffsetY, (int) (buttonX[8] / 100.0F * viewWidth), (int) (buttonY[8] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        if (selectState2304 != null) {
            selectState2304.layout(8, padOffsetY, (int) (buttonX[8] / 100.0F * viewWidth), (int) (buttonY[8] / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        // Unlike the other elements, the switch is positioned here rather than through layout, so
        // that it can be clamped against all four edges.
        PadImage padImage = switchImage;
        if (padImage != null) {
            int top = padOffsetY;
            int width = viewWidth;
            int x = (int) (switchX / 100.0F * width);
            int height = viewHeight;
            int y = (int) (switchY / 100.0F * (height - top));
            // In portrait the clamp height is the band below padOffsetY; in landscape the top is 0
            // and the full height is used.
            if (top != 0) {
                height -= top;
            }
            // Keep the switch fully inside the view
            float halfWidth = padImage.halfWidth;
            float imageScale = padImage.view.scale;
            // The half-size is multiplied by the scale of the image's view to get a half-extent in
            // pixels, used for the left and top clamps here and for the right and bottom clamps
            // below.
            int scaledHalfWidth = (int) (halfWidth * imageScale);
            if (x < scaledHalfWidth) {
                x = scaledHalfWidth;
            }
            int scaledHalfHeight = (int) (padImage.halfHeight * imageScale);
            if (y < scaledHalfHeight) {
                y = scaledHalfHeight;
            }
            // Example: band 1530 high, y 1530 (100 percent) and scaled half-height 60. y + 60
            // exceeds 1530, so the centre moves to 1470 and the stored top is 1410. The bounds
            // then start at 810 + 1410 = 2220, so the bottom edge stays inside the view.
            int clampedY = y + scaledHalfHeight > height ? height - scaledHalfHeight : y;
            int left = (x + scaledHalfWidth > width ? width - scaledHalfWidth : x) - scaledHalfWidth;
            padImage.left = left;
            // padImage.top keeps the top relative to the band, while the bounds use the absolute
            // top that includes padOffsetY.
            int top2 = top + (padImage.top = clampedY - scaledHalfHeight);
            int right = (int) (padImage.width * imageScale) + left;
            int bottom = (int) (padImage.height * imageScale) + top2;
            Rect bounds = padImage.bounds;
            bounds.set(left, top2, right, bottom);
            padImage.drawable.setBounds(bounds);
        }
        // The menu passes id 32, which lies outside the 0 to 27 button range.
        if (menuImage != null) {
            menuImage.layout(32, padOffsetY, (int) (menuX / 100.0F * viewWidth), (int) (menuY / 100.0F * (viewHeight - padOffsetY)), viewWidth, viewHeight);
        }
        // Recorded last, so a layout mode change takes effect on the next draw together with the
        // new positions.
        layoutMode = Main.gamepadMode + 1;
    }

    @Override
    public final void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        if (Main.connected) {
            // When the pad is hidden, nothing is drawn at all, not even the menu image.
            if (!Main.padVisible) {
                return;
            }
            // Same size as the last layout. Portrait still repaints the black band under the pad
            // on every frame, from padOffsetY down to the bottom.
            if (canvas.getWidth() == viewWidth && canvas.getHeight() == viewHeight) {
                if (viewWidth < viewHeight) {
                    // 1080 wide gives an offset of 810, the same value the size-change branch
                    // below stores.
                    padOffsetY = viewWidth * 3 / 4;
                    paint.setColor(-16777216);
                    int width = viewWidth;
                    canvas.drawRect(0.0F, width * 3 / 4, width, viewHeight, paint);
                }
            } else {
                // A new size, including the 0 left behind by the waiting animation, stores the
                // size, updates padOffsetY and lays the pad out again before drawing.
                viewWidth = canvas.getWidth();
                viewHeight = canvas.getHeight();
                if (viewWidth < viewHeight) {
                    padOffsetY = viewWidth * 3 / 4;
                    paint.setColor(-16777216);
                    int width = viewWidth;
                    canvas.drawRect(0.0F, width * 3 / 4, width, viewHeight, paint);
                } else {
                    padOffsetY = 0;
                }
                layoutButtons();
            }
            // Buttons are drawn only while the layout mode is below 3. From mode 3 on, only the
            // menu image below is drawn.
            if (layoutMode < 3) {
                for (int i = 0; i < buttonCount; i++) {
                    int mode = layoutMode;
                    if (mode == 4 && i > 1 && i <= 9) {
                        continue;
                    }
                    // In mode 2, portrait, and any stickMode except 2, slot 0 shows the left stick
                    // base and knob instead of the d-pad, and the loop then skips the d-pad
                    // entirely.
                    if (i == 0 && mode == 2 && stickMode != 2) {
                        PadImage stick = leftStick;
                        if (stick != null && viewWidth < viewHeight) {
                            int alpha;
                            // Each draw passes 255 when the canvas is taller than wide and 100
                            // otherwise; the same choice is repeated for every image below.
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            stick.draw(canvas, alpha);
                            if (stickKnob != null) {
                                int knobX = leftKnobX;
                                int knobY = leftKnobY;
                                // -1 means no knob offset has been set, so the knob is centred:
                                // half the base size times the left stick's pixel scale.
                                if (knobX == -1) {
                                    knobX = (int) (leftStick.halfWidth * Main.pixelScales[0]);
                                }
                                if (knobY == -1) {
                                    knobY = (int) (leftStick.halfHeight * Main.pixelScales[0]);
                                }
                                PadImage knob = stickKnob;
                                int top = padOffsetY;
                                PadImage base = leftStick;
                                int baseLeft = base.left;
                                int baseTop = base.top;
                                float baseWidth = base.width;
                                float stickScale = Main.pixelScales[0];
                                // The knob is moved with the left stick id 0 and the band offset,
                                // from its centre position and the base's left, top and scaled
                                // size, before it is drawn.
                                knob.moveKnob(0, top, baseLeft + knobX, baseTop + knobY, baseLeft, baseTop, (int) (baseWidth * stickScale), (int) (leftStick.height * stickScale));
                                if (viewWidth >= viewHeight && layoutMode == 3) {
                                    continue;
                                }
                                stickKnob.draw(canvas, canvas.getWidth() < canvas.getHeight() ? 255 : 100);
                            }
                            continue;
                        }
                    }
                    // Slot 1 is replaced by the right stick only when stickMode is 0, so stickMode
                    // 1 shows the left stick together with the normal button 1.
                    if (i == 1 && mode == 2 && stickMode == 0) {
                        PadImage stick = rightStick;
                        if (stick != null && viewWidth < viewHeight) {
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            stick.draw(canvas, alpha);
                            if (stickKnob != null) {
                                int knobX = rightKnobX;
                                int knobY = rightKnobY;
                                if (knobX == -1) {
                                    knobX = (int) (rightStick.halfWidth * Main.pixelScales[1]);
                                }
                                if (knobY == -1) {
                                    knobY = (int) (rightStick.halfHeight * Main.pixelScales[1]);
                                }
                                PadImage knob = stickKnob;
                                int top = padOffsetY;
                                PadImage base = rightStick;
                                int baseLeft = base.left;
                                int baseTop = base.top;
                                float baseWidth = base.width;
                                float stickScale = Main.pixelScales[1];
                                knob.moveKnob(1, top, baseLeft + knobX, baseTop + knobY, baseLeft, baseTop, (int) (baseWidth * stickScale), (int) (rightStick.height * stickScale));
                                if (viewWidth >= viewHeight && layoutMode == 3) {
                                    continue;
                                }
                                stickKnob.draw(canvas, canvas.getWidth() < canvas.getHeight() ? 255 : 100);
                            }
                            continue;
                        }
                    }
                    // From index 9 on, a button is drawn here only in landscape and mode 2: index
                    // 17 while stickMode is below 2, or index 18 while stickMode is 0. For a
                    // 2340x1080 view, index 17 with stickMode 1 is drawn, while index 12 is always
                    // skipped.
                    if (i >= 9) {
                        int width = viewWidth;
                        int height = viewHeight;
                        if ((width <= height || i != 17 || mode != 2 || stickMode >= 2) && (width <= height || i != 18 || mode != 2 || stickMode != 0)) {
                            continue;
                        }
                    }
                    // Where the skin lacks a button's normal image, nothing is drawn in its place.
                    PadImage[] pressed = pressedImages;
                    // Buttons 0, 1 and 8 choose among variant images, buttons 2 to 7 between a
                    // pressed and a normal image, and every other index draws its normal image.
                    switch (i) {
                        case 0:
                            // A d-pad variant replaces the plain image when it is present. State 0
                            // and the other handled values fall back to buttons[0], so a skin
                            // without variants still shows a d-pad.
                            switch (dpadState) {
                                case 0: {
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 1: {
                                    PadImage variant = dpadState1;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 2: {
                                    PadImage variant = dpadState2;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 3: {
                                    PadImage variant = dpadState3;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 4: {
                                    PadImage variant = dpadState4;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 6: {
                                    PadImage variant = dpadState6;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 12: {
                                    PadImage variant = dpadState12;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 8: {
                                    PadImage variant = dpadState8;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                case 9: {
                                    PadImage variant = dpadState9;
                                    if (variant != null) {
                                        int alpha;
                                        if (canvas.getWidth() < canvas.getHeight()) {
                                            alpha = 255;
                                        } else {
                                            SparseArray devices = Main.inputDevices;
                                            alpha = 100;
                                        }
                                        variant.draw(canvas, alpha);
                                        break;
                                    }
                                    PadImage image = buttonImages[0];
                                    if (image == null) {
                                        break;
                                    }
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    image.draw(canvas, alpha);
                                    break;
                                }
                                // Unhandled d-pad values such as 5, 7 or 10 draw nothing for
                                // button 0 on this frame.
                                default:
                                    break;
                            }
                            break;
                        case 1: {
                            PadImage variant;
                            // Every value from 0 to 15 maps to a variant; 0 maps to none, so the
                            // plain image is drawn.
                            switch (faceState) {
                                case 0:
                                    variant = null;
                                    break;
                                case 1:
                                    variant = faceState1;
                                    break;
                                case 2:
                                    variant = faceState2;
                                    break;
                                case 3:
                                    variant = faceState3;
                                    break;
                                case 4:
                                    variant = faceState4;
                                    break;
                                case 5:
                                    variant = faceState5;
                                    break;
                                case 6:
                                    variant = faceState6;
                                    break;
                                case 7:
                                    variant = faceState7;
                                    break;
                                case 8:
                                    variant = faceState8;
                                    break;
                                case 9:
                                    variant = faceState9;
                                    break;
                                case 10:
                                    variant = faceState10;
                                    break;
                                case 11:
                                    variant = faceState11;
                                    break;
                                case 12:
                                    variant = faceState12;
                                    break;
                                case 13:
                                    variant = faceState13;
                                    break;
                                case 14:
                                    variant = faceState14;
                                    break;
                                case 15:
                                    variant = faceState15;
                                    break;
                                // continue applies to the outer for loop, so a faceState above 15
                                // or below 0 skips button 1 and moves on to the next index.
                                default:
                                    continue;
                            }
                            if (variant != null) {
                                int alpha;
                                if (canvas.getWidth() < canvas.getHeight()) {
                                    alpha = 255;
                                } else {
                                    SparseArray devices = Main.inputDevices;
                                    alpha = 100;
                                }
                                variant.draw(canvas, alpha);
                                break;
                            }
                            PadImage image = buttonImages[1];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 2: {
                            // The pressed image is used only when its bit is set and the image
                            // exists; otherwise the plain image is drawn, so a skin without
                            // pressed images still shows the button.
                            if ((buttonBits & 4) == 4) {
                                PadImage pressedImage = pressed[i];
                                if (pressedImage != null) {
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    pressedImage.draw(canvas, alpha);
                                    break;
                                }
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 3: {
                            if ((buttonBits & 8) == 8) {
                                PadImage pressedImage = pressed[i];
                                if (pressedImage != null) {
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    pressedImage.draw(canvas, alpha);
                                    break;
                                }
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 4: {
                            if ((buttonBits & 1) == 1) {
                                PadImage pressedImage = pressed[i];
                                if (pressedImage != null) {
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    pressedImage.draw(canvas, alpha);
                                    break;
                                }
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 5: {
                            if ((buttonBits & 2) == 2) {
                                PadImage pressedImage = pressed[i];
                                if (pressedImage != null) {
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    pressedImage.draw(canvas, alpha);
                                    break;
                                }
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 6: {
                            // Buttons 6 and 7 test the higher bits 0x200 and 0x400, in the same
                            // way as buttons 2 to 5 test the low bits.
                            if ((buttonBits & 0x200) == 512) {
                                PadImage pressedImage = pressed[i];
                                if (pressedImage != null) {
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    pressedImage.draw(canvas, alpha);
                                    break;
                                }
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 7: {
                            if ((buttonBits & 0x400) == 1024) {
                                PadImage pressedImage = pressed[i];
                                if (pressedImage != null) {
                                    int alpha;
                                    if (canvas.getWidth() < canvas.getHeight()) {
                                        alpha = 255;
                                    } else {
                                        SparseArray devices = Main.inputDevices;
                                        alpha = 100;
                                    }
                                    pressedImage.draw(canvas, alpha);
                                    break;
                                }
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        case 8: {
                            // Only bits 0x100 and 0x800 are kept, so any other bits in buttonBits
                            // are ignored. With both set, the value is 2304 and selects
                            // selectState2304.
                            int selectBits = buttonBits & 0x900;
                            PadImage variant;
                            if (selectBits == 0) {
                                variant = null;
                            } else if (selectBits == 256) {
                                variant = selectState256;
                            } else if (selectBits == 2048) {
                                variant = selectState2048;
                            } else if (selectBits == 2304) {
                                variant = selectState2304;
                            } else {
                                break;
                            }
                            if (variant != null) {
                                int alpha;
                                if (canvas.getWidth() < canvas.getHeight()) {
                                    alpha = 255;
                                } else {
                                    SparseArray devices = Main.inputDevices;
                                    alpha = 100;
                                }
                                variant.draw(canvas, alpha);
                                break;
                            }
                            PadImage image = buttonImages[i];
                            if (image == null) {
                                break;
                            }
                            int alpha;
                            if (canvas.getWidth() < canvas.getHeight()) {
                                alpha = 255;
                            } else {
                                SparseArray devices = Main.inputDevices;
                                alpha = 100;
                            }
                            image.draw(canvas, alpha);
                            break;
                        }
                        // Every other index draws its normal image when it exists.
                        default: {
                            if (i >= 9 && i <= 16) {
                                PadImage image = buttonImages[i];
                                int alpha;
                                if (canvas.getWidth() < canvas.getHeight()) {
                                    alpha = 255;
                                } else {
                                    SparseArray devices = Main.inputDevices;
                                    alpha = 100;
                                }
                                image.draw(canvas, alpha);
                                break;
                            }
                            PadImage image = buttonImages[i];
                            if (image != null) {
                                int alpha;
                                if (canvas.getWidth() < canvas.getHeight()) {
                                    alpha = 255;
                                } else {
                                    SparseArray devices = Main.inputDevices;
                                    alpha = 100;
                                }
                                image.draw(canvas, alpha);
                            }
                            break;
                        }
                    }
                }
                // In mode 2 and portrait, the switch image is drawn after all the buttons, so it
                // appears on top of them.
                if (layoutMode == 2) {
                    PadImage padImage = switchImage;
                    if (padImage != null && viewWidth < viewHeight) {
                        int alpha;
                        if (canvas.getWidth() < canvas.getHeight()) {
                            alpha = 255;
                        } else {
                            SparseArray devices = Main.inputDevices;
                            alpha = 100;
                        }
                        padImage.draw(canvas, alpha);
                        if (viewWidth > viewHeight) {
                            PadImage image17 = buttonImages[17];
                            if (image17 != null && stickMode != 2) {
                                int alpha17;
                                if (canvas.getWidth() < canvas.getHeight()) {
                                    alpha17 = 255;
                                } else {
                                    SparseArray devices = Main.inputDevices;
                                    alpha17 = 100;
                                }
                                image17.draw(canvas, alpha17);
                            }
                            PadImage image18 = buttonImages[18];
                            if (image18 != null && stickMode == 0) {
                                int alpha18;
                                if (canvas.getWidth() < canvas.getHeight()) {
                                    alpha18 = 255;
                                } else {
                                    SparseArray devices = Main.inputDevices;
                                    alpha18 = 100;
                                }
                                image18.draw(canvas, alpha18);
                            }
                        }
                    }
                }
            }
            // The menu is drawn whenever the pad is visible, whatever the layout mode, so it can
            // still be reached when no buttons are drawn.
            PadImage menu = menuImage;
            if (menu != null) {
                int alpha;
                if (canvas.getWidth() < canvas.getHeight()) {
                    alpha = 255;
                } else {
                    SparseArray devices = Main.inputDevices;
                    alpha = 100;
                }
                menu.draw(canvas, alpha);
            }
        } else {
            // Waiting animation: expanding rings that fade in colour, with the logo on top
            viewWidth = canvas.getWidth();
            int height = canvas.getHeight();
            viewHeight = height;
            int width = viewWidth;
            // The shorter side sets the animation scale: the width in portrait here, the height in
            // landscape below.
            if (width < height) {
                // Start of a cycle, for a width of 1080: half is 540 and the start radius is 540 -
                // 10800/24 = 90. The colour is reset to fully opaque.
                if (circleRadius == 0) {
                    int half = width / 2;
                    int tenfold = width * 10;
                    int radius = circleRadius = half - tenfold / 24;
                    circleColor = -16776961;
                    // Java division truncates towards zero, so with width 1080 the span is 540 -
                    // (-10260/24) = 540 + 427 = 967. A quarter of that is 241, which is above 122,
                    // so stepCount becomes 241.
                    int span = half - (half - tenfold) / 24;
                    int quarter = span / 4;
                    if (quarter > 122) {
                        stepCount = quarter;
                    }
                    int steps = stepCount;
                    // 967 / 482 = 2, so the first colour step comes once the radius passes 92.
                    // colorStep is 488/241 ≈ 2.02.
                    nextStep = span / (steps * 2) + radius;
                    colorValue = colorStep = 488.0F / steps;
                }
                int radius = circleRadius;
                // At each step, the whole part of the running total sets the colour. The first
                // step gives 4, so alpha is 251, red and green are 4, and blue is 255; later steps
                // lower the alpha and raise red and green. The threshold then moves the same
                // distance past the current radius.
                if (radius > nextStep) {
                    int value = (int) (colorValue += colorStep);
                    circleColor = (255 - value << 24) + (value << 16) + (value << 8) + 255;
                    int half = width / 2;
                    nextStep = (half - (half - width * 10) / 24) / (stepCount * 2) + radius;
                }
                paint.setColor(circleColor);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleRadius, paint);
                // The radius grows 4 pixels per frame. Once it reaches half the width it goes back
                // to 0, which triggers the setup above on the next frame.
                if ((circleRadius += 4) >= viewWidth / 2) {
                    circleRadius = 0;
                }
                // The logo is decoded once and kept in the instance field.
                if (logo == null) {
                    logo = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.md_color_icon);
                }
                Rect rect = new Rect(0, 0, logo.getWidth(), logo.getHeight());
                int centerX = viewWidth / 2;
                int size = viewWidth / 5;
                int centerY = viewHeight / 2;
                // The logo is scaled into a square of side two fifths of the width, centred in the
                // view. A width of 1080 gives a half-side of 216 around the centre.
                Rect rect2 = new Rect(centerX - size, centerY - size, centerX + size, size + centerY);
                canvas.drawBitmap(logo, rect, rect2, null);
            } else {
                // Landscape repeats the same steps with the height as the shorter side: the same
                // start radius, span and step values, the same reset at half the height, and a
                // logo square sized from the height.
                if (circleRadius == 0) {
                    int half = height / 2;
                    int tenfold = height * 10;
                    int radius = circleRadius = half - tenfold / 24;
                    circleColor = -16776961;
                    int span = half - (half - tenfold) / 24;
                    int quarter = span / 4;
                    if (quarter > 122) {
                        stepCount = quarter;
                    }
                    int steps = stepCount;
                    nextStep = span / (steps * 2) + radius;
                    colorValue = colorStep = 488.0F / steps;
                }
                int radius = circleRadius;
                if (radius > nextStep) {
                    int value = (int) (colorValue += colorStep);
                    circleColor = (255 - value << 24) + (value << 16) + (value << 8) + 255;
                    int half = height / 2;
                    nextStep = (half - (half - height * 10) / 24) / (stepCount * 2) + radius;
                }
                paint.setColor(circleColor);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, circleRadius, paint);
                if ((circleRadius += 4) >= viewHeight / 2) {
                    circleRadius = 0;
                }
                if (logo == null) {
                    logo = BitmapFactory.decodeResource(Main.instance.getResources(), R.drawable.md_color_icon);
                }
                Rect rect3 = new Rect(0, 0, logo.getWidth(), logo.getHeight());
                int centerX = viewWidth / 2;
                int fullHeight = viewHeight;
                int size = fullHeight / 5;
                int centerY = fullHeight / 2;
                Rect rect4 = new Rect(centerX - size, centerY - size, centerX + size, size + centerY);
                canvas.drawBitmap(logo, rect3, rect4, null);
            }
            // The size stored for the animation is cleared, so the first connected frame sees a
            // size change and lays the pad out.
            viewWidth = 0;
        }
    }

    /**
     * Supplies the mouse pointer icon. Layout mode 3 gets a ring sized from the view height, and
     * every other mode gets a 1x1 bitmap that nothing is drawn on.
     */
    @Override
    public final PointerIcon onResolvePointerIcon(MotionEvent event, int pointerIndex) {
        if (layoutMode == 3) {
            // Red ring cursor
            int unit = viewHeight / 32;
            int size = unit * 2;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint ringPaint = new Paint();
            ringPaint.setARGB(255, 255, 0, 0);
            ringPaint.setStyle(Paint.Style.STROKE);
            ringPaint.setStrokeWidth(unit / 5);
            int ringRadius = unit * 4 / 10;
            float center = size / 2;
            canvas.drawCircle(center, center, ringRadius, ringPaint);
            return PointerIcon.create(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        }
        // The bitmap is left as created, with nothing drawn on it, and its hotspot is at 0,0.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap);
        return PointerIcon.create(bitmap, 0, 0);
    }
}
