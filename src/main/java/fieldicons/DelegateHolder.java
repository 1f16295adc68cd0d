package fieldicons;

/**
 * Holds the icon delegate of a text field.
 */
public final class DelegateHolder {
    public Object delegate;
}
