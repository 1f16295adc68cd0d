/*
 * Creates one static TouchController when the class is first loaded.
 */
package app.net;

public abstract class SharedHolder {
    public static final TouchController shared;

    static {
        shared = new TouchController();
    }

}
