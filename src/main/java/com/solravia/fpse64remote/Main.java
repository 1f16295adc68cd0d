/*
 * Runs the remote-controller screen. onCreate sizes the touch scale, picks a touch handler, copies
 * the pad skin into the app's files directory and shows a startup dialog with three buttons, and
 * it holds a Wi-Fi multicast lock until onDestroy. When initializeDisplay is called, it replaces
 * the window content with a frame layout holding the emulator view under the gamepad overlay,
 * allocates the frame bitmap and the eight-char send buffers, restarts DNS-SD discovery of
 * _http._tcp. services and posts a deferred task 100 ms later. Hardware key and joystick events
 * become GamePadView's static buttonMask and stick values, which other code reads. Most state
 * lives in static fields that other classes share through instance.
 */
package com.solravia.fpse64remote;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import app.net.ButtonTouchListener;
import app.net.ControlDialogTask;
import app.net.DeferredTask;
import app.net.DialogKeyListener;
import app.net.EmulatorView;
import app.net.FocusHighlightListener;
import app.net.GamePadView;
import app.net.ModeClickListener;
import app.net.MotionRanges;
import app.net.OrientationWatcher;
import app.net.QuitClickListener;
import app.net.ServiceDiscoveryListener;
import app.net.ServiceHelper;
import app.net.ServiceResolveListener;
import app.net.SharedHolder;
import app.net.TouchHandler;
import app.net.TouchHandlers;

import compat.Api28Helper;

import support.BaseActivity;
import support.DialogBuilder;
import support.DialogController;
import support.PromptDialog;
import support.ThemedDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.Socket;

public class Main extends BaseActivity {
    /**
     * Emulator surface; it is added to rootLayout before overlayView, so it sits under the pad
     * overlay.
     */
    public static EmulatorView displayView;
    public static GamePadView overlayView;
    /**
     * Created anew by each initializeDisplay call and set as the window's content.
     */
    public static FrameLayout rootLayout;

    public static OrientationWatcher orientationWatcher;

    /**
     * Allocated by initializeDisplay as 640x512 ARGB_8888, at 4 bytes a pixel, so 1,310,720 bytes.
     */
    public static Bitmap frameBitmap;

    public static Socket commandSocket;
    public static Socket dataSocket;
    public static String remoteAddress;

    public static String message;

    public static String dataDir;

    /**
     * Set in onCreate before anything reads it; the quit prompt and initializeDisplay build their
     * views from it.
     */
    public static Main instance = null;

    public static int mode = 1;
    public static DisplayMetrics displayMetrics;

    /**
     * onCreate gives all 40 entries the same value, the larger of the screen's densityDpi and xdpi
     * divided by 230.
     */
    public final static float pixelScales[] = new float[40];

    /**
     * Maps an input device id to its MotionRanges; dispatchGenericMotionEvent fills it, so a
     * device is looked up only when it is first seen.
     */
    public static SparseArray inputDevices;
    /**
     * Chosen in onCreate: SharedHolder.shared when MotionEvent declares both getPointerCount and
     * getPointerId, otherwise TouchHandlers.NO_OP.
     */
    public static TouchHandler touchSource;
    public static Paint paint;
    public static Rect frameRect;
    /**
     * True when the multitouch touchscreen feature is present, except on a device whose model is
     * Pocket2.
     */
    public static boolean multitouchSupported = false;

    /**
     * Axis ids for the two sticks. Each stays -1 until a scanned device reports that axis, and
     * none is set back to -1 afterwards.
     */
    public int leftStickXAxis = -1;
    public int leftStickYAxis = -1;
    public int rightStickXAxis = -1;
    public int rightStickYAxis = -1;
    /**
     * Device whose axes were scanned last; starting at -1 makes the first joystick move trigger a
     * scan.
     */
    public static int lastDeviceId = -1;
    /** Pad layout chosen in the startup dialog: 0 digital, 1 analog, 2 mouse. */
    public static int gamepadMode;
    /** True once the gamepad, audio and display streams run. */
    public static boolean connected;
    /**
     * Volatile, so a write on one thread is seen by readers on other threads.
     */
    public static volatile boolean gamepadRunning;
    public static boolean padVisible = true;

    public static ImageButton topButton;
    public static ImageButton middleButton;
    public static ImageButton bottomButton;
    public static Button extraButton1;
    public static Button extraButton2;
    public static Button extraButton3;
    public static Button extraButton4;
    public ThemedDialog startupDialog = null;
    public ThemedDialog spareDialog = null;

    public Socket socket = null;
    /**
     * Cleared by initializeDisplay; volatile so its value is seen across threads.
     */
    public volatile boolean frameDrawn = false;
    /**
     * Created with the activity, so it posts to the looper of the thread that constructed it.
     */
    public final Handler handler = new Handler();
    /**
     * Created on the first initializeDisplay call and reused on later calls.
     */
    public ServiceHelper discovery = null;
    /**
     * Acquired in onCreate, then released and cleared in onDestroy.
     */
    public WifiManager.MulticastLock multicastLock = null;

    /**
     * Eight chars each, allocated anew by every initializeDisplay call and null until the first
     * one.
     */
    public static char sendBuffer[];
    public static char lastSentBuffer[];
    public static int lastTick;
    public final ControlDialogTask messageTask = new ControlDialogTask(this, 1);

    /**
     * Records which stick axes the sending device has and maps stick positions into GamePadView's
     * stick values, which run from 0 to 255 with 128 at rest. The event then goes on to the normal
     * dispatch.
     */
    @Override
    public final boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
        int sources = motionEvent.getSource();
        // Source bit 16 (joystick class), 16777232 (SOURCE_JOYSTICK) and 1025 (SOURCE_GAMEPAD)
        // each qualify, and action 2 is ACTION_MOVE. Axes are scanned again only when the device
        // id differs from the last one.
        if (((sources & 16) != 0 || (16777232 & sources) != 0 || (sources & 1025) != 0) && motionEvent.getAction() == 2) {
            if (lastDeviceId != motionEvent.getDeviceId()) {
                lastDeviceId = motionEvent.getDeviceId();
                // A cached MotionRanges is reused. Otherwise the device is looked up and, if
                // found, cached under its id. An id with no InputDevice leaves ranges null and
                // caches nothing, yet lastDeviceId still moves to it.
                MotionRanges ranges = (MotionRanges) inputDevices.get(motionEvent.getDeviceId());
                if (ranges == null) {
                    InputDevice inputDevice = InputDevice.getDevice(motionEvent.getDeviceId());
                    if (inputDevice == null) {
                        ranges = null;
                    } else {
                        ranges = new MotionRanges(inputDevice);
                        Main.inputDevices.put(motionEvent.getDeviceId(), ranges);
                        Log.i("FPseNG remote", "Device enumerated: " + inputDevice);
                    }
                }

                // Axes 0 and 1 (AXIS_X, AXIS_Y) drive the left stick, and 11 and 14 (AXIS_Z,
                // AXIS_RZ) drive the right one. An index stays at -1 until its axis is found,
                // which keeps that stick's block below from running. A device that could not be
                // looked up has no axes to scan.
                for (int i = 0; ranges != null && i < ranges.axes.length; i++) {
                    int axis = ranges.axes[i];
                    if (axis == 0) {
                        leftStickXAxis = 0;
                    }
                    if (axis == 1) {
                        leftStickYAxis = 1;
                    }
                    if (axis == 11) {
                        rightStickXAxis = 11;
                    }
                    if (axis == 14) {
                        rightStickYAxis = 14;
                    }
                }
            }
        }
        // Once both left axes are known, this runs for every joystick motion event, not only for
        // the filtered moves above; a mouse's or touchpad's pixel coordinates are no stick axes.
        if (leftStickXAxis > -1 && leftStickYAxis > -1 && (sources & 16) != 0) {
            // Worked: an axis value of 0.8 gives 102, pushed to 110, so stickLX = 127 + 110 = 237.
            // A value of 1.0 gives 128 and so 255; -1.0 gives -128 and so 0; 0.01 gives 1, inside
            // the -2..2 dead zone, so 128. The cast truncates toward zero, so -0.99 gives -126,
            // which is kept and yields 2.
            int x = (int) (motionEvent.getAxisValue(leftStickXAxis) * 128.0f);
            int y = (int) (motionEvent.getAxisValue(leftStickYAxis) * 128.0f);
            // Values past ±126 snap to ±128, so a stick at full tilt reaches exactly 255 or 0.
            if (x > 126) x = 128;
            if (x < -126) x = -128;
            if (y > 126) y = 128;
            if (y < -126) y = -128;
            // Push values between 95 and 109 out to 110
            if (x >= 95 && x <= 109) x = 110;
            if (y >= 95 && y <= 109) y = 110;
            if (x >= -109 && x <= -95) x = -110;
            if (y >= -109 && y <= -95) y = -110;

            // Positive offsets are added to 127 and negative ones to 128, so the smallest moves
            // outside the dead zone, 3 and -3, give 130 and 125.
            if (x > 2) {
                GamePadView.stickLX = 127 + x;
            } else if (x < -2) {
                GamePadView.stickLX = 128 + x;
            } else GamePadView.stickLX = 128;
            if (y > 2) {
                GamePadView.stickLY = 127 + y;
            } else if (y < -2) {
                GamePadView.stickLY = 128 + y;
            } else GamePadView.stickLY = 128;
        }
        if (rightStickXAxis > -1 && rightStickYAxis > -1 && (sources & 16) != 0) {
            // Same mapping as the left stick; for example, 0.8 on the right x axis gives stickRX =
            // 237.
            int x = (int) (motionEvent.getAxisValue(rightStickXAxis) * 128.0f);
            int y = (int) (motionEvent.getAxisValue(rightStickYAxis) * 128.0f);
            if (x > 126) x = 128;
            if (x < -126) x = -128;
            if (y > 126) y = 128;
            if (y < -126) y = -128;

            // Same band push as the left stick. The right stick's x goes to stickRX and its y to
            // stickRY, as the left stick's go to stickLX and stickLY.
            if (x >= 95 && x <= 109) x = 110;
            if (y >= 95 && y <= 109) y = 110;
            if (x >= -109 && x <= -95) x = -110;
            if (y >= -109 && y <= -95) y = -110;

            if (x > 2) {
                GamePadView.stickRX = 127 + x;
            } else if (x < -2) {
                GamePadView.stickRX = 128 + x;
            } else
                GamePadView.stickRX = 128;
            if (y > 2) {
                GamePadView.stickRY = 127 + y;
            } else if (y < -2) {
                GamePadView.stickRY = 128 + y;
            } else
                GamePadView.stickRY = 128;
        }
        return super.dispatchGenericMotionEvent(motionEvent);
    }

    /**
     * Keeps GamePadView.buttonMask active-low for standard gamepad key codes: 19 to 22 are the
     * d-pad, 96, 97, 99 and 100 the face buttons, 102 to 105 the shoulders and triggers, 106 and
     * 107 the stick clicks, 108 start and 109 select. Other key codes leave the mask alone, and
     * every event still reaches the normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent keyEvent) {
        int action = keyEvent.getAction();
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; any other action, such as ACTION_MULTIPLE,
        // goes straight to the normal dispatch without touching the mask.
        if (action != 0) {
            if (action != 1) {
                return super.dispatchKeyEvent(keyEvent);
            }
            // Releasing a key sets its bit, pressing it clears the bit
            switch (keyEvent.getKeyCode()) {
                // Back (4) sets bit 256, the same bit as select. It does so only once connected
                // and only from a device whose name contains "Wireless Controller".
                case 4:
                    if (connected && keyEvent.getDevice().getName().toString().contains("Wireless Controller")) {
                        GamePadView.buttonMask |= 256;
                    }
                    break;
                case 19:
                    // Up is 4096, down 16384, left 32768 and right 8192. Pressing up on a mask of
                    // 0xFFFF gives 0xEFFF, and the release sets bit 4096 again.
                    GamePadView.buttonMask |= 4096;
                    break;
                case 20:
                    GamePadView.buttonMask |= 16384;
                    break;
                case 21:
                    GamePadView.buttonMask |= 32768;
                    break;
                case 22:
                    GamePadView.buttonMask |= 8192;
                    break;
                case 96:
                    //a
                    GamePadView.buttonMask |= 64;
                    break;
                case 97:
                    // b
                    GamePadView.buttonMask |= 32;
                    break;
                case 99:
                    // x
                    GamePadView.buttonMask |= 128;
                    break;
                case 100:
                    // y
                    GamePadView.buttonMask |= 16;
                    break;
                case 102:
                    //lb
                    GamePadView.buttonMask |= 4;
                    break;
                case 103:
                    //rb
                    GamePadView.buttonMask |= 8;
                    break;
                case 104:
                    //lt
                    GamePadView.buttonMask |= 1;
                    break;
                case 105:
                    //rt
                    GamePadView.buttonMask |= 2;
                    break;
                case 106:
                    //l3
                    GamePadView.buttonMask |= 512;
                    break;
                case 107:
                    //r3
                    GamePadView.buttonMask |= 1024;
                    break;
                case 108:
                    //start
                    GamePadView.buttonMask |= 2048;
                    break;
                case 109:
                    //select
                    GamePadView.buttonMask |= 256;
                    break;
                default:
                    //unhandled
            }
        } else if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // Before the streams run, pressing back opens the quit prompt instead of changing the
            // mask, and its release leaves the mask alone too.
            if (!connected) {
                // setCancelable(false) below keeps back presses and outside touches from
                // dismissing this prompt, so it waits for YES or NO.
                PromptDialog createDialog = new DialogBuilder(instance).create();
                DialogController controller = createDialog.controller;
                // The title is stored on the controller and is written into the title view only
                // when that view is non-null.
                controller.title = "QUIT?";
                TextView textView = controller.titleView;
                if (textView != null) {
                    textView.setText("QUIT?");
                }
                createDialog.setButton(DialogInterface.BUTTON_POSITIVE, "YES", new QuitClickListener(2, this));
                createDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NO", new QuitClickListener(4));

                createDialog.getWindow().setBackgroundDrawableResource(2131034714);
                // The second call replaces the flags copied from the activity, leaving
                // hide-navigation plus immersive sticky.
                createDialog.getWindow().getDecorView().setSystemUiVisibility(instance.getWindow().getDecorView().getSystemUiVisibility());
                createDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                createDialog.setCancelable(false);

                //Show the dialog
                createDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                // A window that is not focusable while it is being shown does not bring the system
                // bars back, so the immersive flags set above hold; focus is given back right
                // after.
                createDialog.show();
                //Make the dialog focusable again
                createDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            } else if (keyEvent.getDevice().getName().toString().contains("Wireless Controller")) {
                // Once connected, pressing back on a Wireless Controller clears the select bit,
                // and the release branch above sets it again.
                GamePadView.buttonMask &= ~256;
            }
        } else {
            // Pressing a key clears its bit, with the same bit values as the release branch.
            switch (keyEvent.getKeyCode()) {
                case 19:
                    GamePadView.buttonMask &= ~4096;
                    break;
                case 20:
                    GamePadView.buttonMask &= ~16384;
                    break;
                case 21:
                    GamePadView.buttonMask &= ~32768;
                    break;
                case 22:
                    GamePadView.buttonMask &= ~8192;
                    break;
                case 96:
                    GamePadView.buttonMask &= ~64;
                    break;
                case 97:
                    GamePadView.buttonMask &= ~32;
                    break;
                case 99:
                    GamePadView.buttonMask &= ~128;
                    break;
                case 100:
                    GamePadView.buttonMask &= ~16;
                    break;
                case 102:
                    GamePadView.buttonMask &= ~4;
                    break;
                case 103:
                    GamePadView.buttonMask &= ~8;
                    break;
                case 104:
                    GamePadView.buttonMask &= ~1;
                    break;
                case 105:
                    GamePadView.buttonMask &= ~2;
                    break;
                case 106:
                    GamePadView.buttonMask &= ~512;
                    break;
                case 107:
                    GamePadView.buttonMask &= ~1024;
                    break;
                case 108:
                    GamePadView.buttonMask &= ~2048;
                    break;
                case 109:
                    GamePadView.buttonMask &= ~256;
                    break;
            }
        }
        return super.dispatchKeyEvent(keyEvent);
    }

    /**
     * Prepares everything needed before a connection: window flags, the pixel scale, touch
     * support, the skin files and the startup dialog. The three dialog buttons get
     * ModeClickListener indices 0, 1 and 2, from top to bottom.
     */
    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (Build.VERSION.SDK_INT >= 28) {
            // FLAG_LAYOUT_NO_LIMITS lets the window lay out past the screen's insets; Api28Helper
            // then sets more window attributes.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            Api28Helper.applyWindowAttributes(getWindow().getAttributes());
        }
        // instance must be set here because dataDir is read through it a few lines below.
        instance = this;
        // Flag 2 is FILTER_BITMAP_FLAG, which smooths bitmaps drawn at a scale.
        paint = new Paint(2);
        startupDialog = new ThemedDialog(this, 2131755533);
        startupDialog.setContentView(2131427356);
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        multicastLock = wifiManager.createMulticastLock("multicast.test");
        // Android filters Wi-Fi multicast unless this lock is held, and the DNS-SD discovery
        // started in initializeDisplay depends on multicast. The lock is held until onDestroy.
        multicastLock.acquire();

        dataDir = instance.getFilesDir().getAbsolutePath();
        instance = this;
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        // max ends up as the larger of densityDpi and xdpi, since it switches to xdpi only when
        // densityDpi / xdpi is below 1. Example: densityDpi 420 with xdpi 403 keeps 420, so each
        // scale is 420 / 230 ≈ 1.83; densityDpi 320 with xdpi 386 gives 386 / 230 ≈ 1.68. An xdpi
        // of 0 makes the ratio infinite, so densityDpi is kept.
        float max = displayMetrics.densityDpi;
        if (!(max / displayMetrics.xdpi >= 1)) max = displayMetrics.xdpi;
        for (int i = 0; i < 40; i++) {
            pixelScales[i] = max / 230f;
        }
        inputDevices = new SparseArray();
        multitouchSupported = getPackageManager().hasSystemFeature("android.hardware.touchscreen.multitouch");
        if (Build.MODEL.equals("Pocket2")) {
            multitouchSupported = false;
        }
        boolean hasPointerCount = false;
        boolean hasPointerId = false;
        // Reflection over MotionEvent's declared methods decides which touch handler to use; both
        // method names must appear.
        for (Method method : MotionEvent.class.getDeclaredMethods()) {
            if (method.getName().equals("getPointerCount")) {
                hasPointerCount = true;
            }
            if (method.getName().equals("getPointerId")) {
                hasPointerId = true;
            }
        }
        this.touchSource = (hasPointerCount && hasPointerId) ? SharedHolder.shared : TouchHandlers.NO_OP;
        Vibrator vibrator = (Vibrator) getSystemService("vibrator");
        // mkdir makes only the last level, which is enough because getFilesDir already exists.
        File f = new File(dataDir + "/skin");
        if (!f.exists()) {
            f.mkdir();
        }
        try {
            // pad.ini works as a marker. The first call writes it only when it is missing and then
            // returns true, so the other skin files are copied only on a start where pad.ini was
            // absent. The second pad.ini call finds the file present and returns false.
            if (extractResource("/skin/pad.ini", 2131624015)) {
                try {
                    extractResource("/skin/pad.ini", 2131624015);
                    extractResource("/skin/button0.raw", 2131623936);
                    extractResource("/skin/button1.raw", 2131623995);
                    extractResource("/skin/button1m.raw", 2131624005);
                    extractResource("/skin/button2.raw", 2131624006);
                    extractResource("/skin/button3.raw", 2131624007);
                    extractResource("/skin/button4.raw", 2131624008);
                    extractResource("/skin/button5.raw", 2131624009);
                    extractResource("/skin/button6.raw", 2131624010);
                    extractResource("/skin/button7.raw", 2131624011);
                    extractResource("/skin/button8.raw", 2131624012);
                    extractResource("/skin/button17.raw", 2131624003);
                    extractResource("/skin/button18.raw", 2131624004);
                    extractResource("/skin/button0.png", 2131623937);
                    extractResource("/skin/button0a.png", 2131623938);
                    extractResource("/skin/button0b.png", 2131623939);
                    extractResource("/skin/button0c.png", 2131623940);
                    extractResource("/skin/button0d.png", 2131623941);
                    extractResource("/skin/button0e.png", 2131623942);
                    extractResource("/skin/button0f.png", 2131623943);
                    extractResource("/skin/button0g.png", 2131623944);
                    extractResource("/skin/button0h.png", 2131623945);
                    extractResource("/skin/button1.png", 2131623946);
                    extractResource("/skin/button1a.png", 2131623964);
                    extractResource("/skin/button1b.png", 2131623965);
                    extractResource("/skin/button1c.png", 2131623966);
                    extractResource("/skin/button1d.png", 2131623967);
                    extractResource("/skin/button1e.png", 2131623968);
                    extractResource("/skin/button1f.png", 2131623969);
                    extractResource("/skin/button1g.png", 2131623970);
                    extractResource("/skin/button1h.png", 2131623971);
                    extractResource("/skin/button1i.png", 2131623972);
                    extractResource("/skin/button1j.png", 2131623973);
                    extractResource("/skin/button1k.png", 2131623974);
                    extractResource("/skin/button1l.png", 2131623975);
                    extractResource("/skin/button1m.png", 2131623976);
                    extractResource("/skin/button1n.png", 2131623977);
                    extractResource("/skin/button1o.png", 2131623978);
                    extractResource("/skin/button2.png", 2131623979);
                    extractResource("/skin/button2a.png", 2131623980);
                    extractResource("/skin/button3.png", 2131623981);
                    extractResource("/skin/button3a.png", 2131623982);
                    extractResource("/skin/button4.png", 2131623983);
                    extractResource("/skin/button4a.png", 2131623984);
                    extractResource("/skin/button5.png", 2131623985);
                    extractResource("/skin/button5a.png", 2131623986);
                    extractResource("/skin/button6.png", 2131623987);
                    extractResource("/skin/button6a.png", 2131623988);
                    extractResource("/skin/button7.png", 2131623989);
                    extractResource("/skin/button7a.png", 2131623990);
                    extractResource("/skin/button8.png", 2131623991);
                    extractResource("/skin/button8a.png", 2131623992);
                    extractResource("/skin/button8b.png", 2131623993);
                    extractResource("/skin/button8c.png", 2131623994);
                    extractResource("/skin/button17.png", 2131623961);
                    extractResource("/skin/button18.png", 2131623962);
                    extractResource("/skin/stick0.png", 2131624016);
                    extractResource("/skin/stick1.png", 2131624017);
                    extractResource("/skin/menu.png", 2131624014);
                    extractResource("/skin/switch.png", 2131624018);

                } catch (IOException e2) {
                    e2.printStackTrace();
                    // Without the marker the next start copies the skin again.
                    new File(dataDir + "/skin/pad.ini").delete();
                }
            }
        } catch (IOException e22) {
            // A failure while copying pad.ini itself lands here, after extractResource has removed
            // the partial file.
            e22.printStackTrace();
        }
        // The buttons are looked up in the startup dialog's content, so setContentView above must
        // run first.
        this.topButton = startupDialog.findViewById(R.id.imageButton);
        this.middleButton = startupDialog.findViewById(R.id.imageButton2);
        this.bottomButton = startupDialog.findViewById(R.id.imageButton3);
        startupDialog.setOnKeyListener(new DialogKeyListener(1, this));

        this.topButton.setOnClickListener(new ModeClickListener(this, 0));
        this.topButton.setOnTouchListener(new ButtonTouchListener(4));
        this.topButton.setOnFocusChangeListener(new FocusHighlightListener(5));

        this.middleButton.setOnClickListener(new ModeClickListener(this, 1));
        this.middleButton.setOnTouchListener(new ButtonTouchListener(5));
        this.middleButton.setOnFocusChangeListener(new FocusHighlightListener(6));

        this.bottomButton.setOnClickListener(new ModeClickListener(this, 2));
        this.bottomButton.setOnTouchListener(new ButtonTouchListener(6));
        this.bottomButton.setOnFocusChangeListener(new FocusHighlightListener(0));
        // Not cancelable, so back presses and outside touches do not dismiss the startup dialog.
        startupDialog.setCancelable(false);

        //Show the dialog
        startupDialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        startupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        startupDialog.show();
        //Make the dialog focusable again
        startupDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);


    }

    @Override
    public final void onDestroy() {
        // The lock taken in onCreate is let go, so a recreated activity holds only its own.
        // endProgram may have released it already.
        if (multicastLock != null) {
            multicastLock.release();
            multicastLock = null;
        }
        super.onDestroy();
    }


    /**
     * Copies a raw resource to dataDir + s only when that file does not exist yet. Returns true
     * after a full copy and false when the file already existed. Both streams close in every case,
     * and an IOException reaches the caller after the partial file is deleted.
     */
    public final boolean extractResource(String s, int resId) throws IOException {
        // Existing files are never overwritten, so a changed resource reaches disk only after the
        // old file is deleted.
        if (!new File(this.dataDir + s).exists()) {
            OutputStream out = new FileOutputStream(new File(this.dataDir + s));
            InputStream in = getResources().openRawResource(resId);
            try {
                byte[] buf = new byte[1024];
                while (true) {
                    // Example: a 2,500-byte resource is written as 1,024, 1,024 and 452 bytes; the
                    // next read returns -1 and the method returns true.
                    int len = in.read(buf, 0, buf.length);
                    if (len == -1) {
                        // Returning here still runs the finally block, which closes both streams.
                        return true;
                    }
                    out.write(buf, 0, len);
                }
            } catch (IOException e) {
                // A partial copy is not kept, so a later call copies the file again. The finally
                // block below closes it.
                new File(this.dataDir + s).delete();
                throw e;
            } finally {
                in.close();
                out.close();
            }
        }
        return false;
    }

    /**
     * Swaps the window content for the running screen and restarts service discovery. On a repeat
     * call it stops the earlier discovery and reuses the same ServiceHelper.
     */
    public final void initializeDisplay() {
        rootLayout = new FrameLayout(instance);
        instance.getWindow().setContentView(this.rootLayout);
        instance.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        this.frameBitmap = Bitmap.createBitmap(640, 512, Bitmap.Config.ARGB_8888);
        this.displayView = new EmulatorView(instance, this);
        // Added before overlayView, so the overlay draws on top of the emulator view.
        this.rootLayout.addView(this.displayView);
        this.displayView.getHolder().setType(2);
        this.overlayView = new GamePadView(instance, getResources());
        this.overlayView.loadSkin();
        this.rootLayout.addView(this.overlayView);
        this.rootLayout.setKeepScreenOn(true);
        // Both buffers are replaced on every call, so no earlier contents carry over.
        sendBuffer = new char[8];
        lastSentBuffer = new char[8];
        orientationWatcher = new OrientationWatcher(this);
        frameDrawn = false;
        if (discovery == null) {
            discovery = new ServiceHelper(this);
        }
        // A new resolve listener is stored on every call.
        discovery.context = new ServiceResolveListener(discovery);
        // Restart discovery of _http._tcp. services
        ServiceHelper helper = discovery;
        // menuItems holds the active discovery listener and target holds the NsdManager. The old
        // listener is stopped before a fresh one is registered, so repeated calls leave only one
        // discovery running.
        ServiceDiscoveryListener previous = (ServiceDiscoveryListener) helper.menuItems;
        if (previous != null) {
            ((NsdManager) helper.target).stopServiceDiscovery(previous);
            helper.menuItems = null;
        }
        ServiceDiscoveryListener listener = new ServiceDiscoveryListener(helper);
        helper.menuItems = listener;
        ((NsdManager) helper.target).discoverServices("_http._tcp.", NsdManager.PROTOCOL_DNS_SD, listener);
        // The task gets this handler and runs on the current thread's looper 100 ms after
        // discovery starts.
        Handler handler = new Handler();
        handler.postDelayed(
                new DeferredTask(this, handler, 0),
                100L);
    }

}
