/*
 * Creates and owns the reflow UI pieces over the reader view (a text popup, a text banner and the
 * toggle button) and forwards calls to them.
 */
package app.reader.reflow;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.utils.DisplayStateType;

public class ReflowUiController {
    private ReaderActivity activity;
    private ReaderView engine;
    private ReflowToggleButton.MenuBarHost host;
    private ReflowPopup textController;
    private TextBanner annotationController;
    private ReflowToggleButton menuToggle;
    private AVEDocument document;

    public ReflowUiController(ReaderActivity activity, ReaderView engine, AVEDocument document,
                              ReflowToggleButton.MenuBarHost host) {
        this.activity = activity;
        this.engine = engine;
        // Must be set before the toggle is built, because the ReflowToggleButton constructor reads
        // getHost().
        this.host = host;
        this.document = document;

        textController = new ReflowPopup(activity, engine);
        annotationController = new TextBanner(activity, engine);
        // Passes this so the toggle can reach the host and hide the banner when it expands.
        menuToggle = new ReflowToggleButton(activity, engine, this);
    }

    public void setToggleVisible(boolean visible) {
        menuToggle.setButtonVisible(visible);
    }

    public void setTextEnabled(boolean enabled) {
        // Enabling text forwards the flag to the popup's loading state.
        textController.setLoading(enabled);
    }

    public void setAnnotationEnabled(boolean enabled) {
        annotationController.setVisible(enabled);
    }

    public ReflowToggleButton.MenuBarHost getHost() {
        return host;
    }

    public ReflowPopup getTextController() {
        return textController;
    }

    public void collapseMenu(DisplayStateType state) {
        menuToggle.collapse(state);
    }

    /**
     * Resetting only hides the popup; searchText sets new text on it.
     */
    public void resetText() {
        textController.hide();
    }

    public void searchText(String data) {
        textController.setText(data);
    }

    public void addAnnotation(String text) {
        annotationController.setText(text);
    }

    public void expandMenu(DisplayStateType state) {
        menuToggle.expand(state);
    }
}
