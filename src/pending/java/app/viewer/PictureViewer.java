/*
 * Swipeable strip of picture thumbnails that shows the previous, current and next picture in three
 * equal cells, laid out horizontally or vertically. setGlobalLayoutParams makes the view three
 * cells long with negative margins so the middle cell fills the parent. It then loads every
 * picture's bitmap, picks the three visible views and positions them with padding shifted by
 * offset. Dragging changes offset directly. A fling, arrow key or far enough release starts a
 * SlideAnimation thread that posts offset updates back through handler. When the animation
 * finishes, showNext or showPrevious moves currentIndex and resets offset to 0. A near-still tap
 * passes the current picture's full bitmap to the grandparent view.
 */
package app.viewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.braleza.BraleZa;
import app.comic.model.ArticleThumbnail;
import com.ralvavan.playeranime.MainPlayerGL;
import com.ralvavan.playeranime.PictureLoader;
import com.ralvavan.playeranime.WorkQueue;
import com.ralvavan.utils.BitmapUtils;

import java.util.Vector;

public class PictureViewer extends FrameLayout {

	Context context = null;
	// 1: horizontal, 2: vertical
	int orientation = 1;
	// 0: start, 1: center, 2: end
	int align = 1;

	int height = 0;
	int width = 0;
	/**
	 * Gap in pixels between adjacent cells, used both in layout sizes and in slide distances.
	 */
	int spacing = 10;
	int currentIndex = 0;
	SlideAnimation animator = null;
	/**
	 * Current pixel shift of all three visible views along the scroll axis. It is 0 when the
	 * current picture sits centred in the middle cell.
	 */
	int offset = 0;
	/**
	 * Drag total carried between scroll events so that each scroll step adds to it.
	 */
	int dragOffset = 0;
	String cacheKey;
	int backgroundColor = 0;
	boolean showOverlay;

	/**
	 * Previous, current and next views, with null at either end of the list. Rebuilt by
	 * updateVisibleViews.
	 */
	ImageView[] views = null;
	private Vector<ArticleThumbnail> pictures = null;



	/**
	 * Created on the constructing thread. Scroll updates and SlideAnimation frames are posted
	 * here, so offset and layout change on that thread.
	 */
	Handler handler = null;

	private GestureDetector gestureDetector;
	private boolean animating = false;

	public PictureViewer(Context context, boolean showOverlay, String cacheKey) {
		super(context);
		Log.d("PlayerAnime", "ImageViewer instanciation.");
		this.context = context;
		this.cacheKey = cacheKey;
		this.showOverlay = showOverlay;
		this.handler = new Handler();
		this.pictures = new Vector<ArticleThumbnail>();
		// The listener below sends raw touches to this detector before onTouchEvent runs. When it
		// consumes an event, Android skips onTouchEvent.
		gestureDetector = new GestureDetector(new GestureListener());
		this.setOnTouchListener(new OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (gestureDetector.onTouchEvent(event))
					return true;

				else
					return false;
			}
		});
	}

	/**
	 * Static, so setOrientation on any instance changes the threshold for all of them.
	 */
	private static int swipeThreshold = 120;
	private MotionEvent downEvent = null;

	class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Flings that travel more than 250 px vertically are rejected. Only horizontal travel
			// and velocity are tested after this.
			if (Math.abs(e1.getY() - e2.getY()) > 250) {
				return false;
			}

			if (e1.getX() - e2.getX() > swipeThreshold && Math.abs(velocityX) > 200) {
				if (currentIndex < pictures.size() - 1) {
					float speed = 0;

					if (Math.abs(velocityX) <= 900) {
						// Maps velocity to the per-frame time step of SlideAnimation. Speeds of
						// 200 to 900 px/s give 0.02 to 0.10, and faster flings give 0.1 plus up to
						// 0.4 more (4000 px/s gives 0.5). For example, a step of 0.1 finishes in
						// about eleven 25 ms frames.
						speed = ((float) (Math.abs(velocityX) - (float) (200f)) / 700) * 0.08f + 0.02f;
					} else {
						speed = ((float) (Math.abs(velocityX) - (float) (900f)) / 3100) * 0.4f + 0.1f;
					}
					animateNext(speed);
					return true;
				}
			} else if (e2.getX() - e1.getX() > swipeThreshold && Math.abs(velocityX) > 200) {
				if (currentIndex > 0) {
					float speed = 0;
					if (Math.abs(velocityX) <= 900) {
						speed = ((float) (Math.abs(velocityX) - (float) (200f)) / 700) * 0.08f + 0.02f;
					} else {
						speed = ((float) (Math.abs(velocityX) - (float) (900f)) / 3100) * 0.4f + 0.1f;
					}
					animatePrevious(speed);
					return true;
				}
			}
			// A fling too short or slow, or one at the first or last picture, returns to the
			// centred position.
			snapBack();
			return false;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, final float distanceX, final float distanceY) {
			// Clears the down event so that a drag ending near its start is not taken as a tap.
			downEvent = null;
			// distanceX and distanceY are the distance from the previous event to this one.
			// Subtracting them moves the content with the finger.
			final int dx = (int) distanceX, dy = (int) distanceY;
			handler.post(new Runnable() {
				public void run() {
					if (orientation == 1)
						offset = dragOffset - dx;
					else
						offset = dragOffset - dy;

					dragOffset = offset;
					updateLayout();
				}
			});
			return true;
		}
	}

	private void snapBack() {
		dragOffset = 0;
		if (this.animator != null) {
			this.animator.stop();
		}
		// Animates from wherever the drag left offset back to 0, using a fixed step of 0.10.
		this.animator = new SlideAnimation(this, offset, 0, 0.10f);
		animating = true;
		this.animator.setOnFinished(new Runnable() {
			@Override
			public void run() {
				animator = null;
			}
		});
		this.animator.start3();
	}

	private void loadPictures() {
		if (pictures == null) {
			Log.e("AFAveViewer", " pictures aren't set  !");
			return;
		}
		if (pictures.isEmpty())
			return;

		if (getChildCount() != 0) {
			removeAllViews();
		}

		for (int i = 0; i < pictures.size(); i++) {

			ImageView view = new ImageView(context);

			PictureLoader thumbnailLoader = new PictureLoader(context, pictures.get(i).getArticleKey(), showOverlay, cacheKey);
			thumbnailLoader.directory = (((MainPlayerGL)context).comicPath);
			// run() is called directly, so loading happens on the calling thread before the cache
			// lookup below.
			thumbnailLoader.run();

			// The decoded bytes come from the shared WorkQueue byte cache, keyed by the same
			// article key the loader was given.
			byte[] pictureData = WorkQueue.getInstance().byteCache.get(pictures.get(i).getArticleKey());
			Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);

			if (bitmap != null) {

				// Ratios are compared as floats, so a 1.5 ratio counts as 1.5.
				float bitmapRatio = 1f * bitmap.getWidth() / bitmap.getHeight();
				float screenRatio = 1f * width / height;

				// Pictures relatively wider than the viewer are fitted to its width, and the
				// others to its height. For example, at 400x400 an 800x600 picture becomes
				// 400x300, and a 300x600 picture becomes 200x400.
				if (bitmapRatio >= screenRatio) {
					float wratio = 1f * bitmap.getHeight() / bitmap.getWidth();
					int newHeight = (int) (wratio * width);
					bitmap = BitmapUtils.createScaledBitmapNRecycle(bitmap, width, newHeight, true);
					view.setImageBitmap(bitmap);
				} else {
					int newWidth = (int) (height * (1f * bitmap.getWidth()) / bitmap.getHeight());
					bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, height, true);
					view.setImageBitmap(bitmap);
				}
			}

			android.widget.FrameLayout.LayoutParams viewsParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			view.setLayoutParams(viewsParams);
			view.setBackgroundColor(backgroundColor);

			// The view is stored on its ArticleThumbnail so that updateVisibleViews can find it by
			// index. Its id is its index.
			this.pictures.get(i).setThumbnailView(view);
			view.setId(i);
			this.addView(view);
		}
	}

	public void animateNext(float speed) {
		if (speed <= 0) {
			// Key presses pass 0, so they always use a step of 0.1.
			speed = 0.1f;
		}
		int dimension = width;
		if (orientation == 2) {
			dimension = height;
		}
		dragOffset = 0;
		if (animator != null) {
			animator.stop();
		}
		
		// The end point is one cell plus spacing before the current one (plus 10 px). It is the
		// mirror of animatePrevious's dimension + spacing.
		animator = new SlideAnimation(this, offset, -dimension - spacing + 10, speed);

		// The callback is posted to handler. That thread shifts currentIndex and recentres.
		animator.setOnFinished(new Runnable() {
			@Override
			public void run() {
				animator = null;
				showNext();
			}
		});

		animating = true;
		animator.start3();
	}

	public void animatePrevious(float speed) {
		if (speed <= 0) {
			speed = 0.1f;
		}

		int dimension = width;
		if (orientation == 2)
			dimension = height;
		dragOffset = 0;
		if (animator != null)
			animator.stop();
		animator = new SlideAnimation(this, offset, dimension + spacing, speed);

		animator.setOnFinished(new Runnable() {
			@Override
			public void run() {
				animator = null;
				showPrevious();
			}
		});

		animating = true;
		animator.start3();
	}

	public void updateLayout() {

		int leftTmpMargin = 0;
		int topTmpMargin = 0;
		// A call made while animating is set only clears the flag and lays nothing out. So exactly
		// one pass is dropped after each animation start. views must already be built by
		// updateVisibleViews whenever pictures is not empty.
		if(!animating && !pictures.isEmpty()){
			if (orientation == 2) {
	
				if (views[2] != null) {
					// Bringing next, then current, then previous to the front leaves the previous
					// view drawn on top, then the current view, then the next view.
					bringChildToFront(views[2]);
					if(align == 1) {
						// Centring uses the view's content size, which is its measured size minus
						// the padding set by the last pass. For example, a 700 px view with 410
						// padding in a 400 px cell gives (400 - 290) / 2 = 55.
						topTmpMargin = (height - (views[2].getHeight() - views[2].getPaddingTop()))/2;
					} else if(align==0) {
						topTmpMargin = 0;
					} else if(align==2) {
						topTmpMargin = height - (views[2].getHeight() - views[2].getPaddingTop());
					}
					views[2].setPadding(0, height * 2 + topTmpMargin + (spacing * 2) + offset, 0, 0);
				}
				bringChildToFront(views[1]);
				int tmpMargin = 0;
				if(align == 1) {
					topTmpMargin = (height - (views[1].getHeight() - views[1].getPaddingTop()))/2;
					tmpMargin = height/2;
					// view not measured yet
					if(topTmpMargin == tmpMargin) {
						topTmpMargin = 59;
					}
				} else if(align==0) {
					topTmpMargin = 0;
				} else if(align==2) {
					topTmpMargin = height - (views[1].getHeight() - views[1].getPaddingTop());
				}
				views[1].setPadding(0, height + topTmpMargin + spacing + offset, 0, 0);
				if (views[0] != null) {
					if(align == 1) {
						topTmpMargin = (height - (views[0].getHeight() - views[0].getPaddingTop()))/2;
					} else if(align==0) {
						topTmpMargin = 0;
					} else if(align==2) {
						topTmpMargin = height - (views[0].getHeight() - views[0].getPaddingTop());
					}
					bringChildToFront(views[0]);
					views[0].setPadding(0, offset, 0, 0);
				}
			} else {
	
				if (views[2] != null) {
					bringChildToFront(views[2]);
					if(align == 1) {
						leftTmpMargin = (width - (views[2].getWidth() - views[2].getPaddingLeft()))/2;
					} else if(align==0) {
						leftTmpMargin = 0;
					} else if(align==2) {
						leftTmpMargin = width - (views[2].getWidth() - views[2].getPaddingLeft());
					}
					views[2].setPadding(width * 2 + leftTmpMargin + (spacing * 2) + offset, 0, 0, 0);
				}
				bringChildToFront(views[1]);
				if(align == 1) {
					leftTmpMargin = (width - (views[1].getWidth() - views[1].getPaddingLeft()))/2;
				} else if(align==0) {
					leftTmpMargin = 0;
				} else if(align==2) {
					leftTmpMargin = width - (views[1].getWidth() - views[1].getPaddingLeft());
				}
				// The middle cell starts one cell plus spacing in. With the negative margins from
				// setGlobalLayoutParams, that lines up with the parent's visible area.
				views[1].setPadding(width + leftTmpMargin + spacing + offset, 0, 0, 0);
				if (views[0] != null) {
					if(align == 1) {
						leftTmpMargin = (width - (views[0].getWidth() - views[0].getPaddingLeft()))/2;
					} else if(align==0) {
						leftTmpMargin = 0;
					} else if(align==2) {
						leftTmpMargin = width - (views[0].getWidth() - views[0].getPaddingLeft());
					}
					bringChildToFront(views[0]);
					// The previous view gets only offset in horizontal mode, so it sits in the
					// first cell regardless of align.
					views[0].setPadding(offset, 0, 0, 0);
				}
			}
		} else {
			animating = false;
		}
	}

	public void showNext() {
		// The index is clamped at the last picture. offset is reset only after the slots are
		// rebuilt, so the new current picture lands in the middle cell.
		if (currentIndex < pictures.size() - 1) {
			currentIndex++;
			updateVisibleViews();
			offset = 0;
			dragOffset = 0;
			updateLayout();
		}
	}

	public void showPrevious() {
		if (currentIndex > 0) {
			currentIndex--;
			updateVisibleViews();
			offset = 0;
			dragOffset = 0;
			updateLayout();
		}
	}

	public void clearPictures() {
		// Resets the fields to their constructor values. With width and height at 0, setPictures
		// will not load anything until setGlobalLayoutParams supplies a size again.
		pictures.removeAllElements();
		orientation = 1;
		align = 1;
		height = 0;
		width = 0;
		spacing = 10;
		currentIndex = 0;
		animator = null;
		offset = 0;
		dragOffset = 0;
		backgroundColor = 0;
	}

	public void updateVisibleViews() {
		if(pictures.isEmpty()) return;
		ImageView[] tmpViews = new ImageView[3];

		// Built in a local array and assigned in one step, so updateLayout sees either the old
		// triple or the new one.
		tmpViews[1] = pictures.get(currentIndex).getThumbnailView();
		if (currentIndex > 0) {
			tmpViews[0] = pictures.get(currentIndex - 1).getThumbnailView();
		} else {
			tmpViews[0] = null;
		}
		if (currentIndex < pictures.size() - 1) {
			tmpViews[2] = pictures.get(currentIndex + 1).getThumbnailView();
		} else {
			tmpViews[2] = null;
		}
		views = tmpViews;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && orientation == 1 && currentIndex != pictures.size() - 1) {
			animateNext(0f);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && orientation == 1 && currentIndex != 0) {
			animatePrevious(0f);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && orientation == 2 && currentIndex != pictures.size() - 1) {
			animateNext(0f);
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_UP && orientation == 2 && currentIndex != 0) {
			animatePrevious(0f);
		}
		// The DPAD_UP..DPAD_RIGHT range covers the four arrow codes. All of them are consumed,
		// even when no move happens at either end or in the other orientation.
		return (keyCode >= KeyEvent.KEYCODE_DPAD_UP && keyCode <= KeyEvent.KEYCODE_DPAD_RIGHT) || super.onKeyDown(keyCode, event);
	}
	
	
	 
	@Override
	 public boolean onTouchEvent(MotionEvent ev) {
		if (!isShown())
			return false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// The down event is kept for the tap test on release. Returning true keeps the
			// gesture's later events coming to this view.
			downEvent = ev;
			return true;
		}
		
		// gesture listener has priority, if it swallow event dont process it
		if (gestureDetector.onTouchEvent(ev)) {
			return true;
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// Movement under 5 px on both axes counts as a tap. This assumes the context is a
			// MainPlayerGL and the grandparent is a BraleZa.
			if(downEvent != null &&
				Math.abs(ev.getX() - downEvent.getX()) < 5  && 
				Math.abs(ev.getY() - downEvent.getY()) < 5	){
				
				PictureLoader thumbnailLoader = new PictureLoader(context, pictures.get(currentIndex).getArticleKey(), showOverlay, cacheKey);
				thumbnailLoader.directory = (((MainPlayerGL)getContext()).comicPath);
				thumbnailLoader.run();
	
				byte[] pictureData = WorkQueue.getInstance().byteCache.get(pictures.get(currentIndex).getArticleKey());
				Bitmap bitmap = BitmapFactory.decodeByteArray(pictureData, 0, pictureData.length);
				
				((BraleZa)(this.getParent().getParent())).setPageBitmap(bitmap);
				
		        return true;
			}
	        
			// On release, a drag past the threshold finishes the move toward the side it was
			// dragged. Otherwise the view snaps back, and the event is consumed either way.
			if (offset < -swipeThreshold) {
				if (currentIndex < pictures.size() - 1) {
					animateNext(0f);
					return true;
				}
			} else if (offset > swipeThreshold) {
				if (currentIndex > 0) {
					animatePrevious(0f);
					return true;
				}
			}
			snapBack();
			return true;
			

        }
        return false;
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
		backgroundColor = color;
	}

	public void setGlobalLayoutParams(LinearLayout.LayoutParams params) {
		
		if (params != null) {
			// Null params keep the previous size. setOrientation uses this path to rebuild margins
			// without reloading pictures.
			width = params.width;
			height = params.height;
		}

		// empty viewer, no need to calculate and animate
		if (pictures.isEmpty()) {
			// With no pictures, the viewer collapses to 0x0. Its size is reset so that setPictures
			// does not load until a size arrives again.
			width = 0;
			height = 0;

			super.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
			return;
		}

		if (orientation != 2) {
			// For example, at width 400 and spacing 10 the view is 1220 px long with -410 margins.
			// Its middle cell, 410 to 810, then falls on the parent's 0 to 400.
			ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(width * 3 + (spacing * 2), height);
			newParams.setMargins(-width - spacing, 0, -width - spacing, 0);
			super.setLayoutParams(new LinearLayout.LayoutParams(newParams));
		} else {
			ViewGroup.MarginLayoutParams newParams = new ViewGroup.MarginLayoutParams(width, height * 3 + (spacing * 2));
			newParams.setMargins(0, -height - spacing, 0, -height - spacing);
			super.setLayoutParams(new LinearLayout.LayoutParams(newParams));
		}
		if(params != null && this.pictures != null){
			loadPictures();
			updateVisibleViews();
			updateLayout();
		}
	}

	public void setOrientation(int orientation) {
		if(orientation == 2){
			swipeThreshold = 80;
		}
		else{
			swipeThreshold = 120;
		}
		if (orientation != this.orientation) {
			this.orientation = orientation;
			setGlobalLayoutParams(null);
		}
	}

	public void setPictures(Vector<ArticleThumbnail> pictures) {
		// New pictures are appended to any already held. They are loaded only once a non-zero size
		// is known.
		this.pictures.addAll(pictures);
		if (this.height != 0 && this.width != 0) {
			loadPictures();
			updateVisibleViews();
			updateLayout();
		}
	}

	public void setAlign(int align) {
		this.align = align;
	}	
}
