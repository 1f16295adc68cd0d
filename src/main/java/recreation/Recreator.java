package recreation;

import android.os.IBinder;

import java.lang.reflect.Method;

/**
 * The activity thread's stop methods, with and without a reason; null where this platform has
 * none.
 */
public final class Recreator {
    public static Method stopWithReasonMethod = find(IBinder.class, boolean.class, String.class);
    public static Method stopMethod = find(IBinder.class, boolean.class);

    static Method find(Class<?>... parameters) {
        try {
            Method method = Class.forName("android.app.ActivityThread").getDeclaredMethod("performStopActivity", parameters);
            method.setAccessible(true);
            return method;
        } catch (Throwable t) {
            return null;
        }
    }
}
