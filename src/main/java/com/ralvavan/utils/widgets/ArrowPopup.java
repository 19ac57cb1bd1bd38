package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.res.DrawableRes;
import view.utils.Pixels;

public class ArrowPopup extends AnchoredPopup implements OnAnimationEndListener
{
	// ====================================================================================================================
	// Constants
	private static final int ARROW_DIR_BOTTOM = 0;
	private static final int ARROW_DIR_LEFT = 1;
	private static final int ARROW_DIR_TOP = 2;
	private static final int ARROW_DIR_RIGHT = 3;
	
	// ====================================================================================================================
	// Members
	private RemoveableLinearLayout _popupDirLayout;
	protected FrameLayout _containerLayout;
	private FrameLayout _arrowContainer;
	private LinearLayout _paddingArrow;
	private ImageView _arrowView;
	protected int _currentArrowPos = 0;
	protected int _maxSize = 200;
	private int _boxDrawable = DrawableRes.popup_box;
	private int _arrowDrawableBottom = DrawableRes.popup_arrow_bottom;
	private int _arrowDrawableTop = DrawableRes.popup_arrow_top;
	private int _arrowDrawableRight = DrawableRes.popup_arrow_right;
	private int _arrowDrawableLeft = DrawableRes.popup_arrow_left;

	private Rect _popupRect;
	private OnAnimationEndListener _onAnimationEndListener;
	
	// ====================================================================================================================
	// Constructor
	public ArrowPopup(Context context)
	{
		super(context);
		_popupRect = new Rect();
		buildUi();
	}
	
	public ArrowPopup(Context context, int maxSize)
	{
		super(context);
		// maxSize is converted through Pixels.toPixels; the default of 200 is used as it stands.
		_maxSize = Pixels.toPixels(maxSize);
		_popupRect = new Rect();
		buildUi();
	}

	// ====================================================================================================================
	// Methods
	private void buildUi()
	{
		// Creates the base layout for box + arrow
		_popupDirLayout = new RemoveableLinearLayout(getContext());
		_popupDirLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_popupDirLayout.setOrientation(LinearLayout.VERTICAL);
		_popupDirLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		_popupDirLayout.setOnAnimationEnd(this);

		// Container Layout for the box usecase
		_containerLayout = new FrameLayout(getContext());
		_containerLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_containerLayout.setBackgroundResource(_boxDrawable);
		
		// Arrow container
		_arrowContainer = new FrameLayout(getContext());
		_arrowContainer.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_paddingArrow = new LinearLayout(getContext());
		_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL));
		_arrowView = new ImageView(getContext());
		_arrowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		_paddingArrow.addView(_arrowView);
		_arrowContainer.addView(_paddingArrow);
		
		// Add the 2 layouts
		_popupDirLayout.addView(_containerLayout);
		_popupDirLayout.addView(_arrowContainer);
		
		super.setContentView(_popupDirLayout);
	}

	private void computeArrowPosition(Rect anchorRect)
	{
		switch (_currentArrowPos)
		{
			case ARROW_DIR_BOTTOM:
				_popupDirLayout.setOrientation(LinearLayout.VERTICAL);
				// For a bottom arrow the arrow container is moved last so it is drawn below the
				// box; the top and left cases move the box last instead, putting the arrow first.
				_popupDirLayout.bringChildToFront(_arrowContainer);
				_arrowView.setImageResource(_arrowDrawableBottom);
				// Measures the arrow container with exact zero specs before the X offset is
				// computed, which reads the arrow view's measured width.
				_arrowContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.EXACTLY));
				computeArrowXOffset(anchorRect);
				break;

			case ARROW_DIR_LEFT:
				_popupDirLayout.setOrientation(LinearLayout.HORIZONTAL);
				_popupDirLayout.bringChildToFront(_containerLayout);
				_arrowView.setImageResource(_arrowDrawableLeft);
				computeArrowYOffset(anchorRect);
				break;

			case ARROW_DIR_TOP:
				_popupDirLayout.setOrientation(LinearLayout.VERTICAL);
				_popupDirLayout.bringChildToFront(_containerLayout);
				_arrowView.setImageResource(_arrowDrawableTop);
				computeArrowXOffset(anchorRect);
				break;

			case ARROW_DIR_RIGHT:
				_popupDirLayout.setOrientation(LinearLayout.HORIZONTAL);
				_popupDirLayout.bringChildToFront(_arrowContainer);
				_arrowView.setImageResource(_arrowDrawableRight);
				computeArrowYOffset(anchorRect);
				break;
		}
	}

	private void computeArrowXOffset(Rect anchor)
	{
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		int screenWidth = size.x;
		float arrowHalfWidth = ((float) 1.0 * _arrowView.getMeasuredWidth()) / 2;
		// An unmeasured arrow reports zero, so a half size of 16 is assumed instead.
		if(arrowHalfWidth==0)
		{
			arrowHalfWidth=16;
		}
		int paddingLeft = 0;
		// When the popup fits horizontally the arrow is simply centred; otherwise it is
		// left-aligned and padded so it lines up with the anchor.
		if (_popupRect.left > 0 && _popupRect.right < screenWidth)
		{
			paddingLeft = 0;
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		else
		{
			// Offsets the arrow by the anchor's distance from the popup's left edge, minus the
			// box's left padding, plus half the arrow width.
			paddingLeft = anchor.left - _popupRect.left - _containerLayout.getPaddingLeft() + (int) arrowHalfWidth;
			if (_popupRect.left < 0)
			{
				// _popupRect.left is negative here, so this reduces the padding by the clipped
				// amount.
				paddingLeft = paddingLeft + _popupRect.left;
			}
			else if (_popupRect.right >= screenWidth)
			{
				paddingLeft = paddingLeft + (_popupRect.right - screenWidth);
			}
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.LEFT));
		}
		_paddingArrow.setPadding(paddingLeft, 0, 0, 0);
	}

	private void computeArrowYOffset(Rect anchor)
	{
		// offset view port
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);
		int screenHeight = size.y;
		float arrowHalfHeight = ((float) 1.0 * _arrowView.getMeasuredHeight()) / 2;
		if(arrowHalfHeight==0)
		{
			arrowHalfHeight=16;
		}
		int paddingTop = 0;
		if (_popupRect.top > 0 && _popupRect.bottom < screenHeight)
		{
			paddingTop = 0;
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
		else
		{
			// Starts from the popup's vertical middle minus half the arrow height; for a popup 200
			// high and an arrow 32 high this gives 84.
			paddingTop = (int) (((float) 1.0 * _popupRect.height()) / 2 - arrowHalfHeight + 0.5F);
			if (_popupRect.top < 0)
			{
				// _popupRect.top is negative here, so this reduces the padding by the clipped
				// amount.
				paddingTop = paddingTop + _popupRect.top;
			}
			else if (_popupRect.bottom >= screenHeight)
			{
				paddingTop = paddingTop + (_popupRect.bottom - screenHeight);
			}
			_paddingArrow.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
		}
		_paddingArrow.setPadding(0, paddingTop, 0, 0);
	}

	public int getStatusBarHeight()
	{
		int result = 0;
		// Looks up the platform dimen by name; returns 0 when no such resource exists.
		int resourceId = getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
		{
			result = getContext().getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// ====================================================================================================================
	// Methods : Overrides
	@Override
	public void dismiss()
	{
		_popupDirLayout.hide();
	}

	@Override
	public void onFinishedDisappear(View anchorView)
	{
		performFinishedDisappear(anchorView);
		// The listener is told before the underlying window is dismissed.
		super.dismiss();
	}

	@Override
	public void onFinishedAppear(View anchorView)
	{
		performFinishedAppear(anchorView);
	}

	@Override
	protected int computeXOffset(Rect anchorRect, View anchor, View contentView)
	{
		// Horizontal placement is done in onMeasureAndLayout, so no extra offset is applied here.
		return 0;
	}

	@Override
	protected void onMeasureAndLayout(Rect anchorRect, View contentView)
	{
		contentView.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		contentView.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		final int contentHeight = contentView.getMeasuredHeight();
		int contentWidth = contentView.getMeasuredWidth();

		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Point size = new Point();
		wm.getDefaultDisplay().getSize(size);

		int screenHeight = size.y;
		int screenWidth = size.x;
		final int topSpace = anchorRect.top;
		final int bottomSpace = screenHeight - anchorRect.bottom;
		// Ties go to below the anchor, since top is true only when the space above is strictly
		// larger.
		final boolean top = topSpace > bottomSpace;
		int xPos = 0;
		int yPos = 0;

		// Falls back to a side arrow only when the content is taller than the larger vertical gap;
		// otherwise the popup sits above or below the anchor, horizontally centred on it.
		if ((top && contentView.getMeasuredHeight() > topSpace) || (!top && contentView.getMeasuredHeight() > bottomSpace))
		{
			final int leftSpace = anchorRect.left;
			final int rightSpace = screenWidth - anchorRect.right;
			final boolean right = leftSpace > rightSpace;
			// Centres the popup vertically on the anchor, rounding by adding 0.5 before the int
			// cast; for an anchor top of 100, height 40 and content height 60 this gives 90.
			yPos = (int) (anchorRect.top + ((float) 1.0 * anchorRect.height()) / 2 - ((float) 1.0 * contentHeight) / 2 + 0.5F);
			if (right)
			{
				_currentArrowPos = ARROW_DIR_RIGHT;
				xPos = anchorRect.left - contentWidth;
			}
			else
			{
				_currentArrowPos = ARROW_DIR_LEFT;
				xPos = anchorRect.right;
			}
		}
		else
		{
			xPos = (int) (anchorRect.left + ((float) 1.0 * anchorRect.width()) / 2 - ((float) 1.0 * contentWidth) / 2 + 0.5F);
			if (top)
			{
				_currentArrowPos = ARROW_DIR_BOTTOM;
				yPos = anchorRect.top - contentHeight;
			}
			else
			{
				_currentArrowPos = ARROW_DIR_TOP;
				yPos = anchorRect.bottom;
			}
		}

		// The rect adds the box padding to the measured content size, so the arrow offset methods
		// compare the padded box against the screen edges rather than the bare content.
		_popupRect.set(xPos, yPos, xPos + contentWidth + _containerLayout.getPaddingLeft() + _containerLayout.getPaddingRight(), yPos + contentHeight + _containerLayout.getPaddingTop()
				+ _containerLayout.getPaddingBottom());
		setWidgetSpecs(xPos, yPos);
		// Must run after _popupRect is set, because the arrow offset methods read it to decide
		// whether the popup was clipped.
		computeArrowPosition(anchorRect);
	}

	@Override
	public void setContentView(View contentView)
	{
		// Content goes inside the box container, not into the popup window, which keeps the arrow
		// layout as the window's root.
		_containerLayout.addView(contentView);
	}

	@Override
	public void update(View anchor, int xOff, int yOff)
	{
		super.update(anchor, xOff, yOff);
	}

	// ====================================================================================================================
	// Methods : Getters & Setters
	public int getArrowDrawableBottom()
	{
		return _arrowDrawableBottom;
	}

	public int getArrowDrawableLeft()
	{
		return _arrowDrawableLeft;
	}

	public int getArrowDrawableRight()
	{
		return _arrowDrawableRight;
	}

	public int getArrowDrawableTop()
	{
		return _arrowDrawableTop;
	}

	public int getBoxDrawable()
	{
		return _boxDrawable;
	}

	public void performFinishedAppear(View anchorView)
	{
		if (_onAnimationEndListener != null)
		{
			_onAnimationEndListener.onFinishedAppear(anchorView);
		}
	}

	public void performFinishedDisappear(View anchorView)
	{
		if (_onAnimationEndListener != null)
		{
			_onAnimationEndListener.onFinishedDisappear(anchorView);
		}
	}

	public void setArrowDrawableBottom(int arrowDrawableBottom)
	{
		_arrowDrawableBottom = arrowDrawableBottom;
	}

	public void setArrowDrawableLeft(int arrowDrawableLeft)
	{
		_arrowDrawableLeft = arrowDrawableLeft;
	}

	public void setArrowDrawableRight(int arrowDrawableRight)
	{
		_arrowDrawableRight = arrowDrawableRight;
	}

	public void setArrowDrawableTop(int arrowDrawableTop)
	{
		_arrowDrawableTop = arrowDrawableTop;
	}

	public void setBoxDrawable(int boxDrawable)
	{
		_boxDrawable = boxDrawable;
		_containerLayout.setBackgroundResource(boxDrawable);
	}

	public void setColorFilter(int color, PorterDuff.Mode mode)
	{
		// Requires a background on the box; setBoxDrawable and buildUi always set one from a
		// resource.
		_containerLayout.getBackground().setColorFilter(color, mode);
		_arrowView.setColorFilter(color, mode);
	}

	public void setOnAnimationEndListener(OnAnimationEndListener onAnimationEndListener)
	{
		_onAnimationEndListener = onAnimationEndListener;
	}
	
	public void updatePosition()
	{
		// Passes -1 for both offsets, the values handed to the parent update for the current
		// anchor.
		update(_anchoredView, -1, -1);
	}
	
	public void useOpaqueDrawables()
	{
		setArrowDrawableBottom(DrawableRes.popup_arrow_bottom_opaque);
		setArrowDrawableLeft(DrawableRes.popup_arrow_left_opaque);
		setArrowDrawableRight(DrawableRes.popup_arrow_right_opaque);
		setArrowDrawableTop(DrawableRes.popup_arrow_top_opaque);
		setBoxDrawable(DrawableRes.popup_box_opaque);
	}
}
