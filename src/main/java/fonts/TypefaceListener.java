package fonts;

import android.graphics.Typeface;

/**
 * Receives a loaded typeface.
 */
public interface TypefaceListener {
    void onTypeface(Typeface typeface);
}
