package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Action to exit all readers or just the current one.
 */
public class ExitReaderAction extends AveActionDescription {

    private static final long serialVersionUID = 2233258189131558810L;

    /**
     * Defaults to false: leave only the current reader.
     */
    private boolean _shouldExitAll;

    public ExitReaderAction() {
        // Type code of this action passed to the base class.
        super(TYPE_QUIT);
    }

    /**
     * Set the "exit all" flag. True if we had to exit all readers, false if we just have to go back
     * one step.
     *
     * @param shouldExitAll
     */
    public void setShouldExitAll(boolean shouldExitAll) {
        _shouldExitAll = shouldExitAll;
    }

    /**
     * Returns true if we had to exit all readers, false if we just have to go back one step.
     *
     * @return
     */
    public boolean isShouldExitAll() {
        return _shouldExitAll;
    }

}
