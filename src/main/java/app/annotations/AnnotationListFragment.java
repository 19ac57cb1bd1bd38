package app.annotations;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationItemView;
import com.ralvavan.dp.reader.glasspane.annotationview.quickannotation.QuickAnnotationListView;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.widget.recyclerview.ListItem;
import com.ralvavan.dp.reader.widget.undo.SwipeUndoControllerInterface;

import java.util.ArrayList;
import java.util.List;

import app.reader.stats.LayoutIds;
import app.reader.stats.MenuIds;
import app.reader.stats.ViewIds;

/**
 * The fragment of annotations list.
 */
public class AnnotationListFragment extends Fragment implements SwipeUndoControllerInterface {

    /**
     * The annotations.
     */
    private List<IAnnotation> annotations;

    /**
     * The page currently displayed.
     */
    private Page page;

    /**
     * The annotation manager.
     */
    private AnnotationManager annotationManager;

    /**
     * The annotation list view.
     */
    protected QuickAnnotationListView annotationList;

    /**
     * The currently selected annotation.
     */
    private IAnnotation selectedAnnotation;

    /**
     * The listener of the annotations action, such as delete.
     */
    private AnnotationActionListener listener;

    /**
     * The theme of the annotations to apply.
     */
    private UserInterfaceService.Theme theme;

    /**
     * AnnotationListener to catch all annotations activity
     */
    AnnotationManager.AnnotationListener annotationListener = new AnnotationManager.AnnotationListener() {
        @Override
        public void onDataChanged() {

        }

        @Override
        public void onAnnotationChanged(IAnnotation iAnnotation, AnnotationManager.ChangeType changeType) {
            // Bookmarks are never shown in this list, so their changes are ignored.
            if (iAnnotation.getType()!= AnnotationTypeEnum.BOOKMARK) {
                // Each item has a fixed 100 as its third argument, matching the items built in
                // onCreateView.
                ListItem<IAnnotation> notesList = new ListItem<IAnnotation>(iAnnotation.getId(), iAnnotation, 100);

                if (changeType == AnnotationManager.ChangeType.New) {
                    annotationList.addItem(notesList);
                } else if (changeType == AnnotationManager.ChangeType.Deleted) {
                    // A delete already performed by a swipe here sets selectedAnnotation first, so
                    // the manager's echo only clears the marker instead of removing the row twice.
                    if (selectedAnnotation != null && iAnnotation.equals(selectedAnnotation))
                        selectedAnnotation = null;
                    else {
                        // A delete from elsewhere marks the annotation so that a later swipe on
                        // the same item is skipped.
                        selectedAnnotation = iAnnotation;
                        annotationList.removeItem(notesList);
                    }
                } else
                    annotationList.updateItem(notesList);
            }
        }
    };

    /**
     * The interface for bubbling annotations actions.
     */
    public interface AnnotationActionListener {

        /**
         * Called if an item of the list is clicked.
         *
         * @param annotation the annotation clicked.
         */
        void onAnnotationAction(IAnnotation annotation);

    }

    public AnnotationListFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement AnnotationActionListener; otherwise attaching fails
        // with a ClassCastException naming the activity.
        try {
            listener = (AnnotationActionListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Kept when the activity is re-created for a rotation, since the manager, page and theme
        // are set only by the activity's first start; its view is made again then.
        setRetainInstance(true);

        // setAnnotationManager and setPage must be called before onCreate, or this and the next
        // line throw NullPointerException.
        this.annotations = loadAnnotations();
        // Removed in onDestroy, so list changes are only followed while the fragment exists.
        annotationManager.addListener(annotationListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(LayoutIds.annotationList, container, false);
        // Read again, since notes may have been added or deleted since onCreate.
        this.annotations = loadAnnotations();

        this.annotationList = (QuickAnnotationListView) v.findViewById(ViewIds.annotationList);
        // The theme must be set before the view is created; it is also read in
        // onPrepareOptionsMenu.
        this.annotationList.setReaderTheme(this.theme);
        this.annotationList.setSwipeUndoController(this);

        // Emplacement when the list is empty.
        this.annotationList.setEmptyView(v.findViewById(ViewIds.emptyView));

        // An empty or null list still notifies the view so it can refresh its empty state.
        if (this.annotations != null && this.annotations.size() > 0) {

            List<ListItem> notesList = new ArrayList<ListItem>();
            for (IAnnotation a : this.annotations) {
                notesList.add(new ListItem(a.getId(), a, 100));
            }

            this.annotationList.setItems(notesList);
        }
        else{
            // For disable delete all button.
            this.annotationList.onDataChanged();
        }
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paired with addListener in onCreate so the manager does not keep calling into a
        // destroyed fragment.
        annotationManager.removeListener(annotationListener);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After detach the listener is null, so onItemDismissed would throw if called then.
        listener = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.annotationList, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Color the drawable
        MenuItem delete = menu.findItem(ViewIds.delete);
        delete.getIcon().setColorFilter(this.theme.getIconColor(), PorterDuff.Mode.SRC_ATOP);
    }

    /**
     * Load the annotation from page from the manager.
     *
     * @return the list of annotations.
     */
    private List<IAnnotation> loadAnnotations() {
        return this.annotationManager.getNotes(this.page.getLocationArray());
    }

    /**
     * Create and returns the new instance of the fragment/
     *
     * @return the instance of the fragment
     */
    public static AnnotationListFragment newInstance() {
        return new AnnotationListFragment();
    }

    /**
     * Set the annotation mananger for the fragment
     *
     * @param manager the annotation manager
     */
    public void setAnnotationManager(AnnotationManager manager) {
        this.annotationManager = manager;
    }

    @Override
    public boolean canSwipeLeft(int position) {
        return true;
    }

    @Override
    public boolean canSwipeRight(int position) {
        return true;
    }

    @Override
    public void onUndoClicked(View view) {

    }

    @Override
    public void onDeleteClicked(View view) {

    }

    @Override
    public void onItemDismissed(View view) {
        QuickAnnotationItemView ciView = (QuickAnnotationItemView) view;
        IAnnotation item = ciView.getData();
        listener.onAnnotationAction(item);
    }

    @Override
    public void onSwipedLeft(RecyclerView recyclerView, View view) {

        // Both swipe directions delete; the selectedAnnotation check makes a second callback for
        // the same item a no-op.
        QuickAnnotationItemView ciView = (QuickAnnotationItemView) view;
        IAnnotation item = ciView.getData();
        // Skip if swipe on annotation already deleted
        if (selectedAnnotation != null && item.equals(selectedAnnotation))
            selectedAnnotation = null;
        else {
            selectedAnnotation = item;
            annotationManager.deleteAnnotation(item);
        }
    }

    @Override
    public void onSwipedRight(RecyclerView recyclerView, View view) {

        QuickAnnotationItemView ciView = (QuickAnnotationItemView) view;
        IAnnotation item = ciView.getData();
        // Skip if swipe on annotation already deleted
        if (selectedAnnotation != null && item.equals(selectedAnnotation))
            selectedAnnotation = null;
        else {
            selectedAnnotation = item;
            annotationManager.deleteAnnotation(item);
        }
    }

    /**
     * Set the page currently displayed.
     *
     * @param page the current page
     */
    public void setPage(Page page) {
        this.page = page;
    }

    /**
     * Set the theme of the annotation list.
     *
     * @param theme the theme of the reader.
     */
    public void setTheme(UserInterfaceService.Theme theme) {
        this.theme = theme;
    }

}
