// Stand-in for the recycler view: its layout manager m, scroll listeners f0, fling listener S,
// h() to add a scroll listener and f0() to move the layout manager's children by a distance.
package androidx.recyclerview.widget;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;

import u0.b0_2;
import u0.o0_2;

public class RecyclerView extends FrameLayout {
    public b0_2 m;
    public ArrayList<o0_2> f0;
    public Object S;

    public RecyclerView(Context context) {
        super(context);
    }

    public void h(o0_2 listener) {
        if (f0 == null) {
            f0 = new ArrayList<>();
        }
        f0.add(listener);
    }

    public void f0(int dx, int dy, boolean withNestedScrolling) {
        for (int i = 0; i < m.v(); i++) {
            m.u(i).offsetLeftAndRight(-dx);
            m.u(i).offsetTopAndBottom(-dy);
        }
    }
}
