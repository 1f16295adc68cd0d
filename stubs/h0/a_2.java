// Stand-in for the core library's simple object pool of a fixed size.
package h0;

public class a_2 {
    public final Object[] pool;

    public a_2(int maxPoolSize) {
        this.pool = new Object[maxPoolSize];
    }
}
