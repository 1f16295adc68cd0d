// Stand-in for an appcompat animator listener: for a ServiceHelper owner it drops the tracked
// state/animator pair of an animator that ends.
package androidx.appcompat.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

import java.util.ArrayList;

import app.net.ServiceHelper;

public class e_2 extends AnimatorListenerAdapter {
    public final int kind;
    public final Object owner;

    public e_2(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (owner instanceof ServiceHelper) {
            ((ArrayList<?>) ((ServiceHelper) owner).target).removeIf(pair -> ((u1.u_2) pair).animator == animation);
        }
    }
}
