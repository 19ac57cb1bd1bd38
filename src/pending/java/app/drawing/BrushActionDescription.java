package app.drawing;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * The simple-draw action (type 809): the palette of brush colours, and the overlay and model
 * pictures that AveActionParser reads from its simpleDraw block and that SimpleDrawActivity shows.
 */
public class BrushActionDescription extends AveActionDescription {

    private final ArrayList<Integer> _colors = new ArrayList<Integer>();

    private FileSource _overlay;

    private FileSource _model;

    public BrushActionDescription() {
        super(809);
    }

    public void addColor(int color) {
        _colors.add(color);
    }

    public List<Integer> getColors() {
        return _colors;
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
