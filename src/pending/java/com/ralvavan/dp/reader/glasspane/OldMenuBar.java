/*
 * Builds the reader's top menu bar for the glass pane and adds a bookmark button and a popup that
 * lists the document's annotations. createView builds everything once and keeps the views in
 * fields. The AnnotationMenuHost made by createMenuHost links the popup, button and item views to
 * the ReaderView and AnnotationManager. When annotations change,
 * AnnotationAdapter.reloadAnnotations copies the manager's list on a worker thread. It then
 * refreshes the list, the popup and the button icon on the menu bar's UI thread. onLayoutChanged
 * records the current left and right page indices, which the popup uses to scroll to the current
 * page's bookmark.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.StateSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.menubar.MenuBar;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.annotations.AnnotationManager;
import com.ralvavan.dp.reader.model.annotations.AnnotationTypeEnum;
import com.ralvavan.dp.reader.model.annotations.IAnnotation;
import com.ralvavan.dp.reader.model.locations.PositionLocation;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.media.BitmapWrapper;
import com.ralvavan.utils.widgets.ArrowPopup;
import com.ralvavan.utils.widgets.SwipeDismissListViewTouchListener;

import app.Drawables;
import app.MenuItemHelper;
import app.Plurals;
import app.Strings;
import app.reader.util.AnnotationHelper;
import view.utils.Pixels;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Add the Reader MenuBAr and the Bookmarks manager to the glass plane
 *
 *
 */
@Deprecated
public class OldMenuBar extends Glasspane.GlasspaneBar
        implements MenuBar.MenuBarListener, MenuBar.CreateMenuItemListener
{
    /**
     * Held weakly so this bar does not keep the document alive. resolveLayout and onLayoutChanged
     * call get() on it directly, so they require createView to have run and the document to still
     * be reachable.
     */
    protected WeakReference<AVEDocument> documentRef;

    /**
     * Left and right page indices from the last onLayoutChanged, or -1 before the first call.
     * resizePopup passes them to AnnotationAdapter.indexOf to find the current page's bookmark.
     */
    protected int currentPage;
    protected int currentIndex;
    /**
     * Set from the document in createView. Item views and the popup read it when they are built to
     * swap child order, padding and gravity.
     */
    protected boolean isRtl;

    protected BookmarkPopup bookmarkPopup;
    protected BookmarkButton bookmarkButton;

    protected AnnotationAdapter annotationAdapter;
    protected AnnotationMenuHost menuHost;
    protected MenuBar menuBar;
    protected AnnotationManager annotationManager;

    /**
     * Connects the popup, the button and the item views to the reader. createMenuHost supplies the
     * implementation, bound to one ReaderView, document and manager.
     */
    public interface AnnotationMenuHost
    {
        void goToLocation(ReaderLocation loc);
        boolean isCurrentPageBookmarked();
        int getArticlePageCount(int page);
        boolean hasSmallLayouts();
        AnnotationAdapter getAdapter();
        void toggleBookmark();
    }

    /**
     * Starts with no known page (-1) and left-to-right until createView reads the document's
     * direction.
     */
    public OldMenuBar(Glasspane apl)
    {
		super(apl, 1, 0);
        currentPage = -1;
        currentIndex = -1;
        isRtl = false;
	}

    /**
     * Chooses the phone layout only on phones, and the phone dropdown layout when the document
     * wants a dropdown and has more than four items. For example, a phone with a dropdown and five
     * items gets PHONE_DROPDOWN; with four items it gets PHONE_LAYOUT. Any non-phone device gets
     * DEFAULT_LAYOUT.
     */
    private MenuBar.Layout resolveLayout(int menuItemsCount)
    {
        MenuBar.Layout layout = MenuBar.Layout.DEFAULT_LAYOUT;
        if (DeviceUtils.getDeviceType(getGlasspane().getContext()) == DeviceUtils.DeviceType.PHONE)
        {
            layout = MenuBar.Layout.PHONE_LAYOUT;
            if(documentRef.get().hasDropdownMenu() && menuItemsCount > 4)
                layout = MenuBar.Layout.PHONE_DROPDOWN;
        }
        return layout;
    }

    /**
     * Builds the menu bar and its helpers only on the first call and returns the same view
     * afterwards, so later calls ignore their arguments.
     */
    @Override
    public View createView(final Context context, final String documentRootDirectoryPath, final AVEDocument document, final List<DocumentInfo> readerDocumentInfoList, final ReaderView readerView)
    {
        if(menuBar == null)
        {
            isRtl = document.isRightToLeft();
            annotationManager = document.getAnnotationManager();
            // True only when every article has fewer than two pages, and also true when there are
            // no articles. The row label uses it to decide whether to add one to the page count.
            boolean smallLayouts = true;
            for (Article article: document.getArticles())
                smallLayouts &= (article.getPageCount() < 2);
            // Must be set before the MenuBar constructor call below, because resolveLayout reads
            // the document through this reference.
            documentRef = new WeakReference<AVEDocument>(document);
            menuHost = createMenuHost(context, documentRootDirectoryPath, document, readerView, annotationManager, smallLayouts);
            annotationAdapter = new AnnotationAdapter(context, annotationManager, documentRootDirectoryPath, document);
            // The popup's setup reads menuHost and annotationAdapter, so both must exist before
            // this line. The button's click handler then relies on bookmarkPopup.
            bookmarkPopup = new BookmarkPopup(context, document.getMenuBarSettings().getBackgroundColor());
            bookmarkButton = new BookmarkButton(context);

            menuBar = new MenuBar(
                    context, resolveLayout(document.getMenuBarSettings().getMenuItems().size()), document.getMenuBarSettings(),
                    this, this, (document.isRightToLeft()))
            {
                @Override
                protected void onConfigurationChanged(Configuration newConfig)
                {
                    super.onConfigurationChanged(newConfig);
                    // Tells the list's observers the data is no longer valid, so the popup's list
                    // rebuilds its rows after a configuration change.
                    annotationAdapter.notifyDataSetInvalidated();
                }

                @Override
                protected void onAttachedToWindow()
                {
                    superclassOnAttachedToWindow();
                }
            };

            // The height comes from the menu bar settings in dp, or 44 dp when there are none. It
            // is converted to pixels and passed as an EXACTLY measure spec.
            final int menuBarHeight = Pixels.toPixels(document.getMenuBarSettings() != null ? document.getMenuBarSettings().getHeight() : 44);
            menuBar.setLayoutParams(new BarContainer.BarLayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(menuBarHeight, View.MeasureSpec.EXACTLY),
                    BarContainer.BarLayoutParams.Position.TOP));

            // Bookmark changes and bulk data changes both reload the adapter. Changes to other
            // annotation types are ignored.
            annotationManager.addListener(new AnnotationManager.AnnotationListener()
            {
                @Override
                public void onAnnotationChanged(IAnnotation annotation, AnnotationManager.ChangeType changeType)
                {
                    if(annotation.getType() == AnnotationTypeEnum.BOOKMARK)
                        annotationAdapter.reloadAnnotations();
                }

                @Override
                public void onDataChanged()
                {
                    annotationAdapter.reloadAnnotations();
                }
            });

            // Fills the initial list. reloadAnnotations does nothing while the manager is not
            // loaded, so the list stays empty until a listener call reloads it.
            annotationAdapter.reloadAnnotations();
        }

        return menuBar;
    }

    /**
     * Records the new indices and loads the page at rightPageIndex of the article at
     * leftPageIndex. It then refreshes the button icon and the popup so both reflect whether the
     * new page is bookmarked.
     */
    @Override
    public void onLayoutChanged(int leftPageIndex, int rightPageIndex, int location)
    {
        currentPage = leftPageIndex;
        currentIndex = rightPageIndex;

        documentRef.get().getArticle(leftPageIndex).loadPage(getGlasspane().getContext(), rightPageIndex);
        bookmarkButton.refresh();
        bookmarkPopup.update();
    }

    /**
     * Other keys are delegated to the activity's search controller, and the method returns null
     * when there is none. The cast requires the glass pane's context to be a ReaderActivity.
     */
    @Override
    public View createMenuItem(int key)
    {
        // 11 is the bookmark menu item
        if(key == 11)
            return bookmarkButton;

        MenuItemHelper helper = ((ReaderActivity) getGlasspane().getContext()).getSearchController();
        if (helper != null)
            return helper.createMenuItem(key);
        return null;
    }

    /**
     * Captures the reader view, document, manager and context, so the popup and rows can navigate,
     * query bookmark state and toggle bookmarks without holding these objects themselves.
     */
    private AnnotationMenuHost createMenuHost(final Context context, final String documentRootDirectoryPath, final AVEDocument document,
            final ReaderView readerView, final AnnotationManager manager, final boolean smallLayouts)
    {
        return new AnnotationMenuHost()
        {
            boolean allSmallLayouts;

            {
                allSmallLayouts = smallLayouts;
            }

            @Override
            public void goToLocation(ReaderLocation loc)
            {
                // Navigates first, then hides the whole glass pane with an animation.
                readerView.goToLocation(loc);
                OldMenuBar.this.getGlasspane().setVisibilityWithAnimation(false);
            }

            @Override
            public boolean isCurrentPageBookmarked()
            {
                // Checks the location of the page the reader view currently shows, read fresh from
                // the manager rather than from the adapter's copy.
                return manager.isBookmarked(readerView.getCurrentPage().getLocation());
            }

            @Override
            public int getArticlePageCount(int page)
            {
                // Treats the argument as an article index and returns that article's page count.
                return document.getArticle(page).getPageCount();
            }

            @Override
            public boolean hasSmallLayouts()
            {
                return allSmallLayouts;
            }

            @Override
            public AnnotationAdapter getAdapter()
            {
                return annotationAdapter;
            }

            @Override
            public void toggleBookmark()
            {
                // The cast requires the context given to createView to be an AVEReaderContext.
                AnnotationHelper.toggleBookmark(manager, readerView.getCurrentPage().getPage(), (AVEReaderContext) context, readerView);
            }
        };
    }

    /**
     * One list row, 64 dp high, with a square 64 dp thumbnail and a label that takes the remaining
     * width. For right-to-left documents the label comes first.
     */
    class AnnotationItemView extends LinearLayout
    {
        protected com.github.garlatro.dwiinaar.bitmapmanager.AsyncPictureView thumbnail;
        protected TextView label;

        public AnnotationItemView(Context context)
        {
            super(context);
            final int height = Pixels.toPixels(64);
            setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)));
            setGravity(Gravity.CENTER_VERTICAL);

            label = new TextView(context);
            label.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT, 1.0f));
            // Raw 8 px padding sits only on the side facing the thumbnail: the right for RTL, the
            // left otherwise.
            label.setPadding((isRtl ? 0 : 8), 0, (isRtl ? 8 : 0), 0);
            label.setTextColor(Color.WHITE);
            label.setGravity(isRtl ? Gravity.RIGHT : Gravity.LEFT);

            thumbnail = new com.github.garlatro.dwiinaar.bitmapmanager.AsyncPictureView(context, Drawables.THUMBNAIL_PLACEHOLDER);
            thumbnail.setLayoutParams(new LayoutParams(
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)));
            thumbnail.setMinimumWidth(height);
            thumbnail.setMinimumHeight(height);

            addView(isRtl ? label : thumbnail);
            addView(isRtl ? thumbnail : label);
        }

        /**
         * Loads the thumbnail from the given path and writes one-based page numbers into the
         * label. The plural quantity is the article's page count plus one, or the page count alone
         * when every article has fewer than two pages. For example, article 2 with three pages,
         * spread 0 and no small layouts gives quantity 4 and format arguments 3 and 1.
         */
        public void bind(final String thumbName, int pageNumber, int rightPageIndex)
        {
            thumbnail.setImageFile(new File(thumbName));
            final int humanPage = menuHost.getArticlePageCount(pageNumber) + (menuHost.hasSmallLayouts() ? 0 : 1);
            label.setText(getContext().getResources().getQuantityString(Plurals.PAGE_NUMBER,
                    humanPage, pageNumber + 1, rightPageIndex + 1));
        }
    }

    /**
     * Backs the popup's list with a snapshot of the manager's annotations. Each row resolves its
     * annotation to a PositionLocation whose section and spread numbers choose the thumbnail and
     * the label. reloadAnnotations replaces the list and removeAnnotations shrinks it.
     */
    public class AnnotationAdapter extends BaseAdapter
    {
        List<IAnnotation> annotations;

        Context context;
        AnnotationManager manager;
        String path;
        AVEDocument document;

        public AnnotationAdapter(Context context, AnnotationManager manager, String path, AVEDocument document)
        {
            super();
            this.annotations = new ArrayList<IAnnotation>();
            this.context = context;
            this.manager = manager;
            this.path = path;
            this.document = document;
        }

        /**
         * Copies the manager's annotations on a new thread, then posts to the menu bar so the list
         * swap, the notification and the popup and button refresh run on the UI thread. Does
         * nothing when there is no manager or it is not loaded. Because it posts through menuBar,
         * it must run after the menu bar exists.
         */
        private void reloadAnnotations()
        {
            if (manager != null && manager.isLoaded())
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Copied into a new list so the posted task works on its own snapshot
                        // rather than on the manager's collection.
                        final List<IAnnotation> loaded = new ArrayList<IAnnotation>(manager.getAnnotations());
                        menuBar.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // Clearing and refilling keeps the same list object the adapter
                                // reads from.
                                annotations.clear();
                                annotations.addAll(loaded);
                                notifyDataSetChanged();
                                bookmarkPopup.update();
                                bookmarkButton.refresh();
                            }
                        });
                    }
                }).start();
            }
        }

        /**
         * Linear search for the first annotation whose resolved section and spread numbers equal
         * page and spread. Returns -1 when none match, including for an empty list.
         */
        public int indexOf(int page, int spread)
        {
            for (int i = 0; i < annotations.size(); i++)
            {
                IAnnotation annotation = annotations.get(i);
                PositionLocation location = (PositionLocation) document.resolveLocation(annotation.getLocation());
                int pageNumber = location.getSectionNumber();
                int spreadNumber = location.getSpreadNumber();
                if (pageNumber == page && spreadNumber == spread)
                    return i;
            }
            return -1;
        }

        /**
         * Falls back to the page's full image path when the thumbnail path is null or empty.
         */
        public String getThumbnailPath(int leftPageIndex, int rightPageIndex)
        {
            Page page = document.getPage(context, leftPageIndex, rightPageIndex);
            String thumbnailPath = page.getThumbnailPath();
            if (TextUtils.isEmpty(thumbnailPath))
                thumbnailPath = page.getImagePath();

            return thumbnailPath;
        }

        /**
         * Removes each listed annotation from the manager and from the local list, then notifies
         * the list once.
         */
        public void removeAnnotations(final int[] positions)
        {
            for (int position: positions)
            {
                IAnnotation annotation = annotations.get(position);
                if (annotation != null)
                {
                    manager.removeAnnotation(annotation);
                    annotations.remove(position);
                }
            }
            notifyDataSetChanged();
        }

        @Override
        public boolean hasStableIds()
        {
            return true;
        }

        /**
         * The id is the section number times 1000 plus the spread number. For example, section 3
         * and spread 2 give 3002, so the id follows the bookmarked location rather than the row
         * position.
         */
        @Override
        public long getItemId(int position)
        {
            IAnnotation annotation = annotations.get(position);
            PositionLocation location = (PositionLocation) document.resolveLocation(annotation.getLocation());
            return location.getSectionNumber() * 1000 + location.getSpreadNumber();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A reused convertView is cast to AnnotationItemView, since this adapter creates no
            // other row type.
            AnnotationItemView itemView;
            if(convertView == null)
                convertView = itemView = new AnnotationItemView(this.context);
            else
                itemView = (AnnotationItemView) convertView;

            IAnnotation annotation = annotations.get(position);
            PositionLocation location = (PositionLocation) document.resolveLocation(annotation.getLocation());

            int pageNumber = location.getSectionNumber();
            int rightPageIndex = location.getSpreadNumber();
            String thumbName = getThumbnailPath(pageNumber, rightPageIndex);

            itemView.bind(thumbName, pageNumber, rightPageIndex);

            return convertView;
        }

        @Override
        public int getCount()
        {
            return this.annotations.size();
        }

        @Override
        public Object getItem(int position)
        {
            return this.annotations.get(position);
        }
    }

    /**
     * Arrow popup anchored on the bookmark button. A top row holds the bookmark action and the
     * annotation list sits below it; tapping a row jumps to its location and swiping a row deletes
     * it.
     */
    protected class BookmarkPopup extends ArrowPopup
            implements BitmapWrapper.BitmapWrapperListener
    {
        protected ListView listView;
        protected ImageView actionIcon;
        protected TextView actionLabel;

        protected BitmapWrapper iconBitmap;

        public BookmarkPopup(Context context, int theme)
        {
            super(context);
            setup(context, theme);
        }

        protected void setup(Context context, int bg)
        {
            final int defaultSpace = Pixels.toPixels(64);

            useOpaqueDrawables();
            // Tints the popup with the menu bar's background colour, swapping white for dark grey;
            // the popup's text is drawn in white.
            setColorFilter((bg == Color.WHITE ? 0xFF202020 : bg), PorterDuff.Mode.SRC_IN);

            LinearLayout containerLayout = new LinearLayout(context);
            containerLayout.setOrientation(LinearLayout.VERTICAL);
            containerLayout.setPadding(1, 1, 1, 1);


            LinearLayout actionsLayout = new LinearLayout(context);
            actionsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            actionsLayout.setGravity(Gravity.CENTER_VERTICAL);

            // The icon and the label share this listener, so tapping either one toggles the
            // current page's bookmark.
            View.OnClickListener listenerAdd = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    menuHost.toggleBookmark();
                }
            };
            actionIcon = new ImageView(context);
            actionIcon.setOnClickListener(listenerAdd);
            actionIcon.setMinimumWidth(defaultSpace);

            actionLabel = new TextView(context);
            actionLabel.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(192), LinearLayout.LayoutParams.WRAP_CONTENT));
            actionLabel.setText(Strings.ADD_BOOKMARK);
            actionLabel.setTextColor(Color.WHITE);
            actionLabel.setOnClickListener(listenerAdd);
            actionLabel.setGravity((isRtl ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL);
            actionLabel.setPadding(16, Pixels.toPixels(16), 0, Pixels.toPixels(16));

            // Created without an image. update chooses the add or remove icon and loads it, and
            // onValidBitmap sets it on actionIcon.
            iconBitmap = new BitmapWrapper(context, this);

            actionsLayout.addView(isRtl ? actionLabel : actionIcon);
            actionsLayout.addView(isRtl ? actionIcon : actionLabel);


            listView = new ListView(context);
            // Pressed rows get a solid red highlight and every other state is transparent. The
            // pressed entry must come before the wildcard, because StateListDrawable uses the
            // first matching state.
            StateListDrawable selector = new StateListDrawable();
            selector.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(0xFFCB384C));
            selector.addState(StateSet.WILD_CARD, new ColorDrawable(0));
            listView.setSelector(selector);

            listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            listView.setScrollbarFadingEnabled(false);
            listView.setFadingEdgeLength(Pixels.toPixels(16));
            listView.setVerticalFadingEdgeEnabled(true);
            listView.setAdapter(menuHost.getAdapter());
            // The initial height fits every row at 64 dp plus a divider each. resizePopup later
            // caps it at three rows.
            listView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    (defaultSpace + listView.getDividerHeight()) * listView.getAdapter().getCount()));
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    // goToLocation also hides the glass pane; the popup is dismissed here as well.
                    IAnnotation annotation = (IAnnotation) parent.getAdapter().getItem(position);
                    menuHost.goToLocation(annotation.getLocation());
                    BookmarkPopup.this.dismiss();
                }
            });

            listView.setOnTouchListener(new SwipeDismissListViewTouchListener(listView,
                            new SwipeDismissListViewTouchListener.DismissCallbacks()
                            {
                                @Override
                                public boolean canDismiss(int position)
                                {
                                    // Every row may be swiped away.
                                    return true;
                                }

                                @Override
                                public void onDismiss(ListView listView, int[] positions)
                                {
                                    // Deletes the swiped annotations from both the manager and the
                                    // adapter's list.
                                    menuHost.getAdapter().removeAnnotations(positions);
                                }
                            }));

            containerLayout.addView(actionsLayout);
            containerLayout.addView(listView);

            setContentView(containerLayout);
        }

        /**
         * Caps the list at three rows: ten annotations give 3 × (64 dp + divider), one gives a
         * single row, and none gives zero. It then measures the content, resizes the popup against
         * the bookmark button, and scrolls to the current page's bookmark or to the top.
         */
        public void resizePopup()
        {
            final int defaultSpace = Pixels.toPixels(64);
            final int maxitems = 3;
            listView.getLayoutParams().height = (defaultSpace + listView.getDividerHeight())
                    * Math.min(maxitems, listView.getAdapter().getCount());

            // measure with unspecified width and height
            getContentView().measure(0, 0);

            update(bookmarkButton, getContentView().getMeasuredWidth(), getContentView().getMeasuredHeight());
            if(menuHost.isCurrentPageBookmarked())
            {
                AnnotationAdapter adapter = ((AnnotationAdapter) listView.getAdapter());
                // Can be -1 when the manager reports the page as bookmarked but the adapter's copy
                // has no matching entry yet, for example before a posted reload has run.
                final int index = adapter.indexOf(currentPage, currentIndex);
                listView.smoothScrollToPosition(index);
            }
            else
            {
                listView.smoothScrollToPosition(0);
            }
        }

        /**
         * Resizes after showing, because resizePopup updates the popup's size against its anchor.
         */
        @Override
        public void show(View anchor)
        {
            super.show(anchor);
            resizePopup();
        }

        /**
         * Runs on layout changes and after each reload. It shows the remove icon and label when
         * the current page is bookmarked and the add ones otherwise, then resizes.
         */
        @Override
        public void update()
        {
            super.update();
            boolean isBookmark = menuHost.isCurrentPageBookmarked();
            iconBitmap.reuse(isBookmark ? Drawables.BOOKMARK_REMOVE_ICON : Drawables.BOOKMARK_ADD_ICON);
            iconBitmap.load();
            actionLabel.setText(isBookmark ? Strings.REMOVE_BOOKMARK : Strings.ADD_BOOKMARK);
            resizePopup();
        }

        /**
         * Load failures are ignored, and actionIcon keeps whatever image it had.
         */
        @Override
        public void onInvalidBitmap(BitmapWrapper bitmap, Throwable t) {}

        @Override
        public void onValidBitmap(BitmapWrapper bitmap, Bitmap loaded)
        {
            actionIcon.setImageBitmap(loaded);
        }

    }

    /**
     * Menu bar item that opens or closes the popup on tap and shows the active icon while the
     * current page is bookmarked.
     */
    protected class BookmarkButton extends BitmapImageView
    {
        public BookmarkButton(Context context)
        {
            super(context, Drawables.BOOKMARK_BUTTON_ICON);
            setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    if (!bookmarkPopup.isShowing())
                        bookmarkPopup.show(bookmarkButton);
                    else
                        bookmarkPopup.dismiss();
                }
            });
        }

        protected void updateIcon(boolean status)
        {
            bitmap.reuse(status ? Drawables.BOOKMARK_BUTTON_ACTIVE_ICON : Drawables.BOOKMARK_BUTTON_ICON);
            bitmap.load();
        }

        public void refresh()
        {
            updateIcon(menuHost.isCurrentPageBookmarked());
        }
    }

    /**
     * Image view that starts loading its resource through a BitmapWrapper at construction and sets
     * the bitmap when the load succeeds. Failed loads are ignored.
     */
    protected class BitmapImageView extends ImageView implements BitmapWrapper.BitmapWrapperListener
    {
        protected BitmapWrapper bitmap;

        public BitmapImageView(Context context, int resId)
        {
            super(context);
            bitmap = new BitmapWrapper(context, resId, this);
            bitmap.load();
            setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }

        @Override
        public void onInvalidBitmap(BitmapWrapper bitmap, Throwable cause) {}

        @Override
        public void onValidBitmap(final BitmapWrapper bitmap, Bitmap loaded)
        {
            setImageBitmap(loaded);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event)
		{
            // Darkens the image with a translucent grey filter on press and clears it on release.
            // Other actions pass through, and the base class still handles every event.
            switch (event.getActionMasked())
			{
				case MotionEvent.ACTION_DOWN:
					setColorFilter(0x99999999);
					break;
				case MotionEvent.ACTION_UP:
					setColorFilter(null);
					break;
				default:
					break;
			}

			return super.onTouchEvent(event);
		}
	}

    /**
     * Null until createView has run.
     */
    @Override
    public View getView2()
    {
        return menuBar;
    }

    @Override
    public String getDocumentTitle() {
       // Requires the glass pane's context to be a ReaderActivity.
       return ( (ReaderActivity)getGlasspane().getContext() ).getDocumentTitle();
    }

    @Override
    public void onBarState(boolean isShown, boolean infoNeeded, Object id)
    {
        // Closes the popup whenever the bar hides. Showing the bar again does not reopen it.
        if(!isShown) bookmarkPopup.dismiss();
    }

    @Override
    public void showActions(View view, int groupId, Collection<AveActionDescription> actions) {
       ( (ReaderActivity)getGlasspane().getContext() ).showActions(view, groupId , actions);
    }

    /**
     * Theme changes leave this bar unchanged.
     */
    @Override
    public void onThemeChanged(UserInterfaceService.Theme newTheme) {

    }
}
