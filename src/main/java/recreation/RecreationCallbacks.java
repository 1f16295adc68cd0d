package recreation;

import android.app.Application;

/**
 * Lifecycle callbacks that follow an activity being recreated.
 */
public abstract class RecreationCallbacks implements Application.ActivityLifecycleCallbacks {
    public Object currentActivity;
}
