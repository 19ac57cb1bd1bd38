package com.ralvavan.dp.reader.gui.pelnonix.stackbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import app.pelnonix.stack.StackBarSegment;
import app.pelnonix.stack.StackBarView;

import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.LayoutSpec;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.gui.StackBarDescription;
import com.ralvavan.utils.AnimationMultiple;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Represents the layout of a stack bar which display another articles of the publication
 * 
 */
public class StackBar extends FrameLayout implements AnimationMultiple.AnimationMultipleListener,
        PagedView.OnPagedViewChangeListener, View.OnClickListener
{

    /**
     * An interface used for detect when the click is made on the stackBar item.
     */
    public static interface OnClickStackBarListener
    {
        
        /**
         * Delivered on a later UI loop pass through dispatchItemClick, not inside the touch
         * handling.
         */
        public void onStackBarItemClick(View item, int articleIndex, int pageIndex);
    }
    
    /**
     * The models displayed in the paged view.
     */
    private List<StackBarArticleModel> _articles;

    /**
     * The paged view adapter.
     */
    private StackBarAdapter<StackBarArticleModel> _adapter;

    /**
     * The paged view with gallery behavior.
     */
    
    private PagedViewEventWell _pagedViewEvent;
    
    /**
     * The description of the layout.
     */
    private StackBarDescription _description;

    /**
     * The footer showing the article segments.
     */
    private StackBarView _footer;

    /**
     * To receive the touches
     */
    public GestureDispatchView gestureView;
    
    /**
     * The animator used when show StackBar.
     */
    private AnimationMultiple _showAnimator;

    /**
     * The animator used when collapse StackBar.
     */
    private AnimationMultiple _collapseAnimator;

    /**
     * The animator used when hide StackBar.
     */
    private AnimationMultiple _hideAnimator;

    /**
     * The StackBar is visible.
     */
    private boolean _shown;

    /**
     * The StackBar is hidden.
     */
    private boolean _hidden;

    /**
     * The StackBar is collapsed.
     */
    private boolean _collapsed;

    /**
     * To know if we have to hide the stack bar when opening it.
     */
    private boolean _pendingHide;

    /**
     * The listener.
     */
    private OnClickStackBarListener _clickListener;
    
    /**
     * Constructor.
     * 
     * @param context
     */
    public StackBar(Context context)
    {
        // Animators are created before the views, and the views must exist before any populate or
        // show call.
        super(context);
        initAnimators();
        initViews();
    }

    /**
     * Set the stack bar height.
     * 
     * @param height
     */
    private void setHeight(int height)
    {
        // Throws if the bar has no layout params yet; the show, hide and collapse paths check for
        // null before animating.
        getLayoutParams().height = height;
        requestLayout();
    }

    /**
     * Set the stack bar models.
     * 
     * @param items
     */
    private void setData(List<StackBarArticleModel> items)
    {
    	// The dispatcher is reset so it holds only the paged view and never holds it twice.
    	gestureView.clearReceivers();
    	gestureView.addReceiver(_pagedViewEvent);
    	
        this._articles.clear();
        this._articles.addAll(items);
        this._adapter.notifyDataSetChanged();
    }

    /**
     * Get all the scroll positions of the items. (To know each time which one to select)
     */
    protected void collectItemPositions()
    {
    	
    	List<StackBarSegment> segments = new ArrayList<StackBarSegment>();
    	
    	// One footer segment per laid-out child, so the footer only reflects children that
    	// currently exist.
    	for(int i = 0; i < _pagedViewEvent.getChildCount() ; i++)
    	{
    		PagedArticleItem child = (PagedArticleItem) _pagedViewEvent.getChildAt(i);
    		// The segment starts where the child's pager content starts, in the paged view's
    		// coordinates.
    		int childPosition = child.getLeft() + child.getPager().getLeft() + child.getPaddingLeft();
    		int width = child.getPager().getWidth();
    		
    		StackBarSegment segment = new StackBarSegment();
    		
    		segment.setTitle(child.getModel().getTitle());
    		segment.setPosition(childPosition);
    		segment.setWidth(width);
    		segment.setArticle(child.getModel());
    		
    		segments.add(segment);
    	}
    	
    	_footer.populateSegments(segments);
    }

    /**
     * Initialize the animations used to show, collapse and hide StackBar.
     */
    protected void initAnimators()
    {
        _showAnimator = new AnimationMultiple();
        _showAnimator.addAnimationMultipleListener(this);

        _collapseAnimator = new AnimationMultiple();
        _collapseAnimator.addAnimationMultipleListener(this);

        _hideAnimator = new AnimationMultiple();
        _hideAnimator.addAnimationMultipleListener(this);
    }

    /**
     * Initialize the stackBar view. Set all the variables to default value.
     */
    protected void initViews()
    {
        // Starts collapsed: show() can act at once, while hide() and collapse() do nothing until a
        // show animation has ended.
        _shown = false;
        _hidden = false;
        _pendingHide = false;
        _collapsed = true;

        setBackgroundColor(Color.BLACK);

        _articles = new ArrayList<StackBarArticleModel>();

        // The PagedViewEventWell
        _adapter = new StackBarAdapter<StackBarArticleModel>(getContext(), _articles, PagedArticleItem.class, this);

        // The footer
        _footer = new StackBarView(getContext(), this);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        _footer.setLayoutParams(params);

        // The paged view with gallery behavior.
       _pagedViewEvent = new PagedViewEventWell(getContext());
       _pagedViewEvent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        _pagedViewEvent.setOnPageChangeListener(this);
        _pagedViewEvent.setAdapter(_adapter);
        _pagedViewEvent.setGravity(Gravity.CENTER);

        // Setup paged gallery orientation (0 is horizontal).
        _pagedViewEvent.setOrientation(0);

        // Prepare views
        gestureView = new GestureDispatchView(getContext());
        gestureView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        gestureView.addReceiver(_pagedViewEvent);

        // Added after the paged view so the transparent gesture layer sits above it and receives
        // touches first; the footer is added last and sits on top.
        addView(_pagedViewEvent);
        addView(gestureView);        
        addView(_footer);
    }

    /**
     * Collapse the StackBar.
     */
    public void collapse()
    {
        // Only collapses from a settled shown or hidden state; if it was hidden, the next show()
        // hides again instead of expanding.
        if (getLayoutParams() != null && (_shown || _hidden))
        {
            if (_collapseAnimator == null || !_collapseAnimator.isAnimationRunning())
            {
                if (_hidden)
                    _pendingHide = true;

                _shown = false;
                _hidden = false;

                animateCollapse(getLayoutParams().height);
            }
        }
    }

    /**
     * Show the StackBar.
     */
    public void show()
    {
        // A collapse done while hidden leaves this flag set, so show() goes back to hidden.
        if (_pendingHide)
        {
            _pendingHide = false;

            hide();
        }
        else if (getLayoutParams() != null && (_collapsed || _hidden))
        {
            if (_showAnimator == null || !_showAnimator.isAnimationRunning())
            {
                _collapsed = false;
                _hidden = false;
                _footer.setFullScreen(true);

                // Target height is the sum of the padding, the description values and the footer
                // height.
                int targetBottomHeight = getPaddingTop() + _description.getPageCount() + _footer.getHeightFixed() + _description.getSpacing();
                animateShow(targetBottomHeight);
            }
        }
    }

    /**
     * Hide the StackBar.
     */
    public void hide()
    {
        if (getLayoutParams() != null && (_collapsed || _shown))
        {
            if (_hideAnimator == null || !_hideAnimator.isAnimationRunning())
            {
                _shown = false;
                _collapsed = false;
                _footer.setFullScreen(false);

                Rect rect = new Rect();
                ((Activity)getContext()).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // Takes the height just past the visible display frame, so the bar fills to the
                // bottom of the visible area.
                int targetBottomHeight = rect.bottom + 1;

                animateHide(targetBottomHeight);
            }
        }
    }

    @Override
    public void onAnimationMultipleEnded(Object target)
    {
        // The state flag is set only when an animation ends; while one runs, none of the three
        // flags is set.
        if (target == _showAnimator)
        {
            _shown = true;
        }
        else if (target == _collapseAnimator)
        {
            _collapsed = true;
        }
        else if (target == _hideAnimator)
        {
            _hidden = true;
        }

        // Runs after every animation end because height changes move the children the footer
        // segments are taken from.
        collectItemPositions();
    }

    /**
     * Called when clicked on each segment.
     */
    @Override
    public void onClick(View v)
    {
        // Segment taps carry an article model tag; anything else is compared to the full-screen
        // action tag.
        if (v.getTag() instanceof StackBarArticleModel)
        {
            StackBarArticleModel stackBarArticleModel = (StackBarArticleModel)v.getTag();
            // Jumps to the first page of the article; an article with no pages is ignored.
            if (!stackBarArticleModel.getPages().isEmpty())
            {
                StackBarPageModel stackBarPageModel = (StackBarPageModel)stackBarArticleModel.getPages().get(0);
                _pagedViewEvent.snapToPage(stackBarPageModel.getLeft());
            }
        }
        else if(v.getTag().equals("ActionFullScreenExpand"))
        {
        	toggle();
        }
    }
    protected void dispatchItemClick(final View v, final int articleIndex, final int pageIndex)
    {
        if (_clickListener != null)
        {
            // Posted so the listener runs after the current touch has been handled.
            post(new Runnable()
            {
                public void run()
                {
                    _clickListener.onStackBarItemClick(v, articleIndex, pageIndex);
                }
            });
        }
    }

    /**
     * Animate to hide the StackBar.
     */
    protected void animateHide(int targetHeight)
    {
        if (_hideAnimator.isAnimationRunning())
        {
            _hideAnimator.stopAnimation();
        }

        // Height is animated from the current height to the target; onAnimationMultipleChanged
        // applies values[0] each frame.
        _hideAnimator.startAnimation(getHeight(), targetHeight, getHeight(), targetHeight, 350);
    }

    /**
     * Animate to show the StackBar.
     */
    protected void animateShow(int targetHeight)
    {
        if (_showAnimator.isAnimationRunning())
        {
            _showAnimator.stopAnimation();
        }

        _showAnimator.startAnimation(getHeight(), targetHeight, getHeight(), targetHeight, 350);
    }

    /**
     * Animate to collapse the StackBar.
     */
    protected void animateCollapse(int originHeight)
    {
        if (_collapseAnimator.isAnimationRunning())
        {
            _collapseAnimator.stopAnimation();
        }

        // Collapse always animates down to height 0.
        _collapseAnimator.startAnimation(originHeight, 0, originHeight, 0, 350);
    }

    @Override
    public void onAnimationMultipleStopped(Object target)
    {
    }

    @Override
    public void onAnimationMultipleStarted(Object target)
    {
    }

    @Override
    public void onAnimationMultipleChanged(Object target, float[] values)
    {
        setHeight((int)values[0]);
    }

    @Override
    public void onPageSelected(PagedView hostView)
    {

    }

    @Override
    public void onItemSelected(PagedView hostView, int itemIndex, int pageIndex)
    {
        collectItemPositions();
    }

    @Override
    public void onItemInitialized(PagedView hostView)
    {
    }

    /**
     * Scroll the page to the specified index and when the selected index is specified, it select the item
     * 
     * @param index
     * @param selectedIndex
     */
    public void scrollToPage(int index, int selectedIndex)
    {
        _pagedViewEvent.selectPage(index);
        View view = _pagedViewEvent.getItemView(index);
        if (view != null && view instanceof PagedArticleItem)
        {
            ((PagedArticleItem)view).setPosition(selectedIndex);
        }
    }

    /**
     * Populate the StackBar with the {@link Page}s of the given {@link Article} list.
     * 
     * @param layout
     *            the {@link LayoutSpec}
     * @param articles
     *            the list of {@link Article}
     * @param readerCategoryType
     *            the reader category type
     */
    public void populate(LayoutSpec layout, List<Article> articles, int readerCategoryType)
    {
        StackBarDescription currentDescription = (StackBarDescription)layout.getPelnoNix();
        // Rebuilds only when a different description instance is given; the same one again keeps
        // the current data even if the articles changed.
        if (_description == null || _description != currentDescription)
        {
            _description = currentDescription;

            _pagedViewEvent.setPageWidth(_description.getStartIndex() + _description.getSelectedIndex() + 40);

            List<StackBarArticleModel> data = new ArrayList<StackBarArticleModel>();
            // A single article in category 1 shows one bar item per page instead of one per
            // article.
            if(articles.size() == 1 && readerCategoryType == 1)
            {
                Article article = articles.get(0);
                
                for (Page page : article.getLayout(layout).getPages())
                {
                    
                    StackBarArticleModel segment = new StackBarArticleModel();
                    List<StackBarPageModel> pages = new ArrayList<StackBarPageModel>();
                    
                    StackBarPageModel stackBarPageModel = new StackBarPageModel(page);
                    stackBarPageModel.setLabel(page.getPreview());
                    stackBarPageModel.setLeft(page.getBackgroundRatio());
                    stackBarPageModel.setPageIndex(page.getPreviewHeight());
                    stackBarPageModel.setWidth(_description.getSpacing());

                    pages.add(stackBarPageModel);
                    segment.setPages(pages);
                    segment.setTitle(page.getName());
                    segment.setWidth(_description.getSelectedIndex());
                    data.add(segment);
                }
            }
            else
            {
                for (Article article : articles)
                {
                    StackBarArticleModel segment = new StackBarArticleModel();
                    List<StackBarPageModel> pages = new ArrayList<StackBarPageModel>();
                    for (Page page : article.getLayout(layout).getPages())
                    {
                        // Skip the page if the readerCategoryType is 1 and the preview height is not 0
                        if(readerCategoryType == 1 && page.getPreviewHeight() != 0)
                            continue;
                        
                        StackBarPageModel stackBarPageModel = new StackBarPageModel(page);
                        stackBarPageModel.setLabel(page.getPreview());
                        stackBarPageModel.setLeft(page.getBackgroundRatio());
                        stackBarPageModel.setPageIndex(page.getPreviewHeight());
                        stackBarPageModel.setWidth(_description.getSpacing());

                        pages.add(stackBarPageModel);
                    }
                    segment.setPages(pages);
                    segment.setTitle(article.getTitle());
                    segment.setWidth(_description.getSelectedIndex());
                    data.add(segment);
                }
            }

            
            
            setData(data);
        }
    }

    /**
     * Show or hide the StackBar regarding to the current state.
     */
    public void toggle()
    {
        // Has no effect while collapsed or while an animation is running, since then neither flag
        // is set.
        if (_shown)
        {
            hide();
        }
        else if (_hidden)
        {
            show();
        }
    }

    /**
     * Retrieve the listener.
     * 
     * @return the listener.
     */
    public final OnClickStackBarListener getOnClickStackBarListener()
    {
        return _clickListener;
    }

    /**
     * Retrieve the description.
     * 
     * @return the description.
     */
    public StackBarDescription getStackBarDescription()
    {
        return _description;
    }

	/**
	 * Define the top margin of the StackBar content.
	 * 
	 * @param margin
	 */
	public void setTopMargin(int margin) {
		setPadding(getPaddingLeft(), margin, getPaddingRight(), getPaddingBottom());
	}
	
	/**
	 * Retrieve the state of the StackBar.
	 * 
	 * @return <code>true</code> if the StackBar collapsed, <code>false</code> otherwise.
	 */
	public boolean isCollapsed()
	{
		return _collapsed;
	}
	
	/**
	 * Retrieve the state of the StackBar.
	 * 
	 * @return <code>true</code> if the StackBar hidden, <code>false</code> otherwise.
	 */
	public boolean isHidden()
	{
		return _hidden;
	}
	
	/**
	 * Set an OnClickStackBarListener to listen to the stackBar click event.
	 * @param listener the listener callback to set on the view
	 */
	public void setOnClickStackBarListener(OnClickStackBarListener listener)
	{
		_clickListener = listener;
	}
}
