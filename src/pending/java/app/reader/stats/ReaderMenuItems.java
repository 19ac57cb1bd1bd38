/*
 * Builds the reader's top-bar items on request. e0, the CreateMenuItemListener callback, turns
 * types 11, 12 and 13 into a bookmark toggle, a notes button and a tools button. The constructor
 * registers four callbacks, on the annotation manager and on the engine's global listener. Each
 * resets the bookmark toggle from isBookmarked once the toggle exists, so it must be created
 * through e0 for them to reach it.
 */
package app.reader.stats;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import app.annotations2.PageInfoJson;
import app.events.DispatchListenersManager;
import app.events.ListenerDispatch1;
import app.reader.util.AnnotationHelper;

import com.ralvavan.dp.reader.annotations.NotesActivity;
import com.ralvavan.dp.reader.engine.ReaderGlobalListener;
import com.ralvavan.dp.reader.engine.g_2;
import com.ralvavan.dp.reader.engine.o_2;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.annotations.d_2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;

import java.util.ArrayList;
import java.util.List;

/**
 * Controller used to define the Menus
 */
public class ReaderMenuItems implements MenuBar.CreateMenuItemListener {


    /**
     * Passed on to AnnotationHelper on bookmark clicks and to NotesActivity.U0 when notes open.
     */
    private AVEReaderContext    readerContext;

    private static ReaderMenuItems instance = null;
    /**
     * Supplies the context for inflation, the current page and the global listener.
     */
    private o_2 engine = null;
    private String documentId = null;
    /**
     * Taken from engine.getAveDocument().p() in the constructor and used for bookmark state,
     * bookmark clicks and notes.
     */
    private d_2 annotationManager;



    private ReaderGlobalListener globalListener = null;

    /**
     * createMenuItem2 appends every view it returns, including null when createBookmarkButton
     * finds no current page.
     */
    private List<View> menuViews = new ArrayList<View>();

    /**
     * Create the menu items.
     *
     * @param engine     The reader engine
     * @param documentId The document id
     */
    public ReaderMenuItems(AVEReaderContext readerContext,
                           final o_2 engine, String documentId) {

        this.readerContext = readerContext;
        this.engine = engine;
        this.documentId = documentId;
        // Stored so the constructor can register the layout callback on it.
        this.globalListener = engine.getGlobalListener();

        annotationManager = engine.getAveDocument().p();
        // Its a callback re-syncs the toggle only for annotations whose type is BOOKMARK; b
        // re-syncs it whatever changed.
        annotationManager.c(new d_2.e_2() {
            @Override
            public void a(IAnnotation annotation, d_2.f_2 changeType) {
                // Check if it is a bookmark

                if(annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                {
                    // The callbacks are registered before any toggle exists, and bookmarkToggle is
                    // set only when type 11 is created, so the guard is needed.
                    if(bookmarkToggle != null)
                        bookmarkToggle.setChecked(isBookmarked());
                }
            }

            @Override
            public void b() {
                if(bookmarkToggle != null)
                    bookmarkToggle.setChecked(isBookmarked());
            }
        });

        // Re-syncs the toggle when this layout callback fires with a container and size.
        globalListener.c(new ReaderGlobalListener.b_2() {
            @Override
            public void b0(LayoutContainer layoutContainer, int width, int height) {
                if (bookmarkToggle != null)
                    bookmarkToggle.setChecked(isBookmarked());
            }
        });

        // A further global-listener callback that re-syncs the toggle for a container.
        engine.getGlobalListener().e(new ReaderGlobalListener.d_2() {
            @Override
            public void c(LayoutContainer container) {
                if (bookmarkToggle != null)
                    bookmarkToggle.setChecked(isBookmarked());
            }
        });

    }

    /**
     * Create a view contained in the top bar.
     *
     * @param type Type of the view to create: 11 for bookmark, 12 for notes,
     *             13 for tools.
     * @return The created view
     */
    private View createMenuItem2(int type) {

        // Stays null for a type other than 11, 12 or 13; e0 never passes one.
        View result = null;

        if (11 == type) {
            result = createBookmarkButton();
            // Keeps a reference for the constructor's callbacks. A later type-11 call replaces it,
            // so only the newest toggle is updated.
            bookmarkToggle = (ToggleButton) result;
        }
        else if(12 == type)
        {
            result = createNotesButton();
        }
        else if(13 == type)
        {
            result = createToolButton();
        }


        menuViews.add(result);
        return result;
    }

    /**
     * Null until a type-11 item is built, and still null if createBookmarkButton returned null.
     */
    private ToggleButton bookmarkToggle;

    /**
     * Create the bookmark button.
     *
     * @return The bookmark button
     */
    public ToggleButton createBookmarkButton() {

        // Without a current page there is nothing to read state from, and both the checked state
        // and the click handler dereference getCurrentPage().
        if (engine.getCurrentPage() == null) {
            return null;
        }

        LayoutInflater li = (LayoutInflater) engine.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the layout params of the XML root are not applied until
        // the caller adds the view.
        ToggleButton bookmark = (ToggleButton) li.inflate(R.layout.tb_bookmark, null);
        // The initial checked state uses the same expression as isBookmarked, but only after the
        // null-page check above.
        bookmark.setChecked(annotationManager.q(engine.getCurrentPage().y()));


        bookmark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton flips its own checked state on click. The constructor's
                // callbacks later reset it from isBookmarked when they fire. This call passes the
                // page's x(), not y().
                AnnotationHelper.addAnnotationsWithTitle(annotationManager,engine.getCurrentPage().x(),readerContext,engine);

            }
        });
        return bookmark;
    }

    public View createNotesButton()
    {
        LayoutInflater li = (LayoutInflater) engine.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View notesBtn = li.inflate(R.layout.tb_notes,null);
        notesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null argument opens notes with no annotation preselected.
                openNotes(null);
            }
        });
        return notesBtn;
    }

    public Button createToolButton()
    {
        LayoutInflater li = (LayoutInflater) engine.getContext()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        Button toolsBtn = (Button)li.inflate(R.layout.button_tool,null);
        toolsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                // Hands a ListenerDispatch1 for g_2 to the shared DispatchListenersManager. Its
                // dispatch calls a(6, null) on each listener it is given.
                DispatchListenersManager.getInstance().dispatch(new ListenerDispatch1<g_2>(g_2.class) {
                    @Override
                    public void dispatch(g_2 listener) {
                        listener.a(6,null);
                    }
                });


            }
        });
        return toolsBtn;


    }


        public void openNotes(IAnnotation selectedAnnotation)
        {
            // Passes the reader context, annotation manager, current page, 0, the optional
            // selection and page info built from the engine.
            NotesActivity.U0(readerContext, annotationManager, engine.getCurrentPage(), 0,selectedAnnotation,
                    PageInfoJson.buildPageInfo(engine));
        }





    /**
     * Tell if the current page is bookmarked.
     *
     * @return True if current page is bookmarked
     */
    private boolean isBookmarked() {
        // The constructor's callbacks call this only after bookmarkToggle is set, which requires
        // that createBookmarkButton saw a current page.
        return annotationManager.q(engine.getCurrentPage().y());
    }


    public static void reset() {
        instance = null;
    }

    /**
     * The only entry point for building items. Types 11 to 13 go through createMenuItem2 and are
     * recorded in menuViews; any other type returns null without being recorded.
     */
    @Override
    public View e0(int type) {
        switch (type) {
            case 11:
            case 12:
            case 13:
                return createMenuItem2(type);
            default:
                return null;
        }
    }
}
