/*
 * Edits the title and body of one note annotation and saves them when the fragment is destroyed.
 * Callers supply the manager, page, target, theme and, for an existing note, the annotation
 * through the setters. The theme must be set before the menu or view is built, because both read
 * its accent colour without a null check. onCreateView fills the two fields from the annotation.
 * onDestroy writes them back through saveAnnotation unless discard was called first. The action
 * bar's save item shows a custom bold button that passes clicks to the activity as a selection of
 * that item.
 */
package app.annotations2;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.DrawableCompat;

import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import app.reader.stats.LayoutIds;
import app.reader.stats.MenuIds;
import app.reader.stats.ViewIds;
import view.utils.Pixels;

public class NoteFragment extends Fragment {

    private EditText mTitleField;
    private EditText mNoteField;
    private View mRootView;

    private AnnotationManager annotationManager;
    /**
     * Null means a new note; saveAnnotation replaces it with the created annotation, so later
     * saves update that note instead of creating another.
     */
    private IAnnotation annotation;
    private Page page;
    private String target;
    private UserInterfaceService.Theme theme;
    /**
     * Set only by discard and read once in onDestroy to skip the save.
     */
    private boolean discarded = false;

    public NoteFragment() {
        super();
    }


    /**
     * The arguments bundle carries nothing; every input arrives through the setters.
     */
    public static NoteFragment newInstance() {
        NoteFragment fragment = new NoteFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Does nothing without a manager, and saves only when the title or the note is non-empty.
     * Clearing both fields therefore leaves a stored annotation as it was rather than deleting it.
     * A new note is placed at index 0 of the page's location array, so the page must be set in
     * that case.
     */
    private void saveAnnotation() {
        if (annotationManager == null) {
            return;
        }
        String title = mTitleField.getText().toString();
        String note = mNoteField.getText().toString();
        if (!TextUtils.isEmpty(title) || !TextUtils.isEmpty(note)) {
            if (title == null) {
                title = "";
            }
            if (annotation == null) {
                annotation = annotationManager.createNote(page.getLocationArray()[0], title, note, target);
            } else {
                // An existing annotation gets the manager's current time as its modification date
                // before its text is replaced.
                annotation.setModificationDate(annotationManager
                        .getCurrentTime());
                annotation.setNote(note);
                annotation.setTitle(title);
            }

            annotationManager.saveAnnotation(annotation);
        }
    }

    /**
     * The host must be an AppCompatActivity with a support action bar, or the cast or the call
     * fails.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called at all.
		setHasOptionsMenu(true);
		// Kept when the activity is re-created for a rotation, since its manager, page and theme
		// are set only when the editor is opened.
		setRetainInstance(true);
	}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.noteMenu, menu);

        // Eight units converted by Pixels.toPixels, used as padding on every side of the button.
        final int padding = Pixels.toPixels(8);
        final MenuItem save = menu.findItem(ViewIds.saveMenuItem);
        // An item with an action view does not receive the usual menu click. The button's listener
        // calls the activity's onMenuItemSelected with feature id 0 and the save item, so the
        // activity handles it like a normal tap.
        Button saveButton = new Button(getActivity()) {
            {
                setText(save.getTitle());
                setTextColor(theme.getAccentColor());
                setAllCaps(true);
                setTypeface(getTypeface(), Typeface.BOLD);
                setPadding(padding, padding, padding, padding);
                setBackgroundColor(Color.TRANSPARENT);
                setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().onMenuItemSelected(0, save);
                    }
                });
            }
        };
        save.setActionView(saveButton);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(LayoutIds.noteFragment, container, false);
        mTitleField = (EditText) mRootView.findViewById(ViewIds.noteTitle);
        mNoteField = (EditText) mRootView.findViewById(ViewIds.noteText);
        mNoteField.setMovementMethod(LinkMovementMethod.getInstance());
        // Fills the fields from an existing annotation; the note field stays empty when the
        // annotation has no note.
        if (annotation != null && mRootView != null) {
            mTitleField.setText(annotation.getTitle());
            if (annotation.getNote() != null) {
                mNoteField.setText(annotation.getNote());
            }
        }
        // Tint the title field's background with the theme color
        Drawable drawable = DrawableCompat.wrap(mTitleField.getBackground());
        // mutate keeps the tint from spreading to other views that share the same drawable state.
        DrawableCompat.setTint(drawable.mutate(), theme.getAccentColor());
        mTitleField.setBackgroundDrawable(drawable);
		return mRootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Because the instance is retained, onDestroy is not called during a rotation, so the save
		// runs only when the fragment is really removed.
		if (!discarded) {
			saveAnnotation();
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Must be called before the fragment is destroyed; otherwise the typed text is saved.
	 */
	public void discard() {
		discarded = true;
	}

    public void setAnnotation(IAnnotation annotation) {
        this.annotation = annotation;
    }

    public void setAnnotationManager(AnnotationManager manager) {
        this.annotationManager = manager;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTheme(UserInterfaceService.Theme theme) { this.theme = theme; }
}
