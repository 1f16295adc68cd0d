/*
 * A surface view that shows frames and takes input. onDraw scales Main.frameBitmap into
 * Main.frameRect while Main.mode is positive. Touch events go to Main.touchSource, and key presses
 * may open a quit prompt. State such as the frame, the target rectangle and the connection flag
 * lives in static fields on Main, not in this view.
 */
package app.net;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.solravia.fpse64remote.Main;

import support.DialogBuilder;
import support.DialogController;
import support.PromptDialog;

public final class EmulatorView extends SurfaceView implements SurfaceHolder.Callback {
    public final Main mainActivity;


    public EmulatorView(Main mainActivity, Main context) {

        super(context);
        this.mainActivity = mainActivity;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);

        requestFocus();
        requestFocus();
        setFocusableInTouchMode(true);

    }

    @Override
    public final void onDraw(Canvas canvas) {

        // A frame is drawn only when Main.mode is positive. frameDrawn is set even while no bitmap
        // exists yet.
        if (Main.mode > 0) {
            Bitmap frame = Main.frameBitmap;
            if (frame != null) {
                // A null source rect scales the whole bitmap into Main.frameRect, which
                // surfaceChanged sets from the surface size.
                canvas.drawBitmap(frame, null, Main.frameRect, Main.paint);
            }
            mainActivity.frameDrawn = true;
        }
    }

    // ----- EVENT LISTENING -----------------------------------------------------------------

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        // With multitouch only back can open the prompt; without it any key can, but only while
        // both 0x800 and 0x100 are clear in GamePadView.buttonMask.
        if ((keyCode == KeyEvent.KEYCODE_BACK && Main.multitouchSupported) ||
                (!Main.multitouchSupported && ((GamePadView.buttonMask & (0x800 | 0x100)) == 0)))
        {
            // Before the streams run the prompt is skipped and the key falls through to the handling
            // below.
            if (Main.connected)
            {
                // Because of setCancelable(false) below, back or an outside touch cannot dismiss
                // the prompt, so the user must pick YES or NO. Only the YES listener receives this
                // view.
                PromptDialog alertDialog = new DialogBuilder(Main.instance).create();
                DialogController controller = alertDialog.controller;
                // The title goes on the controller and also on its view if that view already
                // exists, so it shows whether or not the dialog layout has been built.
                controller.title = "QUIT?";
                TextView titleView = controller.titleView;
                if (titleView != null) {
                    titleView.setText("QUIT?");
                }
                alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE, "YES", new QuitClickListener(3, this));
                alertDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE, "NO", new QuitClickListener(5));


                alertDialog.getWindow().setBackgroundDrawableResource(2131034714);

                // The activity's system UI flags are copied first and then replaced by a fixed
                // value.
                alertDialog.getWindow().getDecorView().setSystemUiVisibility(
                        Main.instance.getWindow().getDecorView().getSystemUiVisibility());

                alertDialog.getWindow().getDecorView().setSystemUiVisibility(4098);

                alertDialog.setCancelable(false);

                // Show the dialog as not focusable so the system bars stay hidden
                alertDialog.getWindow().setFlags(8, 8);
                alertDialog.show();

                // Make the dialog focusable again
                alertDialog.getWindow().clearFlags(8);

                return true;
            }
        }
        // Keys that reach this point did not open a prompt. With multitouch, back is always
        // consumed and other keys get the default handling. Without multitouch, keys get the
        // default handling only while either mask bit is set, and are consumed otherwise.
        if (Main.multitouchSupported)
        {
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        else
            return (GamePadView.buttonMask & (0x800 | 0x100)) != 0 ? super.onKeyDown(keyCode, event) : true;
    }

    @Override
    public final boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is also consumed on release, so the system never acts on it; the prompt is raised
        // only from onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        Main.touchSource.onTouch(e);
        // Returning true keeps this view receiving the later events of each gesture.
        return true;
    }

    @Override
    public final void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) {
        // A landscape surface is filled completely. Otherwise the frame keeps a 4:3 shape at full
        // width from the top; for example, a width of 1080 gives a 1080×810 rectangle.
        if (width > height) Main.frameRect = new Rect(0, 0, width, height);
        else
            Main.frameRect = new Rect(0, 0, width, width * 3 / 4);
        if (Main.orientationWatcher.canDetectOrientation()) Main.orientationWatcher.enable();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder surfaceholder) {
        // SurfaceView skips onDraw by default, so clearing this flag is what lets onDraw paint the
        // frame.
        setWillNotDraw(false);
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder surfaceholder) { }

}
