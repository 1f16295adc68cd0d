package app.net;

/**
 * Holds the shared no-op TouchHandler.
 */
public abstract class TouchHandlers {

    /**
     * Shared no-op handler.
     */
    public static final NullTouchHandler NO_OP = new NullTouchHandler();
}
