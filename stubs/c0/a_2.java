// Stand-in for the support library's menu item interface.
package c0;

public interface a_2 extends android.view.MenuItem {
}
