/*
 * Hosts the note screens opened from the reader: a dimmed window that either lists annotations or
 * edits one note in a NoteFragment. start passes the manager, page, view mode, annotation, book
 * title and theme through ActivityExtraReference rather than the Intent. onCreate reads them back,
 * or after a rotation takes the array returned by onRetainCustomNonConfigurationInstance. View
 * mode 1 shows the list first and stacks the editor over it; any other mode opens the editor
 * directly.
 */
package com.ralvavan.dp.reader.annotations;

import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.glasspane.ToolbarBar;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.DeviceUtils;

import view.utils.Pixels;

import app.annotations.AnnotationListFragment;
import app.annotations2.NoteFragment;

import app.reader.stats.LayoutIds;
import app.reader.stats.ResourceAnimations;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;

public class NotesActivity
		extends AppCompatActivity
		implements AnnotationListFragment.AnnotationActionListener
{

	/**
	 * Handed to both the list and the editor fragments.
	 */
	protected AnnotationManager document;
	protected Page page;
	/**
	 * 1 means list first. Any other value, including the default 0 when no extras were read, goes
	 * straight to the editor.
	 */
	protected int viewMode;
	/**
	 * Set by showAnnotationFragment or recovered in onCreate, and read only by the discard action.
	 */
	protected NoteFragment annotationFragment;
	private String bookTitle;
	protected UserInterfaceService.Theme theme;

	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Find the currently focused view, so we can grab the correct window token from it.
		View view = this.getCurrentFocus();
		if (view != null)
		{
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Each call builds a new editor and replaces the container, adding the change to the back
	 * stack so that back in list mode returns to the list. A null annotation is passed through as
	 * is.
	 */
	private void showAnnotationFragment(IAnnotation annotation)
	{
		annotationFragment = NoteFragment.newInstance();
		annotationFragment.setTheme(theme);
		annotationFragment.setPage(page);
		annotationFragment.setTarget(bookTitle);
		annotationFragment.setAnnotationManager(document);
		annotationFragment.setAnnotation(annotation);

		getSupportActionBar().setTitle(getResources().getString(StringRes.ra_edit_note));

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.setCustomAnimations(ResourceAnimations.anim_wrap_in, ResourceAnimations.anim_wrap_out, ResourceAnimations.anim_wrap_in_back, ResourceAnimations.anim_wrap_out_back);

		ft.addToBackStack(null);
		ft.replace(ViewIds.ra_dic_fragment_container, annotationFragment);
		ft.commit();
	}

	/**
	 * The Intent carries nothing. The six values reach onCreate through ActivityExtraReference,
	 * keyed by this class, in the order onCreate reads them.
	 */
	public static void start(Context con, AnnotationManager adoc, Page page, int viewMode, IAnnotation annotation, String bookTitle)
	{



		UserInterfaceService.Theme theme = null;
		if(con instanceof ReaderActivity) {
			theme = ((ReaderActivity) con).getReaderTheme();
		}
		ActivityExtraReference.getInstance().putExtras(NotesActivity.class, adoc, page, viewMode, annotation, bookTitle, theme);
		con.startActivity(new Intent(con, NotesActivity.class));

	}

	@Override
	public void onBackPressed()
	{
		hideKeyboard();
		// In list mode with the editor stacked, back returns to the list and resets the title. In
		// any other case, back closes the screen, even when the editor sits on the back stack.
		if (getFragmentManager().getBackStackEntryCount() > 0
				&& viewMode == 1)
		{
			getFragmentManager().popBackStackImmediate();
			getSupportActionBar().setTitle(getResources().getString(StringRes.ra_note));

			return;
		}
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		WindowManager.LayoutParams params = getWindow().getAttributes();

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		// The window aims for toPixels(480) by toPixels(550), but only if that fits the screen
		// less a toPixels(20) margin. For example, if the screen width minus the margin is not
		// above toPixels(480), the width fills the screen.
		int maxWidth = size.x - Pixels.toPixels(20);
		int maxHeight = size.y - Pixels.toPixels(20);

		int newWeight = Pixels.toPixels(480);
		int newHeight = Pixels.toPixels(550);

		params.height = newHeight < maxHeight ? newHeight : ViewGroup.LayoutParams.MATCH_PARENT;
		params.width = newWeight < maxWidth ? newWeight : ViewGroup.LayoutParams.MATCH_PARENT;

		// Phones always get a full-screen window, whatever the size check gave.
		if(DeviceUtils.isPhone(this))
		{
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}
		params.alpha = 1.0f;
		params.dimAmount = .5f;

		IAnnotation anno = null;
		// Re-created for a rotation, the screen takes back the extras that it kept in
		// onRetainCustomNonConfigurationInstance.
		Object[] extras = savedInstanceState == null ? ActivityExtraReference.getInstance().getExtras(NotesActivity.class)
				: (Object[]) getLastCustomNonConfigurationInstance();
		if (extras == null && savedInstanceState != null)
		{
			// Restored after a process restart, nothing is left to list or edit: the screen
			// closes without restoring its fragments.
			super.onCreate(null);
			finish();
			return;
		}
		// An array of any other length leaves the fields at their defaults, so viewMode is 0 and
		// the editor opens with no annotation.
		if ( extras != null && extras.length == 6)
		{
			document = (AnnotationManager)extras[0];
			page = (Page)extras[1];
			viewMode = (Integer)extras[2];
			anno = (IAnnotation)extras[3];
			bookTitle = (String)extras[4];
			theme = (UserInterfaceService.Theme)extras[5];
		}

		// The window attributes above are changed before setContentView, and the fields are filled
		// before super.onCreate runs.
		super.onCreate(savedInstanceState);
		setContentView(LayoutIds.ra_notes_activity);
		Toolbar actionBar = (Toolbar)findViewById(ViewIds.ra_annotation_toolbar);
		setSupportActionBar(actionBar);
		getSupportActionBar().setBackgroundDrawable(null);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);


		// This transparent background replaces the null one set just above.
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));


		getSupportActionBar().setTitle(getResources().getString(StringRes.ra_note));


		// Fragments are added only on a fresh start; on re-creation the fragment manager brings
		// them back.
		if (savedInstanceState == null)
		{
			AnnotationListFragment frag = AnnotationListFragment.newInstance();
			frag.setTheme(theme);
			frag.setAnnotationManager(document);
			frag.setPage(page);


			// The list is added without a back stack entry, so it stays under any editor stacked
			// later.
			if (viewMode == 1)
			{
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.replace(ViewIds.ra_dic_fragment_container, frag);
				ft.commit();
			} else
			{
				showAnnotationFragment(anno);
			}

		} else if (getFragmentManager().findFragmentById(ViewIds.ra_dic_fragment_container) instanceof NoteFragment)
		{
			// A retained editor comes back with the re-created screen, and discard still reaches it.
			annotationFragment = (NoteFragment) getFragmentManager().findFragmentById(ViewIds.ra_dic_fragment_container);
		}

		// theme is only present when start was called from a ReaderActivity.
		if (theme != null)
		{
			Log.v("Note Activity", " alpha = " + Color.alpha(theme.getBackgroundColor()));
			ToolbarBar.applyToolbarColor(this, theme.getTextColor());
			actionBar.setTitleTextColor(theme.getTextColor());
			actionBar.setSubtitleTextColor(theme.getSubtitleColor());
			actionBar.setBackgroundColor(theme.getBackgroundColor());
		}

	}


	@Override
	public Object onRetainCustomNonConfigurationInstance()
	{
		// The annotation slot is null because a re-created screen does not build fragments from
		// extras. The length of 6 matches the check in onCreate.
		return new Object[] { document, page, viewMode, null, bookTitle, theme };
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item.getItemId() == android.R.id.home)
		{
			onBackPressed();
			return true;
		} else if (item.getItemId() == ViewIds.ra_add_button)
		{
			// Opens the editor with no annotation passed in.
			showAnnotationFragment(null);
			return true;
		} else if (item.getItemId() == ViewIds.ra_discard)
		{
			// annotationFragment is only set once showAnnotationFragment has run, so discard
			// only reaches it when an editor has been opened.
			if (annotationFragment != null)
			{
				annotationFragment.discard();
			}
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onAnnotationAction(IAnnotation annotation)
	{
		// Called by the list fragment for the chosen annotation, and opens the editor over the
		// list.
		showAnnotationFragment(annotation);
	}
}
