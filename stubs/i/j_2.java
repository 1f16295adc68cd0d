// Stand-in for the support library's menu interface.
package i;

public interface j_2 extends android.view.Menu {
}
