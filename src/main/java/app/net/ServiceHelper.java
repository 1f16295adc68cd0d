/*
 * A general holder whose four Object fields change meaning with the constructor, so each method
 * only works with the matching constructor. Any int other than 3, 4 or 5 sets up snapping.
 * setRecyclerView stores the view in target, findSnapView picks the child whose center is nearest,
 * calculateDistanceToView measures it, and snapToTarget scrolls by that distance. Case 4 backs
 * visitNode, case 3 backs trackAnimator, the Context constructor maps action modes and menus to
 * wrappers, and the Main constructor keeps the NsdManager.
 */
package app.net;

import android.animation.ValueAnimator;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.util.SparseArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.collection.ArrayMap;
import androidx.collection.LongSparseArray;
import androidx.collection.SimpleArrayMap;
import androidx.recyclerview.widget.RecyclerView;

import com.solravia.fpse64remote.Main;

import java.util.ArrayList;
import java.util.HashSet;

import u0.b0_2;
import u0.o0_2;

public class ServiceHelper
{
  public Object context;
  public Object target;
  public Object cache;
  public Object menuItems;

  /**
   * Case 5 fills all four fields with new collections, while cases 4 and 3 prepare graph and
   * animator tracking. Any other value sets only context to the snap listener and leaves target,
   * cache and menuItems null until snapping fills them.
   */
  public ServiceHelper(int i) {
    if (i == 5) {
      this.target = new ArrayMap();
      this.context = new SparseArray();
      this.menuItems = new LongSparseArray();
      this.cache = new ArrayMap();
    }
    else if(i == 4) {
      this.target = new h0.a_2(10);
      this.context = new SimpleArrayMap();
      this.menuItems = new ArrayList<>();
      this.cache = new HashSet();
    }
    else if(i == 3) {
      this.target = new ArrayList();
      this.context = null;
      this.menuItems = null;
      this.cache = new androidx.appcompat.widget.e_2(6, this);
    }
    else
      this.context = new o0_2(this);
  }
  
  public ServiceHelper(Context context, ActionMode.Callback wrapped)
  {
    this.context = context;
    target = wrapped;

    menuItems = new ArrayList<h.e_2>();
    cache = new SimpleArrayMap();
  }
  
  public ServiceHelper(Main main)
  {
    // context stays null here. ServiceDiscoveryListener casts it to the resolve listener, so it
    // must be assigned before discovery finds a match.
    target = (NsdManager)main.getSystemService("servicediscovery");
  }
  
  // Depth-first visit that appends each node after its dependencies.
  public void visitNode(Object value, ArrayList visited, HashSet visiting) {
    // A node already in visited is skipped, so shared dependencies appear once. For example, with
    // a→[b,c] and b→[c], visiting a yields c, b, a.
    if (visited.contains(value)) {
      return;
    }
    // Meeting a node that is still on the current path means a cycle; for example, a→b→a throws on
    // the second a.
    if (visiting.contains(value)) {
      throw new RuntimeException("This graph contains cyclic dependencies");
    }
    visiting.add(value);

    ArrayList neighbours = (ArrayList) ((SimpleArrayMap) context).getOrDefault(value, null);
    if (neighbours != null) {
      int size2 = neighbours.size();
      for (int j = 0; j < size2; j++) {
        visitNode(neighbours.get(j), visited, visiting);
      }
    }
    visiting.remove(value);
    visited.add(value);
  }
  
  public static int distanceFromCenter(View view, u0.u_2 helper) {
    // Computes helper.e(view) plus half of helper.c(view), minus helper.j() plus half of
    // helper.k(). For example, 300 + 100/2 − (0 + 600/2) = 50.
    return helper.e(view) + helper.c(view) / 2 - (helper.j() + helper.k() / 2);
  }
  
  public static View findNearestChild(b0_2 manager, u0.u_2 helper) {
    int childCount = manager.v();
    if (childCount == 0) {
      return null;
    }
    
    View closestChild = null;
    int absClosest = Integer.MAX_VALUE;
    
    int center = helper.j() + helper.k() / 2;
    for (int i = 0; i < childCount; i++) {
      View child = manager.u(i);
      int childCenter = helper.e(child) + helper.c(child) / 2;
      // The strict less-than keeps the first child on a tie. For example, with a center of 500,
      // children centered at 440 and 560 are both 60 away, and the first one wins.
      int absDistance = Math.abs(childCenter - center);
      // if child center is closer than previous closest, set it as closest
      if (absDistance < absClosest) {
        absClosest = absDistance;
        closestChild = child;
      }
    }
    return closestChild;
  }
  

  
  public boolean onActionItemClicked2(h.a_2 mode, MenuItem item) {
    
    // Each click builds a new i.q_2 around the item, while onCreateActionMode2 caches menus per
    // menu.
    return ((ActionMode.Callback)target).onActionItemClicked(
      getActionModeWrapper(mode),
      new i.q_2((Context) context, (c0.a_2) item));
  }
  
  public boolean onCreateActionMode2(h.a_2 mode, i.j_2 menu) {
    h.e_2 wrapper = getActionModeWrapper(mode);
    SimpleArrayMap wrappedMenus = (SimpleArrayMap) cache;
    // Wrappers are cached in cache by menu, so repeated calls hand the callback the same Menu
    // object.
    Menu menuWrapper = (Menu) wrappedMenus.getOrDefault(menu, null);
    if (menuWrapper == null) {
      menuWrapper = new i.y_2((Context) context, menu);
      wrappedMenus.put(menu, menuWrapper);
    }
    return ((ActionMode.Callback)target).onCreateActionMode(wrapper, menuWrapper);
  }
  
  public h.e_2 getActionModeWrapper(h.a_2 mode) {
    ArrayList actionModes = (ArrayList)menuItems;
    // A linear search by identity on wrapper.b. When nothing matches, a new wrapper is appended,
    // so one mode maps to one wrapper.
    for (int i = 0, count = actionModes.size(); i < count; ++i) {
      h.e_2 wrapper = (h.e_2)actionModes.get(i);
      if (wrapper != null && wrapper.b == mode) {
        return wrapper;
      }
    }
    
    h.e_2 wrapper = new h.e_2((Context) context, mode);
    actionModes.add(wrapper);
    return wrapper;
  }

  public void snapToTarget() {
    RecyclerView c = ((RecyclerView) target);
    // Returns without scrolling when there is no view, layout manager or snap child, and also when
    // both distances are zero.
    if (c == null) return;
    b0_2 layoutManager = c.m;
    if (layoutManager == null) {
      return; // nothing to do
    }
    
    View snapView = findSnapView(layoutManager);
    if (snapView == null) {
      return; // nothing to do
    }
    
    int[] snapDistance = calculateDistanceToView(layoutManager, snapView);
    if (snapDistance[0] != 0 || snapDistance[1] != 0) {
      ((RecyclerView) target).f0(snapDistance[0], snapDistance[1], false);
    }
  }
  
  /** Calculate the distance to final snap position. */
  public int[] calculateDistanceToView(b0_2 layoutManager,
                                       View targetView) {
    int[] out = new int[2];
    // out[0] uses the getHorizontalHelper helper when d() is true, and out[1] uses the
    // getVerticalHelper helper when e() is true. A false check leaves that entry at 0.
    if (layoutManager.d()) {
      out[0] = distanceFromCenter(targetView, getHorizontalHelper(layoutManager));
    } else {
      out[0] = 0;
    }
 
    if (layoutManager.e()) {
      out[1] = distanceFromCenter(targetView, getVerticalHelper(layoutManager));
    } else {
      out[1] = 0;
    }
    return out;
  }
  
  public android.view.View findSnapView(b0_2 layoutManager) {
    // e() is tested first, so when both checks hold, only the getVerticalHelper helper picks the
    // child.
    if (layoutManager.e()) {
      return findNearestChild(layoutManager, getVerticalHelper(layoutManager));
    } else if (layoutManager.d()) {
      return findNearestChild(layoutManager, getHorizontalHelper(layoutManager));
    }
    return null;
  }
  
  public u0.u_2 getHorizontalHelper(b0_2 layoutManager) {
    u0.u_2 helper = (u0.u_2) cache;
    // The helper is rebuilt whenever its a field is not this layout manager. menuItems plays the
    // same role in getVerticalHelper.
    if (helper == null || helper.a != layoutManager) {
      cache = new u0.u_2(layoutManager, 0);
    }
    return (u0.u_2) cache;
  }
  
  public u0.u_2 getVerticalHelper(b0_2 layoutManager) {
    u0.u_2 helper = (u0.u_2) menuItems;
    if (helper == null || helper.a != layoutManager) {
      menuItems = new u0.u_2(layoutManager, 1);
    }
    return (u0.u_2) menuItems;
  }
  
  public void setRecyclerView(RecyclerView recyclerView) {
    RecyclerView c = ((RecyclerView) target);
    // Setting the same view again does nothing. Otherwise the listener and the S link are removed
    // from the old view before the new view is set up.
    if (c == recyclerView) {
      return; // nothing to do
    }
    o0_2 listener = ((o0_2) context);

    if (c != null) {
      if (c.f0 != null) {
        c.f0.remove(listener);
      }
      ((RecyclerView) target).S = null;
    }
    target = recyclerView;
    if (recyclerView != null) {
      if (recyclerView.S != null) {
        // A new view whose S is already set is rejected with IllegalStateException.
        throw new IllegalStateException("An instance of OnFlingListener already set.");
      }
      recyclerView.h(listener);
      ((RecyclerView) target).S = this;
      new Scroller(((RecyclerView) target).getContext(), new DecelerateInterpolator());
      // Snaps immediately so the list starts aligned on the nearest child.
      snapToTarget();
    }
  }

  public void trackAnimator(int[] pos, ValueAnimator valueAnimator) {
    // Wraps the position array and the animator, lets the shared listener in cache observe the
    // animator, and records the pair in target. This only works after the case 3 constructor.
    u1.u_2 tracked = new u1.u_2(pos, valueAnimator);
    valueAnimator.addListener((androidx.appcompat.widget.e_2)cache);
    ((ArrayList)target).add(tracked);
  }
}
