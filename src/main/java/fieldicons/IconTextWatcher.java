package fieldicons;

/**
 * Text watcher that reports to an icon delegate.
 */
public final class IconTextWatcher {
    public Object delegate;
}
