/*
 * Task whose data is a SpreadInfo, paired with a RenderListener; both execution hooks do nothing.
 */
package lordemex;

import com.ralvavan.utils.os.Task;

public class RenderTask extends Task<SpreadInfo, Void> {
    private RenderListener listener;

    @Override
    public Void doInBackground() {
        return null;
    }

    public SpreadInfo getSpreadInfo() {
        return getData();
    }

    public RenderListener getListener() {
        return listener;
    }

    @Override
    public void postExecute(Void aVoid) {
    }

    /**
     * Equal when the spreads share an index, e.g. two tasks for index 4 with different sizes.
     */
    @Override
    public boolean equals(Object obj) {
        return _data.getIndex() == ((RenderTask)obj).getSpreadInfo().getIndex();
    }

    protected RenderTask() {
        super(null);
    }
}
