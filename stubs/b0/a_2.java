// Stand-in for the core library's marker of drawables that take a tint.
package b0;

public interface a_2 {
}
