/**
 * Base of the widget containers: a {@link Widget} whose children can be dropped in one go.
 */
public class AbstractItemList extends Widget {

    /** Removes all children. */
    public void reset() {
        clearChildren();
    }
}
