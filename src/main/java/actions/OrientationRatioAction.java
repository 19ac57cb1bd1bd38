package actions;

import android.util.SparseArray;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * This action contains a ratio for each orientation.
 */
public class OrientationRatioAction extends AveActionDescription {

    private static final long serialVersionUID = 1L;

    /**
     * Keys are orientation constants; a later put for the same key replaces the ratio.
     */
    private SparseArray<Float> _orientationRatio = new SparseArray<Float>();

    /**
     * Create a OrientationRatioAction.
     */
    public OrientationRatioAction() {
        // Type code of this action passed to the base class.
        super(TYPE_CAMERACAPTURE);
    }

    /**
     * This setter sets an orientation with it's given ratio.
     * 
     * @param orientation An orientation constant.
     * @param orientationRatio The ratio for the given orientation.
     */
    public void setOrientationRatio(int orientation, Float orientationRatio) {
        _orientationRatio.put(orientation, orientationRatio);
    }

    /**
     * This getter returns an orientation ratio for a given orientation constant.
     * 
     * @param orientation the orientation of the required ratio.
     */
    public float getOrientationRatio(int orientation) {
        // An orientation that was never set gives 0.
        return _orientationRatio.get(orientation, 0f);
    }

}
