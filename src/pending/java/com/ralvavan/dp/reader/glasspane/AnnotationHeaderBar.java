/*
 * Builds a header bar as a RelativeLayout with image buttons and a title, whose clicks go to the
 * MenuActions listener for settings, clipping and notes. A toggle icon shows or hides a popup that
 * lists annotations from the listener's adapter; tapping a row navigates to it and closes the
 * popup, and swiping a row away deletes it. setCurrentPosition stores the page and index, and
 * refresh then updates the toggle icon and the popup's header, height and scroll position. Icons
 * arrive through BitmapWrapper callbacks. menuListener must be set before buildViews, because
 * building the popup reads its adapter.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import resources.PushConfigReader;
import app.reader.stats.ResourceIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;
import view.utils.Pixels;

@Deprecated
@SuppressLint("ViewConstructor")
public class AnnotationHeaderBar extends RelativeLayout{

    /**
     * The row height in pixels, from Pixels.toPixels(64). It sizes popup rows, the header icon's
     * minimum width and thumbnail items.
     */
    protected int itemSize;

    /**
     * A value of -1 for the page and the index means no position has been set yet; both are used
     * when the popup scrolls to the current annotation.
     */
    protected int currentPage = -1;
    protected int currentIndex = -1;
    protected boolean pendingUpdate = false;

    protected ToggleImageView toggleView;
    protected AnnotationListPopup popup;

    protected MenuBar.MenuActions menuListener;

    /**
     * The listener is stored before buildViews because the popup built there calls
     * menuListener.getAnnotationAdapter.
     */
    public AnnotationHeaderBar(Context context, MenuBar.MenuActions menuListener) {
        super(context);
        this.menuListener = menuListener;
        itemSize = Pixels.toPixels(64);
        buildViews();
    }

    @SuppressLint("DefaultLocale")
    protected void buildViews(){

        OnClickListener openSettings = new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.openSettings();
            }
        };

        // One variable is reused for several buttons, and each is captured in a final local before
        // the next reassignment. BitmapImageView sets RelativeLayout params in its constructor,
        // which makes the casts below valid.
        ImageView view;
        view = new BitmapImageView(getContext(), ResourceIds.z);
        view.setId(ViewIds.o);
        ((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // These paddings are raw pixel values, not converted through Pixels.
        view.setPadding(16, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
        view.setOnClickListener(openSettings);

        final ImageView settingsView = view;

        final TextView titleView = new TextView(getContext());
        titleView.setId(ViewIds.p);
        titleView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams)titleView.getLayoutParams()).addRule(RelativeLayout.RIGHT_OF, view.getId());
        titleView.setText(getContext().getString(StringRes.b).toUpperCase());
        titleView.setPadding(0, 16, 0, 16);
        titleView.setTextColor(Color.WHITE);
        titleView.setTypeface(null, Typeface.BOLD);
        titleView.setOnClickListener(openSettings);

        // Greys the title while it is pressed and restores white on release. Returning false lets
        // the click listener still run.
        titleView.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()){
                case MotionEvent.ACTION_DOWN:
                    titleView.setTextColor(0x99999999);
                    break;
                case MotionEvent.ACTION_UP:
                    titleView.setTextColor(Color.WHITE);
                default:
                    break;
                }
                return false;
            }
        });

        view = new BitmapImageView(getContext(), ResourceIds.w);
        view.setId(ViewIds.n);
        ((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 16, view.getPaddingBottom());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.openClipping();
            }
        });

        final ImageView clippingView = view;
        // The popup is created before the toggle's click listener can fire, and before refresh or
        // onConfigurationChanged use it.
        popup = new AnnotationListPopup(getContext());

        view = toggleView = new ToggleImageView(getContext());
        view.setId(ViewIds.m);
        ((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, clippingView.getId());

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the toggle flips the popup, showing it anchored to the toggle or
                // dismissing it.
                if (!popup.isShowing()){
                    popup.show(toggleView);
                }
                else
                    popup.dismiss();
            }
        });

        view = new BitmapImageView(getContext(), ResourceIds.w);
        view.setId(ViewIds.q);
        ((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);
        ((RelativeLayout.LayoutParams)view.getLayoutParams()).addRule(RelativeLayout.LEFT_OF, toggleView.getId());
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                menuListener.openNotes();
            }
        });

        final ImageView notesView = view;

        addView(notesView);
        addView(settingsView);
        addView(titleView);
        addView(toggleView);
        addView(clippingView);
    }

    public void hidePopup(){
        popup.dismiss();
        // Dismisses once more after a short delay
        postDelayed(new Runnable() {
            @Override
            public void run() {

                // If the popup is shown again within the 250 ms, this delayed call closes it as
                // well.
                popup.dismiss();
            }
        }, 250L);
    }

    /**
     * The toggle's icon tracks isCurrentPageBookmarked. popup.update reloads the header icon and
     * title and resizes the list, even when the popup is hidden.
     */
    public void refresh(){
        toggleView.refreshState();
        popup.update();
    }

    /**
     * The position is stored before refresh, so adjustHeight scrolls to the new entry.
     */
    public void setCurrentPosition(int page, int index){
        currentPage = page;
        currentIndex = index;
        refresh();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The adapter is invalidated so rows rebuild for the new configuration. This first resize
        // uses the last measured size, and refresh then runs adjustHeight, which measures again.
        popup.refreshAdapter(newConfig);
        popup.update(toggleView, popup.getContentView().getMeasuredWidth(), popup.getContentView().getMeasuredHeight());
        refresh();
    }

    /**
     * An ImageView whose bitmap comes from a BitmapWrapper callback. A failed load leaves the
     * image unchanged, and a pressed state is shown as a grey colour filter.
     */
    protected class BitmapImageView extends ImageView implements BitmapWrapper.BitmapWrapperListener{

        protected BitmapWrapper wrapper;

        public BitmapImageView(Context context, int resId) {
            super(context);

            wrapper = new BitmapWrapper(AnnotationHeaderBar.this.getContext(), resId, this);
            wrapper.load();
            setPadding(8, 16, 8, 16);
            // Setting RelativeLayout params here lets buildViews cast getLayoutParams and add
            // position rules without creating params itself.
            setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()){
            case MotionEvent.ACTION_DOWN:
                setColorFilter(0x99999999);
                break;

            case MotionEvent.ACTION_UP:
                setColorFilter(null);
                break;
            default:
                break;
            }
            // Delegating to super keeps click handling working after the filter is applied.
            return super.onTouchEvent(event);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {}

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            setImageBitmap(bitmap);
        }
    }

    /**
     * setActive swaps the wrapper between two resources and reloads it. refreshState passes
     * isCurrentPageBookmarked, so the icon follows the current page's bookmark state.
     */
    protected class ToggleImageView extends BitmapImageView{

        public ToggleImageView(Context context) {
            super(context, ResourceIds.s);
        }

        protected void setActive(boolean active){
            wrapper.reuse(active? ResourceIds.t : ResourceIds.s);
            wrapper.load();
        }

        public void refreshState() {
            setActive(menuListener.isCurrentPageBookmarked());
        }

    }


    protected class AnnotationListPopup extends ArrowPopup implements BitmapWrapper.BitmapWrapperListener{

        protected ListView listView;
        protected ImageView headerIcon;
        protected TextView titleView;

        protected BitmapWrapper iconWrapper;

        public AnnotationListPopup(Context context) {
            super(context);
            buildContent(context);
        }

        /**
         * The popup content is a header whose icon and title both call addBookmark, above the
         * annotation list.
         */
        protected void buildContent(Context context){
            useOpaqueDrawables();
            setColorFilter(0xff202020, PorterDuff.Mode.SRC_IN);

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.VERTICAL);
            ll.setPadding(1, 1, 1, 1);

            LinearLayout header = new LinearLayout(context);
            header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            header.setGravity(Gravity.CENTER_VERTICAL);

            OnClickListener addBookmark = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    menuListener.addBookmark();
                }
            };

            headerIcon = new ImageView(context);
            headerIcon.setOnClickListener(addBookmark);
            headerIcon.setMinimumWidth(itemSize);

            titleView = new TextView(context);
            titleView.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(192), LinearLayout.LayoutParams.WRAP_CONTENT));
            titleView.setText(StringRes.c);
            titleView.setTextColor(Color.WHITE);
            titleView.setOnClickListener(addBookmark);
            titleView.setGravity(Gravity.CENTER_VERTICAL);
            titleView.setPadding(16, Pixels.toPixels(16), 0, Pixels.toPixels(16));

            iconWrapper = new BitmapWrapper(context, this);

            header.addView(headerIcon);
            header.addView(titleView);

            listView = new ListView(context);
            // Pressed rows get a solid colour; every other state falls through to the wildcard
            // entry, a fully transparent drawable.
            StateListDrawable csl = new StateListDrawable();
            csl.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xffcb384c));
            csl.addState(StateSet.WILD_CARD, new ColorDrawable(0));

            listView.setSelector(csl);

            listView.setOverScrollMode(OVER_SCROLL_NEVER);
            listView.setScrollbarFadingEnabled(false);
            listView.setFadingEdgeLength(32);
            listView.setVerticalFadingEdgeEnabled(true);
            listView.setAdapter(menuListener.getAnnotationAdapter());
            // The initial height fits every row: (itemSize + divider) × count. For example,
            // 100-pixel rows, 1-pixel dividers and 5 items give 505. adjustHeight later caps this
            // at three rows.
            listView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (itemSize + listView.getDividerHeight()) * listView.getAdapter().getCount()));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position,
                                        long id) {
                    // Items of this adapter are cast directly to IAnnotation. The popup closes
                    // after navigating to the annotation's location.
                    IAnnotation annotation = (IAnnotation) parent.getAdapter().getItem(position);
                    menuListener.goToLocation(annotation.getLocation());
                    dismiss();
                }
            });

            // Every row can be swiped away. Positions arrive in descending order, so deleting one
            // does not shift the indexes still waiting to be deleted.
            listView.setOnTouchListener(new SwipeDismissListViewTouchListener(listView, new SwipeDismissListViewTouchListener.DismissCallbacks() {
                @Override
                public boolean canDismiss(int position) {
                    return true;
                }

                @Override
                public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                    menuListener.getAnnotationAdapter().deleteAnnotations(reverseSortedPositions);
                }
            }));

            ll.addView(header);
            ll.addView(listView);

            setContentView(ll);
        }

        /**
         * Resizes the list to at most three rows and re-measures the content with unspecified
         * bounds. The popup is then resized, anchored to the toggle. For example, 5 items give
         * min(3, 5) = 3 rows, and 0 items give height 0. If the page is bookmarked, the list
         * scrolls to the index that findAnnotationIndex returns for currentPage and currentIndex;
         * otherwise it scrolls to the top.
         */
        public void adjustHeight(){

            listView.getLayoutParams().height = (itemSize + listView.getDividerHeight()) * Math.min(3, listView.getAdapter().getCount());
            getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            update(toggleView, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());

            if (menuListener.isCurrentPageBookmarked()){
                listView.smoothScrollToPosition(((MenuBar.AnnotationListAdapter)listView.getAdapter()).findAnnotationIndex(currentPage, currentIndex));
            }
            else{
                listView.smoothScrollToPosition(0);
            }

        }

        @Override
        public void show(View v) {
            // A null anchor is ignored, so the popup is neither shown nor resized.
            if (v != null) {
                super.show(v);
                adjustHeight();
            }
        }

        @Override
        public void update() {
            super.update();
            // The header icon and title switch between two resource pairs depending on whether the
            // current page is bookmarked.
            boolean hasAnnot = menuListener.isCurrentPageBookmarked();
            iconWrapper.reuse(hasAnnot? ResourceIds.v : ResourceIds.u);
            iconWrapper.load();
            titleView.setText(hasAnnot? StringRes.A : StringRes.c);

            adjustHeight();
        }

        public void refreshAdapter(Configuration configuration){
            ((MenuBar.AnnotationListAdapter)listView.getAdapter()).notifyDataSetInvalidated();
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {}

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            headerIcon.setImageBitmap(bitmap);
        }

    }

    /**
     * A list row made of a fixed-size thumbnail icon and a white page label. The thumbnail is
     * loaded from a path through the wrapper callback.
     */
    class PageThumbnailItem extends LinearLayout implements BitmapWrapper.BitmapWrapperListener{

        protected ImageView iconView;
        protected TextView pageLabel;
        protected BitmapWrapper thumbnail;

        public PageThumbnailItem(Context context) {
            super(context);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)));
            setGravity(Gravity.CENTER_VERTICAL);

            thumbnail = new BitmapWrapper(context, this);
            pageLabel = new TextView(context);
            pageLabel.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            pageLabel.setPadding(8, 0, 0, 0);
            pageLabel.setTextColor(Color.WHITE);

            iconView = new ImageView(context);
            iconView.setLayoutParams(new LinearLayout.LayoutParams(MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)));
            iconView.setMinimumWidth(itemSize);
            iconView.setMinimumHeight(itemSize);
            addView(iconView);
            addView(pageLabel);
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper wrapper, Throwable e) {}

        @Override
        public void onValidBitmap(BitmapWrapper wrapper, Bitmap bitmap) {
            iconView.setImageBitmap(bitmap);
        }

        /**
         * Points the reused wrapper at the new path and reloads it. The label is a quantity
         * string: the quantity comes from getPageLabel(position) and the format arguments are
         * one-based. For example, position 0 with count 9 formats with 1 and 10.
         */
        public void bindPage(String path, int position, int count) {
            thumbnail.reuse(path);
            thumbnail.load();
            pageLabel.setText(
                    getContext().getResources().getQuantityString(
                            PushConfigReader.a,
                            menuListener.getPageLabel(position),
                            position + 1,
                            count + 1));
        }
    }

}
