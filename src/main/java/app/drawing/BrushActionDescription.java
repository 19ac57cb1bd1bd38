package app.drawing;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The simple-draw action (type 809): the brush colours offered, the overlay drawn over the
 * canvas and the model picture shown beside it. Passed to the draw screen as a Serializable extra.
 */
public class BrushActionDescription extends AveActionDescription {

    private static final long serialVersionUID = 1L;

    private final List<Integer> _colors = new ArrayList<Integer>();

    private FileSource _overlay;

    private FileSource _model;

    public BrushActionDescription() {
        super(809);
    }

    public List<Integer> getColors() {
        return _colors;
    }

    public void addColor(int color) {
        _colors.add(color);
    }

    public FileSource getOverlay() {
        return _overlay;
    }

    public void setOverlay(FileSource overlay) {
        this._overlay = overlay;
    }

    public FileSource getModel() {
        return _model;
    }

    public void setModel(FileSource model) {
        this._model = model;
    }
}
