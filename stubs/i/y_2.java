// Stand-in for the support library's framework menu wrapper: hands every call on to the wrapped
// support menu.
package i;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.SubMenu;

/**
 * Passes each Menu call to the menu it wraps. Unlike the support library's wrapper, which wraps
 * each item and sub-menu it hands back, add, addSubMenu, findItem and getItem here return the
 * wrapped menu's own objects.
 */
public class y_2 implements Menu {
    public final Context context;
    public final j_2 menu;

    public y_2(Context context, j_2 menu) {
        this.context = context;
        this.menu = menu;
    }

    @Override public MenuItem add(CharSequence arg0) { return menu.add(arg0); }
    @Override public MenuItem add(int arg0) { return menu.add(arg0); }
    @Override public MenuItem add(int arg0, int arg1, int arg2, CharSequence arg3) { return menu.add(arg0, arg1, arg2, arg3); }
    @Override public MenuItem add(int arg0, int arg1, int arg2, int arg3) { return menu.add(arg0, arg1, arg2, arg3); }
    @Override public SubMenu addSubMenu(CharSequence arg0) { return menu.addSubMenu(arg0); }
    @Override public SubMenu addSubMenu(int arg0) { return menu.addSubMenu(arg0); }
    @Override public SubMenu addSubMenu(int arg0, int arg1, int arg2, CharSequence arg3) { return menu.addSubMenu(arg0, arg1, arg2, arg3); }
    @Override public SubMenu addSubMenu(int arg0, int arg1, int arg2, int arg3) { return menu.addSubMenu(arg0, arg1, arg2, arg3); }
    @Override public int addIntentOptions(int arg0, int arg1, int arg2, ComponentName arg3, Intent[] arg4, Intent arg5, int arg6, MenuItem[] arg7) { return menu.addIntentOptions(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7); }
    @Override public void removeItem(int arg0) { menu.removeItem(arg0); }
    @Override public void removeGroup(int arg0) { menu.removeGroup(arg0); }
    @Override public void clear() { menu.clear(); }
    @Override public void setGroupCheckable(int arg0, boolean arg1, boolean arg2) { menu.setGroupCheckable(arg0, arg1, arg2); }
    @Override public void setGroupVisible(int arg0, boolean arg1) { menu.setGroupVisible(arg0, arg1); }
    @Override public void setGroupEnabled(int arg0, boolean arg1) { menu.setGroupEnabled(arg0, arg1); }
    @Override public boolean hasVisibleItems() { return menu.hasVisibleItems(); }
    @Override public MenuItem findItem(int arg0) { return menu.findItem(arg0); }
    @Override public int size() { return menu.size(); }
    @Override public MenuItem getItem(int arg0) { return menu.getItem(arg0); }
    @Override public void close() { menu.close(); }
    @Override public boolean performShortcut(int arg0, KeyEvent arg1, int arg2) { return menu.performShortcut(arg0, arg1, arg2); }
    @Override public boolean isShortcutKey(int arg0, KeyEvent arg1) { return menu.isShortcutKey(arg0, arg1); }
    @Override public boolean performIdentifierAction(int arg0, int arg1) { return menu.performIdentifierAction(arg0, arg1); }
    @Override public void setQwertyMode(boolean arg0) { menu.setQwertyMode(arg0); }
}
