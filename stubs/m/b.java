// Stand-in for the collection library's array set.
package m;

public class b extends java.util.LinkedHashSet<Object> {
}
