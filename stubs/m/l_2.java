// Stand-in for the collection library's simple array map (getOrDefault and put).
package m;

public class l_2 extends java.util.HashMap<Object, Object> {
}
