package typeface;

/**
 * A typeface request and the listener that waits for its typeface.
 */
public final class TypefaceRequest {
    public Object listener;
}
