/*
 * Builds and checks color state lists for selection and press highlights. createColorStateList
 * samples a source list at fixed state combinations through resolveColor and packs the results
 * into a new list. From API 21 the new list has two entries; before that it has ten.
 * sanitizeColorStateList turns null into a transparent list. isEnabledInteractive tests a current
 * state set for enabled plus focus, press or hover.
 */
package app.drawable;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.util.StateSet;

/** Helper methods for handling color state lists. */
public abstract class ColorStates {
  public static final String TAG = ColorStates.class.getSimpleName();
  
  /**
   * These specs serve both as resolveColor lookups and as entries in the lists built here. A spec
   * matches any current state that contains all of its attributes, so a longer spec is more
   * specific than its parts.
   */
  public static final int[] STATE_FOCUSED = new int[] { android.R.attr.state_focused };
  public static final int[] STATE_HOVERED = new int[] { android.R.attr.state_hovered };
  public static final int[] STATE_HOVERED_FOCUSED = new int[] { android.R.attr.state_hovered, android.R.attr.state_focused };
  public static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
  public static final int[] STATE_SELECTED = new int[] { android.R.attr.state_selected };
  public static final int[] STATE_SELECTED_FOCUSED = new int[] { android.R.attr.state_selected, android.R.attr.state_focused };
  public static final int[] STATE_SELECTED_HOVERED = new int[] { android.R.attr.state_selected, android.R.attr.state_hovered };
  public static final int[] STATE_SELECTED_HOVERED_FOCUSED =
      new int[] { android.R.attr.state_selected, android.R.attr.state_hovered, android.R.attr.state_focused };
  public static final int[] STATE_SELECTED_PRESSED = new int[] { android.R.attr.state_selected, android.R.attr.state_pressed };
  public static final int[] STATE_ENABLED_PRESSED = new int[] { android.R.attr.state_enabled, android.R.attr.state_pressed };
  
  
  /**
   * Evaluated once at class load. It picks the list layout in createColorStateList and decides
   * whether resolveColor doubles alpha.
   */
  public static final boolean isLollipopOrLater = Build.VERSION.SDK_INT >= 21;
  
  /** Builds a color state list from the pressed, focused and hovered colors of the given list. */
  public static ColorStateList createColorStateList(ColorStateList a) {
    int[][] states;
    int[] colors;
    
    // From API 21 there are only two entries. Selected views get the source color for selected
    // plus pressed, and every other state gets the pressed color, because NOTHING matches any
    // state.
    if (isLollipopOrLater) {
      states = new int[][] { STATE_SELECTED, StateSet.NOTHING };
      colors = new int[] { resolveColor(a, STATE_SELECTED_PRESSED),
          resolveColor(a, STATE_PRESSED) };
    } else {
      // A ColorStateList returns the color of the first spec the state matches, so combined specs
      // must come before their parts. For example, a selected and focused state skips the first
      // two entries and takes the third. Selected alone and the final catch-all both give
      // transparent.
      states = new int[][] {
          STATE_SELECTED_PRESSED,
          STATE_SELECTED_HOVERED_FOCUSED,
          STATE_SELECTED_FOCUSED,
          STATE_SELECTED_HOVERED,
          STATE_SELECTED,
          STATE_PRESSED,
          STATE_HOVERED_FOCUSED,
          STATE_FOCUSED,
          STATE_HOVERED,
          StateSet.NOTHING,
      };
      colors = new int[] {
          resolveColor(a, STATE_SELECTED_PRESSED),
          resolveColor(a, STATE_SELECTED_HOVERED_FOCUSED),
          resolveColor(a, STATE_SELECTED_FOCUSED),
          resolveColor(a, STATE_SELECTED_HOVERED),
          Color.TRANSPARENT,
          resolveColor(a, STATE_PRESSED),
          resolveColor(a, STATE_HOVERED_FOCUSED),
          resolveColor(a, STATE_FOCUSED),
          resolveColor(a, STATE_HOVERED),
          Color.TRANSPARENT,
      };
    }
    
    return new ColorStateList(states, colors);
  }
  
  public static int resolveColor(ColorStateList colorStateList, int[] stateSet) {
    // Looks up the source color for stateSet and falls back to the source default when no spec
    // matches. A null source gives transparent, so its alpha is 0 even after doubling.
    int baseColor = colorStateList != null
        ? colorStateList.getColorForState(stateSet, colorStateList.getDefaultColor())
        : Color.TRANSPARENT;

    if (isLollipopOrLater)
    {
      // Passes the color to ColorTools.withAlpha with its alpha doubled and capped at 255, e.g. 100
      // becomes 200 and 200 becomes 255.
      return colors.ColorTools.withAlpha(
              baseColor, Math.min(Color.alpha(baseColor) * 2, 255));
    } else {
      return baseColor;
    }
  }
  
  /** Returns the list unchanged, or a transparent list for null; warns about a transparent default on API 22 to 27. */
  public static ColorStateList sanitizeColorStateList(ColorStateList colorStateList) {
    if (colorStateList == null) {
      return ColorStateList.valueOf(Color.TRANSPARENT);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1
        && Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
      int defaultColor = colorStateList.getDefaultColor();
      // Warns only when the default is fully transparent while the enabled and pressed color is
      // visible. The same list object is returned either way.
      if (Color.alpha(defaultColor) == 0
          && Color.alpha(colorStateList.getColorForState(STATE_ENABLED_PRESSED, Color.TRANSPARENT)) != 0)
      {
        Log.w(TAG, "Use a non-transparent color for the default color as it will be used to finish" +
                " ripple animations.");
      }
    }
    return colorStateList;
  }
  
  /**
   * The order of attributes doesn't matter, and an empty set gives false. For example, {enabled,
   * pressed} gives true, while {pressed} or {enabled, selected} give false.
   */
  public static boolean isEnabledInteractive(int[] stateSet) {
    boolean enabled = false;
    boolean interactive = false;
    for (int state : stateSet) {
      if (state == android.R.attr.state_enabled) {
        enabled = true;
      } else if (state == android.R.attr.state_focused
          || state == android.R.attr.state_pressed
          || state == android.R.attr.state_hovered) {
        interactive = true;
      }
    }
    
    return enabled && interactive;
  }
}
