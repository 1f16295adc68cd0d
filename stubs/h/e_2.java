// Stand-in for the support library's framework action mode wrapper: hands every call on to the
// wrapped support action mode in b.
package h;

import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

/**
 * Passes each call straight to the mode in b; unlike the support library's wrapper, getMenu here
 * returns that mode's menu as it is, not wrapped.
 */
public class e_2 extends ActionMode {
    public final Context context;
    public final a_2 b;

    public e_2(Context context, a_2 mode) {
        this.context = context;
        this.b = mode;
    }

    @Override public void setTitle(CharSequence arg0) { b.setTitle(arg0); }
    @Override public void setTitle(int arg0) { b.setTitle(arg0); }
    @Override public void setSubtitle(CharSequence arg0) { b.setSubtitle(arg0); }
    @Override public void setSubtitle(int arg0) { b.setSubtitle(arg0); }
    @Override public void setCustomView(View arg0) { b.setCustomView(arg0); }
    @Override public void invalidate() { b.invalidate(); }
    @Override public void finish() { b.finish(); }
    @Override public Menu getMenu() { return b.getMenu(); }
    @Override public CharSequence getTitle() { return b.getTitle(); }
    @Override public CharSequence getSubtitle() { return b.getSubtitle(); }
    @Override public View getCustomView() { return b.getCustomView(); }
    @Override public MenuInflater getMenuInflater() { return b.getMenuInflater(); }
}
