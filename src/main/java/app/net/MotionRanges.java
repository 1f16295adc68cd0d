/*
 * Collects each motion range of an InputDevice whose source has the joystick class bit or any bit
 * of 0x01000010, copying its axis, minimum and maximum into parallel arrays. Two passes over the
 * list run: one counts matches so the arrays are sized exactly, the next fills them in list order,
 * so slot k of every array describes the same range.
 */
package app.net;

import android.view.InputDevice;

import java.util.List;

/**
 * Snapshot of an InputDevice's joystick MotionRange axes.
 */
public final class MotionRanges {

    public final int[] axes;
    /**
     * Per-axis values; set to 5555 at construction.
     */
    public final float[] values;
    public final float[] minimums;
    public final float[] maximums;

    public MotionRanges(InputDevice device) {
        int count = 0;
        List<InputDevice.MotionRange> ranges = device.getMotionRanges();
        for (InputDevice.MotionRange range : ranges) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                    || (range.getSource() & 0x01000010) != 0) {
                count++;
            }
        }

        axes = new int[count];
        minimums = new float[count];
        maximums = new float[count];
        values = new float[count];

        int index = 0;
        // This test must match the counting loop exactly; if they differ, index runs past the
        // arrays or leaves slots unfilled.
        for (InputDevice.MotionRange range : ranges) {
            if ((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0
                    || (range.getSource() & 0x01000010) != 0) {
                axes[index] = range.getAxis();
                minimums[index] = range.getMin();
                maximums[index] = range.getMax();
                values[index] = 5555.0f;
                index++;
            }
        }
    }

}
