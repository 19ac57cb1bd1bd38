/*
 * Shows a frame-by-frame animation in an AnimatedImageView that fills this element, loading frames
 * either from a sorted directory listing or from the description's file list. Play, stop and reset
 * actions arrive through dispatchAction and are posted to the handler; start actions load sources
 * through ActionLoadTask, which calls back onLoadFinished to apply duration and loop overrides and
 * restart. Lifecycle, visibility and playback-state hooks start or stop the image view depending
 * on autoplay and persistence. When a loop ends, the view that triggered the start is sent a
 * notifyEndOfLoop action, and touch input reaches the image view through AnimatedEventListener.
 */
package app.reader.animation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.layoutelements.ActionLoadTask;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.layoutelements.MediaLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.layoutelements.CarouselDescription;
import com.ralvavan.utils.widgets.AnimatedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import actions.GenericAction;
import actions.VideoPlaybackAction;

public class AnimatedLayoutElementView extends MediaLayoutElement<CarouselDescription> implements AnimatedImageView.AnimationLoopListener{
    private AnimatedEventListener eventWellListener;
    /**
     * Ensures the bitmap resolution is set only from the first size change.
     */
    private boolean sizeApplied;
    private AnimatedImageView imageView;
    /**
     * Set by onItemClick2 for start actions and read when a loop finishes.
     */
    private View layoutView;

    public AnimatedLayoutElementView(Context context) {
        super(context);
        this.eventWellListener = new AnimatedEventListener(this);
        this.sizeApplied = false;

        imageView = new AnimatedImageView(context);
        LayoutParams imageViewParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(imageViewParams);
        // Registers this view so onAnimationLoopFinished runs at each loop end.
        imageView.setLoopListener(this);

        this.addView(imageView);
    }

    @Override
    public void onLoadFinished(GenericAction currentAction, List<Map<String, String>> listFileSources) {
        if (currentAction.getActionName().equals("start") || currentAction.getActionName().equals("812")) {
            // Only the first source map is read for overrides, and the animation restarts even
            // when no sources came back.
            if (listFileSources != null && listFileSources.size() > 0) {
                Map<String, String> first = listFileSources.get(0);
                if (first != null && first.size() > 0) {
                    if (first.get("duration") != null) {
                        // Duration is given in seconds and converted to milliseconds, so "2.5"
                        // gives 2500; a non-numeric value throws from parseFloat.
                        imageView.changeDuration((long)(Float.parseFloat(first.get("duration")) * 1000));
                    }
                    if (first.get("loop") != null) {
                    	imageView.setLoop(Constants.parseBooleanValue(first.get("loop")));
                    }
                }
            }
            restartAnimation();
        }
    }

    public void playOneLoop() {
    	// Autoplay animations keep running, so only non-autoplay ones get a single loop started
    	// here.
    	if (!description.isAutoPlay()) {
            imageView.startOneLoop();
        }
        notifyPlayPaused();
    }
    
    public void restartAnimation() {
    	// stop cleanly
        imageView.stop();
        // restart
        imageView.selectFrame(0);
        // Stop, then select frame 0, then start, so playback always begins from the first frame.
        imageView.start();
        notifyPlayPaused();
    }

    /** Fill the AnimationView
     * 
     */
    @SuppressLint("NewApi")
	@Override
    public void loadElement() {
        try {
            List<String> fileNames;
            if (description.getFileSource() != null) {
                // Frame files are the directory's entries sorted by name as strings, so "frame10"
                // sorts before "frame2".
                File file = new File(description
                        .getFileSource().getAbsoluteFilePath());
                fileNames = Arrays.asList(file.list());
                Collections.sort(fileNames);
                imageView.setFilePaths(new ArrayList<>(fileNames));
            } else if (description.getFileSources() != null
                    && !description.getFileSources().isEmpty()) {
                imageView.setFilePaths(description.getFilePaths());
            }

            // Configuration runs after the frame paths are set and ends with initializeComponent
            // and fit-center scaling; any exception is printed and the remaining steps are
            // skipped.
            imageView.setScrollStepSize(description.getScrollStepSize());
            imageView.setDirection(description
                    .getDirection(), description.getIndicatorStyle());
            imageView.setAnimationFrameRate(description
                    .getAnimationFrameRate());
            imageView.setLoop(description.isLoop());
            imageView.initializeComponent();
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReady() {
        imageView.togglePlayPause();
    }

    /**
     * Resets the animation to the first frame unless the element is persistent.
     */
    @Override
    public void resetState() {
        super.resetState();
        // Persistent elements keep their current frame across resets.
        if(!description.isPersistent()) {
            imageView.selectFrame(0);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
        // Playback resumes only for autoplay elements that are currently visible.
        if (description.isAutoPlay() && this.getVisibility() == View.VISIBLE) {
            imageView.start();
        }
    }

    @Override
    public void onStop() {
        imageView.stop();
    }

    @Override
    public void unloadElement() {
        // stop cleanly
        imageView.stop();
        if(!description.isPersistent()) {
            imageView.selectFrame(0);
        }

    }

    @Override
    public float getProgress() {
        // Both the current index and the frame count are offset by one. With 10 frames, frame 0
        // gives 1/11 and the last frame gives 10/11, so the value never reaches 1.
        return (float)(imageView.getCurrentFrame() + 1) / (float)(imageView.getFrameCount() + 1);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Later resizes keep the first resolution.
        if (imageView != null && sizeApplied == false) {
            imageView.setBitmapResolution(new Point(w, h));
            sizeApplied = true;
        }
    }

    @Override
    public void onPause2() {
        imageView.stop();
        notifyPlayStarted();
    }

    @Override
    public void onResume2() {
        imageView.stop();
        imageView.start();
        notifyPlayPaused();
    }

    @Override
    public void onDetach() {
        imageView.stop();
        // After stopping, autoplay elements start again before completion is reported.
        if (description.isAutoPlay()) {
            imageView.start();
        }
        notifyPlayCompleted();
    }

    @Override
    public void destroyElement() {
        imageView.freeMemory();
    }

    @Override
    public void onProgress(int progress) {
		imageView.selectFrame(progress);
    }

    @Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}

    @Override
    public void onAnimationLoopFinished() {
        // Only a clicked view that is a LayoutElement gets notified, using that element's id as
        // the content id.
        if (layoutView instanceof LayoutElement) {
            LayoutElement layoutElement = (LayoutElement) layoutView;
            GenericAction pac = new GenericAction("notifyEndOfLoop");
            pac.setContentID(layoutElement.getLayoutElementDescription().getId());
            pac.setActionXml("<notifyEndOfLoop />");
            this.executeAction(pac);
        }
    }
    @Override
    public void dispatchAction(GenericAction action) {
        // Each branch posts its work to the handler instead of running it inline.
        if (action.getActionName().equals("start") ||
                action.getActionName().equals("812")) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    ActionLoadTask task = new ActionLoadTask(action);
                    task.setListener(AnimatedLayoutElementView.this);
                    // The task reports back to onLoadFinished on this view.
                    task.execute();
                }
            };
            handler.post(runnable);

        } else if (action.getActionName().equals("stop")) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    onDetach();
                }
            });

        } else if (action.getActionName().equals("resetSelection")) {

            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Stops as for stop, then jumps to frame 0.
                    onDetach();
                    onProgress(0);
                }
            });

        } else {
            super.dispatchAction(action);
        }
    }

    @Override
	public void applyPlaybackState(VideoPlaybackAction videoAction) {
		// Rewinds to frame 0 before applying the play or pause state.
		onProgress(0);

		// Play or Pause
		if (videoAction.isShouldBePlaying()) {
			setAllowedStart(true);
			onResume2();
		} else {
			setAllowedStart(false);
			onPause2();
		}

	}

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        // Any visibility other than VISIBLE, or any element without autoplay, stops the animation.
        if (description.isAutoPlay() && this.getVisibility() == View.VISIBLE) {
            onResume();
        } else {
            onStop();
        }
    }

    @Override
	public void onItemClick2(View clickedView, GenericAction genericAction) {
		if (genericAction.getActionName().equals("start") || 
				genericAction.getActionName().equals("812")) {
			// Remembers which view started playback so the loop-end notification can target it.
			this.layoutView = clickedView;
		}
		dispatchAction(genericAction);
	}

	/**
	 * These methods let AnimatedEventListener reach the image view's frame position and touch
	 * handling.
	 */
	public boolean isAtFirstFrame() {
		return imageView.isAtFirstImage();
	}

	public boolean isAtLastFrame() {
		return imageView.isAtLastImage();
	}

	public boolean onTouchDown(MotionEvent e) {
		return imageView.onDown(e);
	}

	public boolean onTouchFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return imageView.onFling(e1, e2, velocityX, velocityY);
	}

	public boolean onTouchScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return imageView.onScroll(e1, e2, distanceX, distanceY);
	}

}
