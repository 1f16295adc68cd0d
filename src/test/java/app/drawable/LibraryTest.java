/*
 * Robolectric tests of library helpers, each checking behaviour from outside: colour-state pairs,
 * a drawable wrapper, shadow colours, dependency ordering, list snapping, action-mode wrappers,
 * animator tracking, and the modes of DeferredTask. Each test builds its own objects, except for
 * the static stops list and the Recreator fields, which the last test swaps and restores. Several
 * tests read plain public fields of the helpers directly instead of going through getters.
 */
package app.drawable;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import app.net.DeferredTask;
import app.net.ServiceHelper;

import com.google.android.material.behavior.SwipeDismissBehavior;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Robolectric runner supplies a working Android framework, so real Views, Canvas,
 * ColorStateList and activities can be created on the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    static final int ENABLED = android.R.attr.state_enabled;
    /**
     * One application context, shared by every test that builds views.
     */
    static final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the three-argument stop method, as token then reason; it is never cleared, so
     * the exact-list check in the last test needs that to be its only caller.
     */
    static final List<Object> stops = new ArrayList<>();

    @Test
    public void colorStatesBuildTheSelectedAndDefaultPairWithDoubledAlpha() {
        // Alphas are 0x64 for selected and pressed, 0x80 for pressed only, and 0 for the empty
        // default state.
        ColorStateList source = new ColorStateList(
                new int[][] {ColorStates.STATE_SELECTED_PRESSED, ColorStates.STATE_PRESSED, {}},
                new int[] {0x64FF0000, 0x800000FF, 0});
        // The expected results trace as 0x64 doubled to 0xC8 for the selected entry, and 0x80
        // doubled to 0x100, so an expected alpha of 0xFF means the doubling is capped at 255.
        ColorStateList pair = ColorStates.createColorStateList(source);
        assertEquals(0xC8FF0000, pair.getColorForState(new int[] {android.R.attr.state_selected}, 0));
        assertEquals(0xFF0000FF, pair.getColorForState(new int[] {ENABLED}, 0));
        // With no list to read, the colour falls back to transparent.
        assertEquals(Color.TRANSPARENT, ColorStates.resolveColor(null, ColorStates.STATE_PRESSED));

        // A null list is replaced by a transparent one, while a real list must come back as the
        // same instance, not a copy.
        assertEquals(Color.TRANSPARENT, ColorStates.sanitizeColorStateList(null).getDefaultColor());
        assertSame(source, ColorStates.sanitizeColorStateList(source));

        // Enabled together with hovered counts as interactive; pressed without enabled, selected
        // with enabled, and an empty state array do not.
        assertTrue(ColorStates.isEnabledInteractive(new int[] {android.R.attr.state_hovered, ENABLED}));
        assertFalse(ColorStates.isEnabledInteractive(new int[] {android.R.attr.state_pressed}));
        assertFalse(ColorStates.isEnabledInteractive(new int[] {ENABLED, android.R.attr.state_selected}));
        assertFalse(ColorStates.isEnabledInteractive(new int[0]));
    }

    /**
     * Counts round-rect calls instead of painting them, so a test can tell whether the shape was
     * drawn without reading pixels; the small bitmap only gives the canvas a target.
     */
    static final class ShapeCanvas extends Canvas {
        int shapes;

        ShapeCanvas() {
            super(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            shapes++;
        }
    }

    @Test
    public void wrappedDrawableShowsItsShapeOnlyWhileEnabledAndInteractive() {
        // The inner drawable is built with 4f; bounds, alpha, tint and colour filter set on the
        // wrapper must reach it.
        WrappedDrawable drawable = new WrappedDrawable(new d2.l_2(4f));
        drawable.setBounds(0, 0, 10, 10);
        assertEquals(new Rect(0, 0, 10, 10), drawable.state.drawable.getBounds());
        ShapeCanvas canvas = new ShapeCanvas();
        // With no state set yet, nothing is drawn.
        drawable.draw(canvas);
        assertEquals(0, canvas.shapes);
        // Enabled plus focused reports a change and makes the next draw paint one shape.
        assertTrue(drawable.setState(new int[] {ENABLED, android.R.attr.state_focused}));
        drawable.draw(canvas);
        assertEquals(1, canvas.shapes);
        // Going back to enabled alone still reports a change, but the count stays at 1, so the
        // shape shows only while an interactive state is present.
        assertTrue(drawable.setState(new int[] {ENABLED}));
        drawable.draw(canvas);
        assertEquals(1, canvas.shapes);

        // Alpha, tint and colour filter must all land on the inner drawable's paint.
        drawable.setAlpha(80);
        assertEquals(80, drawable.state.drawable.paint.getAlpha());
        drawable.setTint(0xFF00FF00);
        assertEquals(0xFF00FF00, drawable.state.drawable.paint.getColor());
        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        drawable.setColorFilter(filter);
        assertSame(filter, drawable.state.drawable.paint.getColorFilter());

        // A drawable from the constant state gets its own state and its own inner drawable.
        WrappedDrawable copy = (WrappedDrawable) drawable.getConstantState().newDrawable();
        assertNotSame(drawable.state, copy.state);
        assertNotSame(drawable.state.drawable, copy.state.drawable);
        // mutate must swap in a fresh state, so the stateful flag set afterwards shows only on the
        // new state and leaves the shared one untouched.
        WrappedConstantState shared = drawable.state;
        drawable.mutate();
        assertNotSame(shared, drawable.state);
        drawable.setState(new int[] {ENABLED, android.R.attr.state_pressed});
        assertTrue(drawable.state.stateful);
        assertFalse(shared.stateful);
    }

    @Test
    public void shadowPainterDerivesThreeAlphasOfOneColour() {
        // Before any update, the paint starts with black at alpha 0x44.
        ui.shadow.ShadowPainter painter = new ui.shadow.ShadowPainter();
        assertEquals(0x44000000, painter.shadowPaint.getColor());
        // From 0xFF336699 the RGB part 336699 is kept, and the alpha becomes 0x44 for the outer
        // colour, 0x14 for the middle one and 0x00 for the inner one; the paint takes the outer
        // colour.
        painter.updateColors(0xFF336699);
        assertEquals(0x44336699, painter.outerColor);
        assertEquals(0x14336699, painter.midColor);
        assertEquals(0x00336699, painter.innerColor);
        assertEquals(0x44336699, painter.shadowPaint.getColor());
    }

    @Test
    public void dependencyOrderPutsEachNodeAfterItsDependenciesOnceAndRefusesCycles() {
        // Mode 4 of ServiceHelper keeps its dependency map in the context field, keyed by node,
        // with a list of dependencies for each.
        ServiceHelper graph = new ServiceHelper(4);
        SimpleArrayMap dependencies = (SimpleArrayMap) graph.context;
        dependencies.put("a", new ArrayList<>(Arrays.asList("b", "c")));
        dependencies.put("b", new ArrayList<>(Arrays.asList("c")));
        ArrayList<Object> order = new ArrayList<>();
        // Trace: visiting a goes to b, b goes to c, and c has no dependencies, so c is added
        // first, then b. Back in a, c is already done, so a is added last, giving c, b, a with c
        // only once.
        graph.visitNode("a", order, new HashSet<>());
        assertEquals(Arrays.asList("c", "b", "a"), order);
        // The edge from c back to a closes a cycle. A fresh list and a fresh set are passed, so
        // the earlier visit cannot hide it, and a RuntimeException is expected.
        dependencies.put("c", new ArrayList<>(Arrays.asList("a")));
        assertThrows(RuntimeException.class, () -> graph.visitNode("a", new ArrayList<>(), new HashSet<>()));
    }

    /**
     * v() gives the child count, u(index) the child, and d() and e() return the two flags; the 300
     * by 300 size puts the centre at 150 on both axes.
     */
    static u0.b0_2 manager(View[] children, boolean horizontal, boolean vertical) {
        return new u0.b0_2() {
            public int v() { return children.length; }
            public View u(int index) { return children[index]; }
            public boolean d() { return horizontal; }
            public boolean e() { return vertical; }
            public int getWidth() { return 300; }
            public int getHeight() { return 300; }
        };
    }

    @Test
    public void snappingCentresTheNearestChildOnTheAxisThatScrolls() {
        View[] children = new View[3];
        // Children are 100 px square at offsets 0, 110 and 220 on both axes, so their centres sit
        // at 50, 160 and 270.
        for (int i = 0; i < 3; i++) {
            children[i] = new View(context);
            children[i].layout(i * 110, i * 110, i * 110 + 100, i * 110 + 100);
        }
        RecyclerView list = new RecyclerView(context);
        list.m = manager(children, true, true);
        ServiceHelper snap = new ServiceHelper(1);
        // Attaching the helper must store it in list.S and add one entry to list.f0. It must also
        // already snap: child 1, whose centre of 160 is nearest 150, moves by -10, so its left and
        // top become 100.
        snap.setRecyclerView(list);
        assertSame(snap, list.S);
        assertEquals(1, list.f0.size());
        assertEquals(100, children[1].getTop());
        assertEquals(100, children[1].getLeft());
        // Snapping again while child 1 is already centred leaves it where it is.
        snap.snapToTarget();
        assertEquals(100, children[1].getTop());

        // The moves put child 1's left and top at 130 (centre 180). With the vertical flag off,
        // only the left goes back to 100 and the top stays at 130.
        children[1].offsetLeftAndRight(30);
        children[1].offsetTopAndBottom(30);
        list.m = manager(children, true, false);
        snap.snapToTarget();
        assertEquals(100, children[1].getLeft());
        assertEquals(130, children[1].getTop());
        // The horizontal helper is cached for its manager: the same manager gets the same helper
        // back, and a different manager gets a new one.
        u0.u_2 helper = snap.getHorizontalHelper(list.m);
        assertSame(helper, snap.getHorizontalHelper(list.m));
        assertNotSame(helper, snap.getHorizontalHelper(manager(children, true, false)));

        // A list whose S is already set must refuse another helper with an IllegalStateException.
        RecyclerView taken = new RecyclerView(context);
        taken.S = new Object();
        assertThrows(IllegalStateException.class, () -> new ServiceHelper(1).setRecyclerView(taken));
    }

    /**
     * A concrete h.a_2 whose overrides do nothing or return null; each instance only serves as a
     * distinct mode for the adapter to wrap.
     */
    static final class Mode extends h.a_2 {
        public void setTitle(CharSequence title) { }
        public void setTitle(int title) { }
        public void setSubtitle(CharSequence subtitle) { }
        public void setSubtitle(int subtitle) { }
        public void setCustomView(View view) { }
        public void invalidate() { }
        public void finish() { }
        public Menu getMenu() { return null; }
        public CharSequence getTitle() { return null; }
        public CharSequence getSubtitle() { return null; }
        public View getCustomView() { return null; }
        public MenuInflater getMenuInflater() { return null; }
    }

    /**
     * A dynamic proxy for any interface: getItemId answers 7, and hashCode and equals go by
     * identity so each proxy works as its own key; every other method returns null.
     */
    @SuppressWarnings("unchecked")
    static <T> T proxy(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (self, method, args) -> {
                    switch (method.getName()) {
                        case "getItemId": return 7;
                        case "hashCode": return System.identityHashCode(self);
                        case "equals": return self == args[0];
                        default: return null;
                    }
                });
    }

    @Test
    public void actionModeWrappersAreReusedAndClicksReachTheCallback() {
        List<Object[]> calls = new ArrayList<>();
        // Each create or click call is recorded as a mode and menu (or item) pair. The recording
        // methods return the result of List.add, which is true, so the adapter's return value can
        // be checked.
        ActionMode.Callback callback = new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode mode, Menu menu) { return calls.add(new Object[] {mode, menu}); }
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) { return false; }
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) { return calls.add(new Object[] {mode, item}); }
            public void onDestroyActionMode(ActionMode mode) { }
        };
        ServiceHelper adapter = new ServiceHelper(context, callback);
        Mode mode = new Mode();
        i.j_2 menu = proxy(i.j_2.class);
        // The same mode and menu passed twice must reach the callback as the same wrapper objects,
        // which shows that the wrappers are cached rather than rebuilt.
        adapter.onCreateActionMode2(mode, menu);
        adapter.onCreateActionMode2(mode, menu);
        assertSame(calls.get(0)[0], calls.get(1)[0]);
        assertSame(calls.get(0)[1], calls.get(1)[1]);
        // The mode wrapper keeps the original mode in b, and the menu wrapper keeps the original
        // menu in menu.
        assertSame(mode, ((h.e_2) calls.get(0)[0]).b);
        assertSame(menu, ((i.y_2) calls.get(0)[1]).menu);
        // A different menu must get a new wrapper.
        adapter.onCreateActionMode2(mode, proxy(i.j_2.class));
        assertNotSame(calls.get(0)[1], calls.get(2)[1]);

        // A click must reuse the cached wrapper for this mode and hand over an item whose
        // getItemId reaches the proxy's 7. The true returned comes from the callback.
        assertTrue(adapter.onActionItemClicked2(mode, proxy(c0.a_2.class)));
        assertSame(calls.get(0)[0], calls.get(3)[0]);
        assertEquals(7, ((MenuItem) calls.get(3)[1]).getItemId());
        // A mode the adapter has not seen yet gets a new wrapper.
        assertNotSame(calls.get(0)[0], adapter.getActionModeWrapper(new Mode()));
    }

    @Test
    public void trackedAnimatorsKeepTheirStateAndGetTheHelpersListener() {
        ServiceHelper tracker = new ServiceHelper(3);
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        int[] state = {android.R.attr.state_pressed};
        // Mode 3 must keep the state array and the animator as one pair, stored in target, and
        // register its cache field as a listener on the animator.
        tracker.trackAnimator(state, animator);
        u1.u_2 pair = (u1.u_2) ((ArrayList<?>) tracker.target).get(0);
        assertSame(state, pair.state);
        assertSame(animator, pair.animator);
        assertTrue(animator.getListeners().contains(tracker.cache));
    }

    /**
     * Counts text changes. Every use below expects the count to stay at 0, which shows that the
     * watcher was removed from the field.
     */
    static final class Counter implements TextWatcher {
        int changes;
        public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) { }
        public void afterTextChanged(Editable s) { changes++; }
    }

    /**
     * Counts activity creations, so the test can see whether these callbacks are still registered.
     */
    static final class Callbacks extends recreation.RecreationCallbacks {
        int created;
        public void onActivityCreated(Activity activity, Bundle state) { created++; }
        public void onActivityStarted(Activity activity) { }
        public void onActivityResumed(Activity activity) { }
        public void onActivityPaused(Activity activity) { }
        public void onActivityStopped(Activity activity) { }
        public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
        public void onActivityDestroyed(Activity activity) { }
    }

    /**
     * Installed as Recreator.stopWithReasonMethod and called as a static method; it records the
     * token and the reason it is given.
     */
    public static void stop(Object token, boolean finishing, String reason) {
        stops.add(token);
        stops.add(reason);
    }

    /**
     * Installed as Recreator.stopMethod. It throws, and the test expects DeferredTask.run to
     * return anyway.
     */
    public static void stop(Object token, boolean finishing) {
        throw new IllegalStateException("Unable to stop " + token);
    }

    @Test
    public void deferredTasksDoWhatTheirModeSays() throws Exception {
        SwipeDismissBehavior behavior = new SwipeDismissBehavior();
        int[] steps = {0};
        // The lambda returns true on its first two calls and false on the third. Three calls after
        // one idle second means the task reposts itself while the answer is true and stops at
        // false.
        behavior.a = () -> ++steps[0] < 3;
        View attached = new View(context);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(attached);
        new DeferredTask(behavior, attached, false).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(3, steps[0]);
        // With a cleared to null and a view that is not attached, run must still return without
        // failing.
        behavior.a = null;
        new DeferredTask(behavior, new View(context), false).run();

        Typeface[] received = new Typeface[1];
        typeface.TypefaceRequest request = new typeface.TypefaceRequest();
        request.listener = (fonts.TypefaceListener) t -> received[0] = t;
        // In mode 2 the typeface goes to the listener held by the request. In mode 11 the listener
        // is passed directly and gets the typeface.
        new DeferredTask(Typeface.SERIF, request, 2).run();
        assertSame(Typeface.SERIF, received[0]);
        new DeferredTask(request.listener, Typeface.MONOSPACE, 11).run();
        assertSame(Typeface.MONOSPACE, received[0]);

        Object[] value = new Object[1];
        // In mode 3 the value is handed to a ValueCallback.
        new DeferredTask("value", (callbacks.ValueCallback) v -> value[0] = v, 3).run();
        assertEquals("value", value[0]);

        Counter watcher = new Counter();
        EditText edit = new EditText(context);
        edit.addTextChangedListener(watcher);
        boolean[] updated = {false};
        fieldicons.EditTextIconDelegate editDelegate = new fieldicons.EditTextIconDelegate() {
            public void updateIcon(boolean animate) { updated[0] = animate; }
        };
        editDelegate.watcher = watcher;
        fieldicons.DelegateHolder holder = new fieldicons.DelegateHolder();
        holder.delegate = editDelegate;
        // In mode 4 the edit delegate's watcher must come off the field, since the setText leaves
        // the count at 0, and updateIcon must be called with true.
        new DeferredTask(holder, edit, 4).run();
        edit.setText("x");
        assertEquals(0, watcher.changes);
        assertTrue(updated[0]);

        AutoCompleteTextView dropdown = new AutoCompleteTextView(context);
        Boolean[] reported = new Boolean[1];
        fieldicons.DropdownIconDelegate dropdownDelegate = new fieldicons.DropdownIconDelegate() {
            public void onPopupStateChanged(boolean showing) { reported[0] = showing; }
        };
        dropdownDelegate.popupShowing = true;
        fieldicons.IconTextWatcher iconWatcher = new fieldicons.IconTextWatcher();
        iconWatcher.delegate = dropdownDelegate;
        // Mode 5 runs with popupShowing set to true. It must report false to the delegate and
        // clear the flag as well.
        new DeferredTask(iconWatcher, dropdown, 5).run();
        assertFalse(reported[0]);
        assertFalse(dropdownDelegate.popupShowing);

        // The watcher is attached again, so modes 6 and 7 can show that they each remove it, from
        // the drop-down and from the edit field.
        dropdownDelegate.watcher = watcher;
        dropdown.addTextChangedListener(watcher);
        holder.delegate = dropdownDelegate;
        new DeferredTask(holder, dropdown, 6).run();
        dropdown.setText("y");
        fieldicons.ToggleIconDelegate toggle = new fieldicons.ToggleIconDelegate();
        toggle.watcher = watcher;
        edit.addTextChangedListener(watcher);
        holder.delegate = toggle;
        new DeferredTask(holder, edit, 7).run();
        edit.setText("z");
        assertEquals(0, watcher.changes);

        Callbacks lifecycle = new Callbacks();
        // Mode 8 stores its first argument as the callbacks' current activity.
        new DeferredTask("current", lifecycle, 8).run();
        assertEquals("current", lifecycle.currentActivity);
        Application application = RuntimeEnvironment.getApplication();
        application.registerActivityLifecycleCallbacks(lifecycle);
        // Mode 9 must unregister the callbacks from the application, so creating an activity
        // afterwards leaves the count at 0.
        new DeferredTask(lifecycle, application, 9).run();
        Robolectric.buildActivity(Activity.class).create();
        assertEquals(0, lifecycle.created);

        // The real lookups are saved here and put back in the finally block, so later tests see
        // the platform methods again.
        java.lang.reflect.Method withReason = recreation.Recreator.stopWithReasonMethod;
        java.lang.reflect.Method plain = recreation.Recreator.stopMethod;
        try {
            recreation.Recreator.stopWithReasonMethod = LibraryTest.class.getMethod("stop", Object.class, boolean.class, String.class);
            // With the reason variant present, mode 10 must call it with the token and a fixed
            // reason string.
            new DeferredTask("token", null, 10).run();
            assertEquals(Arrays.asList("token", "AppCompat recreation"), stops);
            // With only the variant without a reason present, it is called and throws, and run
            // must still return. With neither present, mode 10 has nothing to call.
            recreation.Recreator.stopWithReasonMethod = null;
            recreation.Recreator.stopMethod = LibraryTest.class.getMethod("stop", Object.class, boolean.class);
            new DeferredTask("token", null, 10).run();
            recreation.Recreator.stopMethod = null;
            new DeferredTask("token", null, 10).run();
        } finally {
            recreation.Recreator.stopWithReasonMethod = withReason;
            recreation.Recreator.stopMethod = plain;
        }
    }
}
