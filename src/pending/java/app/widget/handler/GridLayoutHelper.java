package app.widget.handler;

/**
 * Handles a tap on a grid widget's header the way a list widget's header is handled: it opens
 * the store's detail screen on the widget.
 */
public class GridLayoutHelper extends CellModelFactory {
}
