// Stand-in for the material library's interface of drawables that take a shape model.
package d2;

public interface w_2 {
    void j(l_2 model);
}
