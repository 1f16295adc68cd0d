// Stand-in for the support library's framework menu item wrapper: hands every call on to the
// wrapped support menu item.
package i;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import c0.a_2;

/**
 * Passes each MenuItem call to the item it wraps. The support library's wrapper returns itself
 * from its setters and wraps listeners, sub-menus and action providers. In this stub each setter
 * returns whatever the wrapped item returns, so chained calls move off the wrapper. Listeners,
 * sub-menus and action providers also pass through unwrapped.
 */
public class q_2 implements MenuItem {
    public final Context context;
    public final a_2 item;

    public q_2(Context context, a_2 item) {
        this.context = context;
        this.item = item;
    }

    @Override public int getItemId() { return item.getItemId(); }
    @Override public int getGroupId() { return item.getGroupId(); }
    @Override public int getOrder() { return item.getOrder(); }
    @Override public MenuItem setTitle(CharSequence arg0) { return item.setTitle(arg0); }
    @Override public MenuItem setTitle(int arg0) { return item.setTitle(arg0); }
    @Override public CharSequence getTitle() { return item.getTitle(); }
    @Override public MenuItem setTitleCondensed(CharSequence arg0) { return item.setTitleCondensed(arg0); }
    @Override public CharSequence getTitleCondensed() { return item.getTitleCondensed(); }
    @Override public MenuItem setIcon(Drawable arg0) { return item.setIcon(arg0); }
    @Override public MenuItem setIcon(int arg0) { return item.setIcon(arg0); }
    @Override public Drawable getIcon() { return item.getIcon(); }
    @Override public MenuItem setIntent(Intent arg0) { return item.setIntent(arg0); }
    @Override public Intent getIntent() { return item.getIntent(); }
    @Override public MenuItem setShortcut(char arg0, char arg1) { return item.setShortcut(arg0, arg1); }
    @Override public MenuItem setNumericShortcut(char arg0) { return item.setNumericShortcut(arg0); }
    @Override public char getNumericShortcut() { return item.getNumericShortcut(); }
    @Override public MenuItem setAlphabeticShortcut(char arg0) { return item.setAlphabeticShortcut(arg0); }
    @Override public char getAlphabeticShortcut() { return item.getAlphabeticShortcut(); }
    @Override public MenuItem setCheckable(boolean arg0) { return item.setCheckable(arg0); }
    @Override public boolean isCheckable() { return item.isCheckable(); }
    @Override public MenuItem setChecked(boolean arg0) { return item.setChecked(arg0); }
    @Override public boolean isChecked() { return item.isChecked(); }
    @Override public MenuItem setVisible(boolean arg0) { return item.setVisible(arg0); }
    @Override public boolean isVisible() { return item.isVisible(); }
    @Override public MenuItem setEnabled(boolean arg0) { return item.setEnabled(arg0); }
    @Override public boolean isEnabled() { return item.isEnabled(); }
    @Override public boolean hasSubMenu() { return item.hasSubMenu(); }
    @Override public SubMenu getSubMenu() { return item.getSubMenu(); }
    @Override public MenuItem setOnMenuItemClickListener(MenuItem.OnMenuItemClickListener arg0) { return item.setOnMenuItemClickListener(arg0); }
    @Override public ContextMenu.ContextMenuInfo getMenuInfo() { return item.getMenuInfo(); }
    @Override public void setShowAsAction(int arg0) { item.setShowAsAction(arg0); }
    @Override public MenuItem setShowAsActionFlags(int arg0) { return item.setShowAsActionFlags(arg0); }
    @Override public MenuItem setActionView(View arg0) { return item.setActionView(arg0); }
    @Override public MenuItem setActionView(int arg0) { return item.setActionView(arg0); }
    @Override public View getActionView() { return item.getActionView(); }
    @Override public MenuItem setActionProvider(ActionProvider arg0) { return item.setActionProvider(arg0); }
    @Override public ActionProvider getActionProvider() { return item.getActionProvider(); }
    @Override public boolean expandActionView() { return item.expandActionView(); }
    @Override public boolean collapseActionView() { return item.collapseActionView(); }
    @Override public boolean isActionViewExpanded() { return item.isActionViewExpanded(); }
    @Override public MenuItem setOnActionExpandListener(MenuItem.OnActionExpandListener arg0) { return item.setOnActionExpandListener(arg0); }
}
