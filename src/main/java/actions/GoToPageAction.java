/*
 * Action description for changing the content index, created with TYPE_CHANGE_CONTENT_INDEX. It
 * carries an absolute index (default 0) and a PageDirection (default NONE), stored independently,
 * and nothing here decides which one wins.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

public class GoToPageAction extends AveActionDescription {

    private static final long serialVersionUID = -3790133429007905607L;

    /**
     * Defines the direction to index.
     */
    public static enum PageDirection {
        NONE, PREVIOUS, NEXT;

        /**
         * Maps 0, 1 and 2 to NONE, PREVIOUS and NEXT in declaration order; any other value, for
         * example 3 or -1, returns null rather than throwing, so callers must handle null.
         */
        public static PageDirection fromInt(int i) {
            switch (i) {
                case 0:
                    return NONE;
                case 1:
                    return PREVIOUS;
                case 2:
                    return NEXT;
                default:
                    return null;
            }
        }
    }

    /**
     * Absolute index to reach into layout.
     */
    private int index = 0;

    /**
     * Direction to reach from current position.
     */
    private PageDirection direction = PageDirection.NONE;

    public GoToPageAction() {
        super(TYPE_CHANGE_CONTENT_INDEX);
    }

    public PageDirection getDirection() {
        return direction;
    }

    public int getIndex() {
        return index;
    }

    public void setDirection(PageDirection direction) {
        this.direction = direction;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
