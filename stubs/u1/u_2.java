// Stand-in for the material library's pair of a drawable state and the animator that runs for it.
package u1;

import android.animation.ValueAnimator;

public class u_2 {
    public final int[] state;
    public final ValueAnimator animator;

    public u_2(int[] state, ValueAnimator animator) {
        this.state = state;
        this.animator = animator;
    }
}
