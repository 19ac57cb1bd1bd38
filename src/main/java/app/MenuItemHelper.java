package app;

import android.view.View;

import app.annotations2.PageInfoJson;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;

/**
 * The reader's search controller: builds the menu items the reader adds and opens an annotation
 * on the notes screen.
 */
public class MenuItemHelper {

    private final ReaderActivity activity;

    public MenuItemHelper(ReaderActivity activity) {
        this.activity = activity;
    }

    public View createMenuItem(int key) {
        return activity.createMenuItem(key);
    }

    /** Opens the notes screen on the current page with the annotation selected. */
    public void showAnnotation(IAnnotation annotation) {
        ReaderView reader = activity.getReaderView();
        NotesActivity.start(activity, activity.getDocument().getAnnotationManager(), reader.getCurrentPage(), 0, annotation, PageInfoJson.buildPageInfo(reader));
    }
}
