// Stand-in for the recycler view's layout manager: child count v(), child u(i), whether it
// scrolls horizontally d() and vertically e(), and its size.
package u0;

import android.view.View;

public abstract class b0_2 {
    public abstract int v();

    public abstract View u(int index);

    public abstract boolean d();

    public abstract boolean e();

    public abstract int getWidth();

    public abstract int getHeight();
}
