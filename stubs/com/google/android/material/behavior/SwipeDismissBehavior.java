// Stand-in for the material library's swipe-to-dismiss behaviour: a holds its drag helper.
package com.google.android.material.behavior;

import dragging.DragHelper;

public class SwipeDismissBehavior {
    public DragHelper a;
}
