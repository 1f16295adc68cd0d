// Stand-in for a material library value holder that keeps one int.
package d2;

public class e_2 {
    public int value;

    public e_2(int value) {
        this.value = value;
    }
}
