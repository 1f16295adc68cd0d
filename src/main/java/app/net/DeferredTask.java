/*
 * Runs one of several deferred actions, chosen by mode, and is posted to a handler or view; target
 * and arg are untyped, and each mode casts them to what it needs. Mode 0 polls every 100 ms until
 * service discovery has resolved a server, then starts the gamepad, audio and display streams.
 * Mode 1 reposts itself each animation frame while a drag settles. The rest forward callbacks,
 * detach text watchers or lifecycle callbacks, or stop an activity through reflection.
 */
package app.net;

import android.app.Application;
import android.graphics.Typeface;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.solravia.fpse64remote.Main;
import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Method;

public final class DeferredTask implements Runnable {
    public final int mode;
    public final Object target;
    public final Object arg;

    /**
     * Takes target before arg; the four-argument constructor below takes them in the opposite
     * order.
     */
    public DeferredTask(final Object target, final Object arg, final int i) {
        this.mode = i;
        this.arg = arg;
        this.target = target;
    }

    /**
     * Always mode 1; the boolean is not stored.
     */
    public DeferredTask(final SwipeDismissBehavior swipeDismissBehavior, final View view, final boolean b) {
        this.mode = 1;
        this.target = swipeDismissBehavior;
        this.arg = view;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                // Mode 0 expects target to be the Main and arg the Handler used for re-posting.
                final ServiceHelper serviceHelper = ((Main) this.target).discovery;
                final NsdServiceInfo nsdServiceInfo = (NsdServiceInfo) serviceHelper.cache;
                // Wait until a server has been resolved, then start the gamepad, audio and display streams
                if (nsdServiceInfo != null) {
                    final ServiceDiscoveryListener serviceDiscoveryListener = (ServiceDiscoveryListener) serviceHelper.menuItems;
                    // The listener slot is cleared after stopping discovery, so nothing stops the
                    // same listener twice.
                    if (serviceDiscoveryListener != null) {
                        ((NsdManager) serviceHelper.target).stopServiceDiscovery(serviceDiscoveryListener);
                        serviceHelper.menuItems = null;
                    }
                    Main.remoteAddress = nsdServiceInfo.getHost().getHostAddress();
                    // This task is passed as owner so each NetworkThread reaches the Main through
                    // its target; thread mode 0 streams gamepad input and mode 1 the display.
                    new NetworkThread(this, 0).start();
                    new AudioThread().start();
                    new NetworkThread(this, 1).start();
                    Main.connected = true;
                } else {
                    ((Handler) this.arg).postDelayed(this, 100L);
                }
                break;
            case 1:
                final dragging.DragHelper helper = ((SwipeDismissBehavior) this.target).a;
                // Repeats on each animation frame while continueSettling returns true; a null
                // helper or a false result ends the loop.
                if (helper != null && helper.continueSettling()) {
                    ((View) this.arg).postOnAnimation(this);
                    break;
                }
                break;
            case 2:
                // Mode 2 takes the typeface from target and the listener from arg's request, which
                // may have none; the default branch swaps those roles.
                final fonts.TypefaceListener listener = (fonts.TypefaceListener) ((typeface.TypefaceRequest) this.arg).listener;
                if (listener != null) {
                    listener.onTypeface((Typeface) this.target);
                    break;
                }
                break;
            case 3:
                ((callbacks.ValueCallback) this.arg).onValue(this.target);
                break;
            case 4:
                ((EditText) this.arg).removeTextChangedListener(((fieldicons.EditTextIconDelegate) ((fieldicons.DelegateHolder) this.target).delegate).watcher);
                ((fieldicons.EditTextIconDelegate) ((fieldicons.DelegateHolder) this.target).delegate).updateIcon(true);
                break;
            case 5:
                final boolean popupShowing = ((AutoCompleteTextView) this.arg).isPopupShowing();
                final fieldicons.DropdownIconDelegate delegate = (fieldicons.DropdownIconDelegate) ((fieldicons.IconTextWatcher) this.target).delegate;
                // The delegate is notified of the new popup state before its popupShowing field is
                // overwritten, so during that call the field still holds the previous state.
                delegate.onPopupStateChanged(popupShowing);
                ((fieldicons.DropdownIconDelegate) ((fieldicons.IconTextWatcher) this.target).delegate).popupShowing = popupShowing;
                break;
            case 6:
                ((AutoCompleteTextView) this.arg).removeTextChangedListener(((fieldicons.DropdownIconDelegate) ((fieldicons.DelegateHolder) this.target).delegate).watcher);
                break;
            case 7:
                ((EditText) this.arg).removeTextChangedListener(((fieldicons.ToggleIconDelegate) ((fieldicons.DelegateHolder) this.target).delegate).watcher);
                break;
            case 8:
                ((recreation.RecreationCallbacks) this.arg).currentActivity = this.target;
                break;
            case 9:
                ((Application) this.arg).unregisterActivityLifecycleCallbacks((recreation.RecreationCallbacks) this.target);
                break;
            case 10:
                try {
                    // Prefers the stop method that takes a reason string and falls back to the
                    // two-argument one when it is absent, in which case stopMethod must be
                    // non-null.
                    final Method method = recreation.Recreator.stopWithReasonMethod;
                    if (method != null) {
                        method.invoke(this.arg, this.target, Boolean.FALSE, "AppCompat recreation");
                    }
                    else {
                        recreation.Recreator.stopMethod.invoke(this.arg, this.target, Boolean.FALSE);
                    }
                }
                catch (final RuntimeException ex) {
                    // Only a plain RuntimeException whose message starts with "Unable to stop" is
                    // rethrown; other runtime exceptions are dropped silently, and any other
                    // throwable is logged.
                    if (ex.getClass() == RuntimeException.class && ex.getMessage() != null && ex.getMessage().startsWith("Unable to stop")) {
                        throw ex;
                    }
                }
                catch (final Throwable t) {
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                break;
            default:
                ((fonts.TypefaceListener) this.target).onTypeface((Typeface) this.arg);
                break;
        }
    }

    /**
     * The boolean is not stored, and arg comes first here, unlike the three-argument constructor.
     */
    public DeferredTask(final Object arg, final Object target, final int mode, final boolean b) {
        this.mode = mode;
        this.arg = arg;
        this.target = target;
    }
}
