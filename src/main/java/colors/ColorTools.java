package colors;

/**
 * Colour helpers.
 */
public final class ColorTools {
    /** The colour with its alpha byte replaced, e.g. (0xFF102030, 68) gives 0x44102030. */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | (alpha << 24);
    }
}
