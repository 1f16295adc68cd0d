// Stand-in for the material library's shape appearance model: the corner radius of a rounded
// rectangle.
package d2;

public class l_2 {
    public final float cornerRadius;

    public l_2(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }
}
