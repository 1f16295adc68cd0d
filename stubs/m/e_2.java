// Stand-in for the collection library's long-keyed sparse array.
package m;

public class e_2 extends java.util.TreeMap<Long, Object> {
}
