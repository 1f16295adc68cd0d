package dragging;

/**
 * Moves a dragged view to where it settles.
 */
public interface DragHelper {
    /** Moves one step further; true while the view has not settled yet. */
    boolean continueSettling();
}
