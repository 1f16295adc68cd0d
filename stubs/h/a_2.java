// Stand-in for the support library's action mode, the one that the framework mode wraps.
package h;

public abstract class a_2 extends android.view.ActionMode {
}
