/*
 * Shows a floating popup (a two-line text, a close button, a progress bar and eight arrow images)
 * next to a selected region of the reader view, and fades or slides it between positions.
 * positionForContainer turns the selection rectangles into targetX, targetY and a placement code,
 * and updatePosition then applies them: it sets which arrow shows and either fades the popup in at
 * the target or slides it there from lastX/lastY. Callers must therefore call positionForContainer
 * before updatePosition. Tapping close starts a timed progress run, and one second later hideTask
 * hides the activity's stack bar and fades the popup out. fadeOut resets the shared position
 * state, so the next updatePosition fades in again.
 */
package app.reader.reflow;

import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.utils.Debug;
import com.ralvavan.utils.SafeHandler;

import java.util.List;

import app.reader.stats.ResourceIds;
import view.utils.Pixels;

public class ReflowPopup implements View.OnClickListener {
    private ReaderActivity activity;

    private FrameLayout rootLayout;

    private LinearLayout contentLayout;

    private TextView textView;

    private ImageView arrowTop, arrowLeft, arrowRight, arrowBottom;

    private ImageView arrowTopLeft, arrowTopRight;
    private ImageView arrowBottomLeft, arrowBottomRight;

    /**
     * Placement code 1 to 9, set by positionForContainer and read by updateArrowVisibility. It
     * stays 0 until the first positioning, and 0 matches no branch there.
     */
    private int placement;

    private ImageView closeButton;

    private ProgressBar progressBar;
    /**
     * Written by the worker thread and read by runnables posted to the handler, so a runnable may
     * show a later value than the one current when it was posted.
     */
    private int progress;
    private Thread progressThread;

    private AlphaAnimation showAnimation, hideAnimation;
    private TranslateAnimation moveAnimation;

    /**
     * lastX/lastY hold where the popup last settled, and targetX/targetY hold where
     * positionForContainer wants it. updatePosition treats a last position of (0,0) as having no
     * previous position to slide from.
     */
    private double lastX, lastY, targetX, targetY;

    /**
     * placed becomes true only when the fade-in animation ends and false when the fade-out ends.
     */
    private boolean placed, ready;


    private Handler handler;

    private ReaderView container;


    public ReflowPopup(ReaderActivity activity, ReaderView container) {
        this.activity = activity;
        this.container = container;
        lastX = 0;
        lastY = 0;
        targetX = 0;
        targetY = 0;

        handler = SafeHandler.getInstance().createHandler();
        // createViews must run first, because addProgressBar adds to contentLayout, which is only
        // built there.
        createViews();
        addProgressBar();
    }
    /**
     * Runs a roughly two-second fill of the progress bar on a background thread. The view updates
     * are posted to the handler because only the UI thread may touch the bar.
     */
    private void startProgress() {
        progressThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Makes 100 steps of 20 ms each. An interrupt is printed, and the loop carries on
                // with the next step.
                for (int i = 0; i < 100; i++) {
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    progress = i;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                        }
                    });
                }
            }
        });
        progressThread.start();
        // Removing the pending hideTask before posting keeps only one queued at a time, so each
        // start moves the hide to 1000 ms after the latest call. That is before the 2000 ms of
        // progress steps finish.
        handler.removeCallbacks(hideTask);
        handler.postDelayed(hideTask, 1000);
    }


    private void createViews() {

        closeButton = new ImageView(activity);
        closeButton.setImageResource(ResourceIds.closeDrawable);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        closeButton.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(55), Pixels.toPixels(55)));
        // This listener starts loading rather than going through onClick/notifyListener, because a
        // view holds a single click listener and this one is set here.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startLoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


        textView = new TextView(activity);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        // The text is kept to two lines with an ellipsis so that it fits the fixed 55-unit height.
        textView.setMaxLines(2);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(Pixels.toPixels(5), Pixels.toPixels(5), Pixels.toPixels(5), Pixels.toPixels(5));
        // The 200-unit text width plus the 55-unit close button make up the 255-unit content width
        // used below.
        textView.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(200), Pixels.toPixels(55)));

        arrowTop = new ImageView(activity);
        arrowTop.setImageResource(ResourceIds.arrowUpDrawable);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        arrowTop.setLayoutParams(params);
        arrowTop.invalidate();
        // Measuring here gives the arrows a measured size before any layout pass, so their widths
        // and heights can be used for the margins and the popup size below.
        arrowTop.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        arrowTopLeft = new ImageView(activity);
        arrowTopLeft.setImageResource(ResourceIds.arrowUpDrawable);
        FrameLayout.LayoutParams paramsTL = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        arrowTopLeft.setLayoutParams(paramsTL);
        arrowTopLeft.invalidate();
        arrowTopLeft.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Corner arrows are inset by half their own width from the corner, so they point from near
        // the popup's edge rather than its exact corner.
        paramsTL.setMargins(arrowTopLeft.getMeasuredWidth() / 2, 0, 0, 0);

        arrowTopRight = new ImageView(activity);
        arrowTopRight.setImageResource(ResourceIds.arrowUpDrawable);
        FrameLayout.LayoutParams paramsTR = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        arrowTopRight.setLayoutParams(paramsTR);
        arrowTopRight.invalidate();
        arrowTopRight.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsTR.setMargins(0, 0, arrowTopRight.getMeasuredWidth() / 2, 0);


        arrowRight = new ImageView(activity);
        arrowRight.setImageResource(ResourceIds.arrowRightDrawable);
        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        arrowRight.setLayoutParams(params2);
        arrowRight.invalidate();
        arrowRight.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        arrowLeft = new ImageView(activity);
        arrowLeft.setImageResource(ResourceIds.arrowLeftDrawable);
        FrameLayout.LayoutParams params3 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT | Gravity.CENTER_VERTICAL);
        arrowLeft.setLayoutParams(params3);
        arrowLeft.invalidate();
        arrowLeft.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        arrowBottom = new ImageView(activity);
        arrowBottom.setImageResource(ResourceIds.arrowDownDrawable);
        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        arrowBottom.setLayoutParams(params4);
        arrowBottom.invalidate();
        arrowBottom.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

        arrowBottomLeft = new ImageView(activity);
        arrowBottomLeft.setImageResource(ResourceIds.arrowDownDrawable);
        FrameLayout.LayoutParams paramsBL = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.LEFT);
        arrowBottomLeft.setLayoutParams(paramsBL);
        arrowBottomLeft.invalidate();
        arrowBottomLeft.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsBL.setMargins(arrowBottomLeft.getMeasuredWidth() / 2, 0, 0, 0);


        arrowBottomRight = new ImageView(activity);
        arrowBottomRight.setImageResource(ResourceIds.arrowDownDrawable);
        FrameLayout.LayoutParams paramsBR = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.RIGHT);
        arrowBottomRight.setLayoutParams(paramsBR);
        arrowBottomRight.invalidate();
        arrowBottomRight.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        paramsBR.setMargins(0, 0, arrowBottomRight.getMeasuredWidth() / 2, 0);


        contentLayout = new LinearLayout(activity);
        contentLayout.setBackgroundResource(ResourceIds.popupBackground);
        contentLayout.addView(textView);
        contentLayout.addView(closeButton);
        // The content is 255 by 55 and centred, and its margins equal the arrow thickness on each
        // side. Each arrow therefore sits in the strip outside the background.
        FrameLayout.LayoutParams lcp = new FrameLayout.LayoutParams(Pixels.toPixels(255), Pixels.toPixels(55), Gravity.CENTER);
        lcp.setMargins(arrowLeft.getMeasuredWidth(), arrowTop.getMeasuredHeight(),
                arrowRight.getMeasuredWidth(), arrowBottom.getMeasuredHeight());
        contentLayout.setLayoutParams(lcp);

        rootLayout = new FrameLayout(activity);
        // The root size is the content size plus the arrows on opposite sides.
        // positionForContainer recomputes the same values as popw/poph, so the two formulas must
        // stay equal.
        int rw = Pixels.toPixels(255) + arrowLeft.getMeasuredWidth() + arrowRight.getMeasuredWidth();
        int rh = Pixels.toPixels(55) + arrowTop.getMeasuredHeight() + arrowBottom.getMeasuredHeight();
        // Gravity 0 leaves the root at the parent's top-left. The left and top margins then carry
        // the popup's position.
        FrameLayout.LayoutParams rfp = new FrameLayout.LayoutParams(rw, rh, 0);
        rootLayout.setLayoutParams(rfp);
        rootLayout.requestLayout();
        // The content is added first so that the arrows are drawn over its background.
        rootLayout.addView(contentLayout);
        rootLayout.addView(arrowTop);
        rootLayout.addView(arrowTopLeft);
        rootLayout.addView(arrowTopRight);
        rootLayout.addView(arrowRight);
        rootLayout.addView(arrowLeft);
        rootLayout.addView(arrowBottom);
        rootLayout.addView(arrowBottomLeft);
        rootLayout.addView(arrowBottomRight);
    }

    private void addProgressBar() {
        progressBar = new ProgressBar(activity);
        progressBar.setLayoutParams(new LinearLayout.LayoutParams(Pixels.toPixels(55), Pixels.toPixels(55)));
        progress = 0;
        // The progress bar becomes the third child, after the text and the close button.
        contentLayout.addView(progressBar);
        ready = true;
    }

    /**
     * Fades the view in over 300 ms. Only when the fade ends does it commit the target margins,
     * mark the popup placed and record the target as the last position.
     */
    private void fadeIn(final View v) {
        v.clearAnimation();
        showAnimation = new AlphaAnimation(0.0f, 1.0f);
        showAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                v.setAlpha(0f);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                v.setAlpha(1f);
                FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) v.getLayoutParams();
                p.setMargins((int) targetX, (int) targetY, 0, 0);
                v.setLayoutParams(p);
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                placed = true;
                lastX = targetX;
                lastY = targetY;
            }
        });

        showAnimation.setDuration(300);
        v.startAnimation(showAnimation);
    }

    /**
     * Fades the view out over 200 ms. When the fade ends, it clears the position state and
     * restores the close button in place of the progress bar.
     */
    private void fadeOut(final View v) {
        v.clearAnimation();
        hideAnimation = new AlphaAnimation(1.0f, 0.0f);
        hideAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                v.setAlpha(1f);
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationEnd(Animation animation) {
                // Resetting to (0,0) together with placed=false makes the next updatePosition take
                // the fade-in path instead of sliding.
                lastX = 0;
                lastY = 0;
                placed = false;
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (closeButton != null) {
                    closeButton.setVisibility(View.VISIBLE);
                }
                v.setAlpha(0f);
                // The view stays attached while GONE, and updatePosition makes it visible again
                // when it finds a parent.
                rootLayout.setVisibility(View.GONE);

            }
        });
        hideAnimation.setDuration(200);
        v.requestLayout();
        v.startAnimation(hideAnimation);

    }

    /**
     * Exceptions from the activity call are printed and swallowed, so the popup's own hide still
     * runs.
     */
    private void hideReaderOverlay() {
        try {
            activity.hideStackBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Calls onClose only when a listener is set.
     */
    private void notifyListener() {
        if (listener != null) {
            listener.onClose();
        }
    }


    private CloseListener listener;

    /**
     * Posted by startProgress, and cancelled by startLoading and by setLoading(false).
     */
    private Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            hideReaderOverlay();
            hide();
        }
    };


    /**
     * Each arrow points back at the selection. For example, a popup below the selection (3) shows
     * the top arrow, and one on its left (4) shows the right arrow. A placement outside 1 to 9
     * leaves every arrow as it was.
     */
    private void updateArrowVisibility() {
        if (placement == 9) {
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 3) {//popup below
            arrowTop.setVisibility(View.VISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 4) {//popup on the left
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.VISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 1) {//popup above
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.VISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 2) {//popup on the right
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.VISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 8) {//popup below, arrow top left
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.VISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 7) {//popup below, arrow top right
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.VISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        } else if (placement == 6) {//popup above, arrow bottom right
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.INVISIBLE);
            arrowBottomRight.setVisibility(View.VISIBLE);
        } else if (placement == 5) {//popup above, arrow bottom left
            arrowTop.setVisibility(View.INVISIBLE);
            arrowTopLeft.setVisibility(View.INVISIBLE);
            arrowTopRight.setVisibility(View.INVISIBLE);
            arrowRight.setVisibility(View.INVISIBLE);
            arrowLeft.setVisibility(View.INVISIBLE);
            arrowBottom.setVisibility(View.INVISIBLE);
            arrowBottomLeft.setVisibility(View.VISIBLE);
            arrowBottomRight.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Cancelling hideTask first matters, because startProgress queues a fresh one 1000 ms later.
     */
    private void startLoading() {
        handler.removeCallbacks(hideTask);

        closeButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        startProgress();
    }

    @Override
    public void onClick(View view) {
        if (view == closeButton) {
            notifyListener();
        }
    }

    /**
     * false swaps the progress bar back to the close button and drops any pending hideTask.
     */
    public void setLoading(boolean loading) {
        if (loading) {
            startLoading();
        } else {
            progressBar.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            handler.removeCallbacks(hideTask);
        }
    }

    /**
     * Applies targetX/targetY and placement as last set by positionForContainer.
     */
    public void updatePosition() {
        // Absolute distances are used here. The branches below give them the sign of target minus
        // last.
        float animTxtX = (float) Math.abs(targetX - lastX);
        float atTxtY = (float) Math.abs(targetY - lastY);
        rootLayout.clearAnimation();
        moveAnimation = null;
        updateArrowVisibility();
        // Slides only when the popup is placed and has a nonzero last position. Otherwise it is
        // moved directly and faded in.
        if ((lastX != 0 || lastY != 0) && placed) {
            // Example: last (100,50) and target (40,120) give distances 60 and 70. Since lastX >
            // targetX and lastY < targetY, this builds TranslateAnimation(0, -60, 0, 70). Equal
            // coordinates fall to the negative branch with a distance of 0.
            if (lastX < targetX) {
                if (lastY < targetY) {
                    moveAnimation = new TranslateAnimation(0, animTxtX, 0, atTxtY);

                } else {
                    moveAnimation = new TranslateAnimation(0, animTxtX, 0, -atTxtY);
                }
            } else {
                if (lastY < targetY) {
                    moveAnimation = new TranslateAnimation(0, -animTxtX, 0, atTxtY);
                } else {
                    moveAnimation = new TranslateAnimation(0, -animTxtX, 0, -atTxtY);
                }
            }


            moveAnimation.setDuration(200);
            moveAnimation.setFillEnabled(true);
            moveAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {
                public void onAnimationStart(Animation animation) {
                    // lastX/lastY are updated when the slide starts, so a new updatePosition
                    // during the 200 ms slide measures from the new target.
                    lastX = targetX;
                    lastY = targetY;
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The slide only shifts drawing. At its end the real margins are moved to the
                    // target, so the popup stays there once the animation offset is dropped.
                    FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                    p.setMargins((int) targetX, (int) targetY, 0, 0);
                    rootLayout.setLayoutParams(p);
                }
            });

            rootLayout.requestLayout();
            rootLayout.startAnimation(moveAnimation);

        } else {
            // These are the root's own LayoutParams, so the new margins apply to an attached view
            // as well.
            FrameLayout.LayoutParams p = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
            p.setMargins((int) targetX, (int) targetY, 0, 0);
            // The first time, the root is added to the container. Later it only needs to be made
            // visible again after fadeOut set it GONE.
            if (!placed) {
                if (rootLayout.getParent() == null) {
                    container.addView(rootLayout, p);
                } else {
                    rootLayout.setVisibility(View.VISIBLE);
                }
            }
            fadeIn(rootLayout);
        }
    }

    /**
     * placed turns true only when the 300 ms fade-in ends, so a hide during the fade-in does
     * nothing.
     */
    public void hide() {
        if (placed) {
            fadeOut(rootLayout);
        }
    }

    /**
     * Nothing changes when lc is null or r is null or empty. In those cases the previous targets
     * and placement are kept.
     */
    public void positionForContainer(LayoutContainer lc, List<Constants.Rect> r) {
        if (lc != null) {
            Constants.Rect s = new Constants.Rect(
                    lc.getBounds().origin.x,
                    lc.getBounds().origin.y,
                    lc.getContentWidth(),
                    lc.getContentHeight());
            Constants.Size pad = new Constants.Size(lc.getPaddingLeft(), lc.getPaddingTop());
            if (r != null && r.size() > 0) {
                Constants.Rect u = new Constants.Rect(r.get(0));
                // The union starts from the first rectangle and includes it again in the loop,
                // which leaves the result the same.
                for (Constants.Rect x : r) {
                    u = u.union(x);
                }
                // The union is scaled by the content size and offset by the content origin and
                // padding. Example: origin (20,100), content 400x600, padding (10,10) and union
                // origin (0.25,0.5) with size (0.5,0.1) give a selection at x=20+100+10=130,
                // y=100+300+10=410, 200 wide and 60 tall.
                Constants.Rect selectionRect = new Constants.Rect(s.origin.x + u.origin.x * s.size.width + pad.width,
                        s.origin.y + u.origin.y * s.size.height + pad.height,
                        u.size.width * s.size.width,
                        u.size.height * s.size.height);
                rootLayout.invalidate();
                rootLayout.measure(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);

                double orgx = selectionRect.origin.x;
                double orgy = selectionRect.origin.y;
                double selwidth = selectionRect.size.width;
                double selheight = selectionRect.size.height;

                // This must match the root size computed in createViews (rw/rh).
                double popw = Pixels.toPixels(255) + arrowLeft.getMeasuredWidth() + arrowRight.getMeasuredWidth();
                double poph = Pixels.toPixels(55) + arrowTop.getMeasuredHeight() + arrowBottom.getMeasuredHeight();

                double selh = selectionRect.size.width;

                double pgx = lc.getParentBounds().origin.x;
                double pgy = lc.getParentBounds().origin.y;
                double pgw = lc.getParentBounds().size.width;
                double pgh = lc.getParentBounds().size.height;

                boolean done = false;

                // Enters when there is room above, or when there is no room above and neither side
                // has popw of free width. The latter case tries below.
                if (orgy > poph || (orgy < poph && pgw - (orgx + selwidth) < popw && orgx < popw)) {
                    //popup on top
                    if (orgy > poph) {
                        targetY = orgy - poph;
                        placement = 1;
                        if (Debug.LOGENABLED) {
                            Log.d("ReflowPopup", "top");
                        }
                        done = true;
                    }
                    // Below is chosen only when neither side can hold the popup, so side placement
                    // gets priority over below.
                    if (!done && pgh - (orgy + selectionRect.size.height) > poph && pgw - (orgx + selwidth) < popw && orgx < popw) {
                        //popup at the bottom
                        targetY = orgy + selectionRect.size.height;
                        placement = 3;
                        if (Debug.LOGENABLED) {
                            Log.d("ReflowPopup", "bottom");
                        }
                        done = true;
                    }
                    // horizontal position for a popup above or below the selection
                    if (orgx > pgx && orgx + selwidth < pgw && orgx + (selwidth / 2) > popw / 2 && (orgx + (selwidth + popw) / 2) < pgw) {
                        targetX = (orgx + (selwidth - popw) / 2);
                    } else if (orgx < pgx && orgx + selwidth < pgw && orgx + selwidth > popw) {
                        targetX = (orgx + selwidth - popw) / 2;
                    } else if (orgx > pgx && (orgx + selwidth) > pgw && pgw - orgx > popw) {
                        targetX = orgx + ((pgw - orgx) - popw) / 2;
                    } else if (orgx < pgx && (orgx + selwidth) > pgw) {
                        targetX = (pgw - popw) / 2;
                    } else if (orgx < pgx && orgx + selwidth < popw) {
                        targetX = (pgx);
                        if (placement == 1) {
                            placement = 5;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "top l");
                            }
                        }
                        if (placement == 3) {
                            placement = 8;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "bottom l");
                            }
                        }
                    } else if (orgx > pgx && orgx + selwidth > pgw && pgw - orgx < popw) {
                        targetX = pgw - popw;
                        if (placement == 1) {
                            placement = 6;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "top r");
                            }
                        }
                        if (placement == 3) {
                            placement = 7;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "bottom r");
                            }
                        }
                    } else if (orgx > pgx && orgx + selwidth / 2 < popw / 2) {
                        targetX = (orgx);
                        if (placement == 1) {
                            placement = 5;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "top l");
                            }
                        }
                        if (placement == 3) {
                            placement = 8;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "bottom l");
                            }
                        }
                    } else if (orgx > pgx && orgx + (selwidth + popw) / 2 > pgw) {
                        targetX = (orgx + selwidth - popw);
                        if (placement == 1) {
                            placement = 6;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "top r");
                            }
                        }
                        if (placement == 3) {
                            placement = 7;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "bottom r");
                            }
                        }
                    }
                }

                // Reached only when there is no room above and neither the above nor the below
                // branch was taken. If orgy equals poph exactly, this block and the first are both
                // skipped, and the default applies.
                if (!done && orgy < poph) {
                    if (orgx + selwidth < pgw && pgw - (orgx + selwidth) > popw || orgx > popw) {
                        //right is free then popup on right
                        if (orgx + selwidth < pgw && pgw - (orgx + selwidth) > popw) {
                            targetX = orgx + selwidth;
                            placement = 2;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "right");
                            }
                            done = true;
                        }
                        if (!done && orgx > popw) {
                            targetX = orgx - popw;
                            placement = 4;
                            if (Debug.LOGENABLED) {
                                Log.d("ReflowPopup", "left");
                            }
                            done = true;
                        }

                        // Only targetY is set here; if none of these conditions holds, the popup's
                        // top is aligned with the selection's top, kept no higher than the page top.
                        if (orgy > pgy && orgy + selheight < pgh && orgy + (selheight / 2) > poph / 2 && (orgy + (selheight + poph) / 2) < pgh) {
                            targetY = (orgy + (selheight - poph) / 2);
                        } else if (orgy > pgy && (orgy + selheight) > pgh && pgh - orgy > poph) {
                            targetY = ((pgh - orgy) - poph) / 2;
                        } else if (orgy < pgy && (orgy + selheight) < pgh && (orgy + selheight) > poph) {
                            targetY = (orgy + selheight - poph) / 2;
                        } else {
                            targetY = Math.max(pgy, orgy);
                        }
                    }
                }

                // The fallback centres the popup across the page width at a top offset of poph and
                // hides all arrows (placement 9).
                if (!done) {
                    targetX = (pgw - popw) / 2;
                    targetY = poph;
                    done = true;
                    placement = 9;
                    if (Debug.LOGENABLED) {
                        Log.d("ReflowPopup", "default");
                    }
                }
            }
        }
    }

    /**
     * Long text is cut to two lines with an ellipsis.
     */
    public void setText(String s) {
        textView.setText(s);
    }
}
