package app.widget.handler;

/**
 * Handles a tap on a grid widget's header: the widget's issue, title or category opens in the
 * store's detail screen, as the first link of the widget tap chain does. The grid keeps its own
 * instance, outside the shared chain (CellViewFactory).
 */
public class GridLayoutHelper extends DefaultWidgetHandler {
}
