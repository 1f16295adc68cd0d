/*
 * Listens for orientation changes at sensor rate 3 (normal) and ignores every event it gets.
 */
package app.net;

import android.view.OrientationEventListener;

import com.solravia.fpse64remote.Main;

public final class OrientationWatcher extends OrientationEventListener {
    public OrientationWatcher(final Main main) {
        super(main, 3);
    }

    @Override
    public final void onOrientationChanged(final int i) {
    }
}
