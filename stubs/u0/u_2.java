// Stand-in for the recycler view's orientation helper (0 horizontal, 1 vertical): a child's start
// e(), its size c(), the start of the space j() and its size k().
package u0;

import android.view.View;

public class u_2 {
    public final b0_2 a;
    public final int orientation;

    public u_2(b0_2 layoutManager, int orientation) {
        this.a = layoutManager;
        this.orientation = orientation;
    }

    public int e(View child) {
        return orientation == 0 ? child.getLeft() : child.getTop();
    }

    public int c(View child) {
        return orientation == 0 ? child.getWidth() : child.getHeight();
    }

    public int j() {
        return 0;
    }

    public int k() {
        return orientation == 0 ? a.getWidth() : a.getHeight();
    }
}
