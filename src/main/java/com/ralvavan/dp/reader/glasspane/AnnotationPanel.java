/*
 * Builds a sliding side panel from an inflated layout: a tab strip over a two-page pager, a
 * selection-mode switch, a thumbnail grid and an annotation list, each wrapped in pull-to-refresh
 * layouts with pull-to-refresh empty views, and a search field. Every user action is forwarded to
 * the annotationBar control. The switch sets selection mode, typed text goes to filter2, a tapped
 * item opens its annotation, and a pull runs clearAnnotations on a background task. initViews runs
 * from both constructors and finds every view, so applyColors and setAnnotationImpl depend on it
 * having run. The refreshTask field is shared by both refresh listeners, so only one such task
 * runs at a time.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Switch;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.view.SlidingTabLayout;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.graphics.AQColorUtils;

import annotation.markup.AnnotationSearchItem;
import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;
import androidx.annotation.ColorInt;
import slide.SlidingPanel;
import view.utils.ViewUtils;

@Deprecated

public class AnnotationPanel extends SlidingPanel{

	protected SlidingTabLayout tabLayout;
	protected Switch modeSwitch;
	protected GridView thumbnailGrid;
	protected ListView annotationList;
	protected SwipeRefreshLayout gridRefresh, listRefresh;
	/**
	 * The empty views are SwipeRefreshLayouts too, so a pull on an empty grid or list still
	 * reaches the same refresh listener as the filled one.
	 */
	protected SwipeRefreshLayout listEmptyView, gridEmptyView;
	protected EditText searchField;

	/**
	 * Non-null while a clearing task is pending. Both listeners skip a pull when it is set, and
	 * onPostExecute resets it on the UI thread, so a pull that arrives mid-task is ignored rather
	 * than queued.
	 */
	protected AsyncTask<Object, Object, Object> refreshTask;
	/**
	 * The one-argument constructor leaves this unset. The anonymous listeners read the field when
	 * an event fires, not when they are created, so setAnnotationImpl can supply the control
	 * afterwards.
	 */
	protected OldAnnotationBar.AnnotationBarControl annotationBar;

	public AnnotationPanel(Context context) {
		super(context);
		initViews(context);
	}

	public AnnotationPanel(Context context, OldAnnotationBar.AnnotationBarControl annotationBar) {
		super(context);
		this.annotationBar = annotationBar;
		initViews(context);
	}

	protected void initViews(Context context){
		contentView = LayoutInflater.from(context).inflate(LayoutIds.annotation_panel, this, false);
		setContentView(contentView);
		setSlidingSide(5);

		tabLayout = contentView.findViewById(ViewIds.annotation_tabs);
		ViewPager pager = contentView.findViewById(ViewIds.annotation_pager);

		// The adapter creates no pages; instantiateItem returns views that already exist in the
		// inflated layout, looked up by id.
		PagerAdapter adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int index) {
				int viewId = 0;
				// getCount returns 2, so only indexes 0 and 1 reach this switch.
				switch (index){
					case 0:
						viewId = ViewIds.annotation_bookmarks_page;
						break;
					case 1:
						viewId = ViewIds.annotation_notes_page;
						break;

					default:
						break;
				}

				// This is the panel's own findViewById, which searches the whole panel hierarchy,
				// including contentView.
				return findViewById(viewId);
			}

			@Override
			public CharSequence getPageTitle(int position) {
				switch (position){
					case 0:
						return getResources().getString(StringRes.annotation_tab_bookmarks);
					case 1:
						return getResources().getString(StringRes.annotation_tab_notes);
					default:
						return null;
				}
			}

			@Override
			public boolean isViewFromObject(View view, Object obj) {
				// A page's key object is the page view itself, so the match is an identity
				// comparison.
				return obj instanceof View && view == obj;
			}
		};

		pager.setAdapter(adapter);
		tabLayout.setViewPager(pager);

		modeSwitch = contentView.findViewById(ViewIds.annotation_mode_switch);
		modeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				annotationBar.setSelectionMode(isChecked);
			}
		});

		thumbnailGrid = contentView.findViewById(ViewIds.annotation_bookmark_grid);
		annotationList = contentView.findViewById(ViewIds.annotation_list);

		// Grid refresh: clearAnnotations runs off the UI thread and any exception is printed and
		// swallowed. Both grid spinners are then stopped, because the user may have pulled on
		// either the grid or its empty view.
		SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshTask == null) {
					refreshTask = new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							try {
								annotationBar.clearAnnotations();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
								gridRefresh.setRefreshing(false);
								gridEmptyView.setRefreshing(false);

							refreshTask = null;
						}
					};
					refreshTask.execute();
				}
			}
		};

		// Same as the grid listener, but it stops the list and list-empty spinners.
		SwipeRefreshLayout.OnRefreshListener listRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (refreshTask == null) {
					refreshTask = new AsyncTask<Object, Object, Object>() {
						@Override
						protected Object doInBackground(Object... params) {
							try {
								annotationBar.clearAnnotations();
							} catch (Exception e) {
								e.printStackTrace();
							}
							return null;
						}

						@Override
						protected void onPostExecute(Object result) {
							super.onPostExecute(result);
								listRefresh.setRefreshing(false);
								listEmptyView.setRefreshing(false);

							refreshTask = null;
						}
					};
					refreshTask.execute();
				}
			}
		};

		gridRefresh = contentView.findViewById(ViewIds.annotation_grid_refresh);

		listRefresh = contentView.findViewById(ViewIds.annotation_list_refresh);

		listEmptyView = contentView.findViewById(ViewIds.annotation_list_empty);
		gridEmptyView = contentView.findViewById(ViewIds.annotation_grid_empty);

		listRefresh.setOnRefreshListener(listRefreshListener);
		listEmptyView.setOnRefreshListener(listRefreshListener);

		gridRefresh.setOnRefreshListener(refreshListener);
		gridEmptyView.setOnRefreshListener(refreshListener);

		// Grid items fade in over 50 ms while sliding down into place over 100 ms. The
		// controller's 0.5 delay starts each child half an animation length after the one before
		// it.
		AnimationSet set = new AnimationSet(true);

		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(50);
		set.addAnimation(animation);

		// A Y start of -1.0 relative to self places each item one of its own heights above its
		// final position.
		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 0.0f,
		                                   Animation.RELATIVE_TO_SELF, -1.0f,Animation.RELATIVE_TO_SELF, 0.0f
		);
		animation.setDuration(100);
		set.addAnimation(animation);

		LayoutAnimationController controller =new LayoutAnimationController(set, 0.5f);
		thumbnailGrid.setLayoutAnimation(controller);

		searchField = contentView.findViewById(ViewIds.annotation_search_field);

		searchField.setInputType(InputType.TYPE_CLASS_TEXT);
		searchField.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// filter2 receives the complete current text on every change, not just the edited
				// span.
				annotationBar.filter2(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});

		// Each AdapterView shows its empty view only while its adapter has no items, and that
		// empty view can still be pulled to refresh.
		thumbnailGrid.setEmptyView(gridEmptyView);
		annotationList.setEmptyView(listEmptyView);

		annotationList.setOnItemClickListener(new AnnotationItemClickListener());
		thumbnailGrid.setOnItemClickListener(new AnnotationItemClickListener());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

    /**
     * Colours every refreshing spinner with accent over background. The background argument also
     * serves as the foreground colour for the search text, switch text and tab text.
     */
    public void applyColors(@ColorInt int background, @ColorInt int accent){

		gridRefresh.setColorSchemeColors(accent);
		gridRefresh.setProgressBackgroundColorSchemeColor(background);

		listRefresh.setColorSchemeColors(accent);
		listRefresh.setProgressBackgroundColorSchemeColor(background);

		listEmptyView.setColorSchemeColors(accent);
		listEmptyView.setProgressBackgroundColorSchemeColor(background);

		gridEmptyView.setColorSchemeColors(accent);
		gridEmptyView.setProgressBackgroundColorSchemeColor(background);

		int alpha = Color.alpha(background);
		// The hint and unfocused tint use a translucent variant: an opaque colour is passed
		// through setColorAlpha with 0x90, and an already translucent one is used unchanged.
		final int backgroundAlt = alpha == 255 ? AQColorUtils.setColorAlpha(background, (byte)0x90) : background;
        searchField.setTextColor(background);
        searchField.setHintTextColor(backgroundAlt);

		searchField.setHighlightColor(accent);

		// A ColorStateList returns the first entry whose state spec matches. The checked and
		// unchecked pair is therefore tested before focus, with accent for the active states and
		// backgroundAlt otherwise.
		ColorStateList csl = new ColorStateList(
				new int[][]{
				new int[]{-android.R.attr.state_checked},
				new int[]{android.R.attr.state_checked},
				new int[]{-android.R.attr.state_focused},
				new int[]{android.R.attr.state_focused}
		}, new int[] {backgroundAlt, accent, backgroundAlt, accent});

		// The background is wrapped with DrawableCompat so setTintList also works on older
		// platform drawables, and the wrapped drawable is set back on the field.
		Drawable d = DrawableCompat.wrap(searchField.getBackground());
		DrawableCompat.setTintList(d, csl);
		ViewUtils.applyBackground(searchField, d);

		modeSwitch.setTextColor(background);

		tabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

			@Override
			public int getDividerColor(int position) {
				// The divider uses alpha 32 and the tab background alpha 38, out of 255, giving
				// faint versions of the background colour.
				return androidx.core.graphics.ColorUtils.setAlphaComponent(background, 32);
			}

			@Override
			public int getIndicatorColor(int position) {
				return accent;
			}

			@Override
			public int getTextColor() {
				return background;
			}

			@Override
			public int getBackgroundColor() {
				return androidx.core.graphics.ColorUtils.setAlphaComponent(background, 38);
			}
		});

		// The same state list is reused for the thumb and the track, so a checked switch shows
		// accent on both.
		d = DrawableCompat.wrap(modeSwitch.getThumbDrawable());
		DrawableCompat.setTintList(d, csl);
		modeSwitch.setThumbDrawable(d);


		d = DrawableCompat.wrap(modeSwitch.getTrackDrawable());
		DrawableCompat.setTintList(d, csl);
		modeSwitch.setTrackDrawable(d);
	}

    /**
     * The field is assigned before setChecked. If the checked state changes, the switch listener
     * therefore forwards isPreviewEnabled to the new control's setSelectionMode.
     */
    public void setAnnotationImpl(OldAnnotationBar.AnnotationBarImpl annotationImpl){
		this.annotationBar = annotationImpl;
		modeSwitch.setChecked(annotationImpl.isPreviewEnabled());
	}

    private final class AnnotationItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
		                        int position, long id) {

			// Items in both the grid and the list are cast to AnnotationSearchItem. An item
			// without an annotation is ignored.
			IAnnotation annot = ((AnnotationSearchItem)parent.getAdapter().getItem(position)).getAnnotation();
			if (annot != null){
				annotationBar.openAnnotation(annot);
			}
		}
	}

}
