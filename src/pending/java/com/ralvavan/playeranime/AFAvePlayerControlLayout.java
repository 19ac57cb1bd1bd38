/*
 * Builds a player control bar holding previous, play/pause and next image buttons with two
 * separator images between them, and keeps the playback and navigation flags that the player reads
 * and writes. Clicks, touches, focus changes and D-pad keys update those flags and the button
 * icons, then ask the GL view of the hosting MainPlayerGL to render. The context must be a
 * MainPlayerGL, because nearly every method casts it. Showing and hiding go through showControls
 * and hideControls, which fade the bar and the magnifier icon and notify the menu listener.
 * scheduleAutoHide restarts a three-second timer that hides the bar again, except in zone mode.
 */
package com.ralvavan.playeranime;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.wrapper.AFMultiOSWrapper;

import app.braleza.BraleZa;
import app.viewer.PictureViewer;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Control bar with the previous, play/pause and next buttons.
 */
public class AFAvePlayerControlLayout extends LinearLayout {

    /**
     * AFAvePlayerControlLayout's constructor.
     *
     * @param context Context from which the layout will be created.
     */
    public AFAvePlayerControlLayout(Context context) {
        super(context);

        // fadeInAnimation is already built by its field initializer, which runs right after
        // super(), so it can be configured here without a null check.
        fadeInAnimation.setDuration(50);
        fadeInAnimation.setFillAfter(true);

        // Hiding fades the bar from opaque to transparent in 50 ms, and the end listener below
        // then makes it GONE. The bar therefore only reaches View.GONE after the animation ends,
        // even though hideControls sets controlBarHidden at once.
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(50);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                AFAvePlayerControlLayout.this.setVisibility(View.GONE);
            }
        });

        // The magnifier icon belongs to MainPlayerGL, not to this bar. It fades more slowly (300
        // ms) and becomes GONE only when its fade ends.
        fadeOutLoupeAnimation = new AlphaAnimation(1, 0);
        fadeOutLoupeAnimation.setDuration(300);
        fadeOutLoupeAnimation.setFillAfter(true);
        fadeOutLoupeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((MainPlayerGL)AFAvePlayerControlLayout.this.getContext()).loupeIcon.setVisibility(GONE);
            }
        });
        setAnimation(fadeInAnimation);

        // Any focus change restarts the auto-hide timer and brings a hidden bar back. A focused
        // play or next button gets a translucent orange background (alpha 125 of 255). Losing
        // focus clears the background of the view, except for LinearLayout and PictureViewer
        // views.
        focusChangeListener = new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View view, boolean focused) {
                AFAvePlayerControlLayout.this.scheduleAutoHide();
                if (AFAvePlayerControlLayout.this.controlBarHidden) {
                    AFAvePlayerControlLayout.this.showControls();
                }
                if (focused) {
                    if (view.equals(AFAvePlayerControlLayout.this.playPauseButton)) {
                        AFAvePlayerControlLayout.this.playPauseButton.setBackgroundColor(Color.argb(125, 200, 120, 0));
                    } else if (view.equals(AFAvePlayerControlLayout.this.nextButton)) {
                        AFAvePlayerControlLayout.this.nextButton.setBackgroundColor(Color.argb(125, 200, 120, 0));
                    } else if (view.equals(AFAvePlayerControlLayout.this.previousButton)) {
                        AFAvePlayerControlLayout.this.previousButton.setBackgroundColor(Color.argb(125, 200, 120, 0));
                    }
                } else {
                    // Layouts and the picture viewer are skipped so that their own backgrounds are
                    // not wiped to transparent.
                    if (!(view instanceof LinearLayout) && !(view instanceof PictureViewer)) {
                        view.setBackgroundColor(Color.TRANSPARENT);
                    }
                }
            }
        };


        ImageView separatorImage = new ImageView(getContext());
        // Each control and separator is 29 dp high, converted to pixels with the player's display
        // metrics. For example, at a density of 2.0 that gives 58 px.
        LayoutParams separatorImageLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics));
        separatorImage.setLayoutParams(separatorImageLayoutParams);
        separatorImage.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0));
        // The 20 px side padding is raw pixels, not dp, so the gap between items does not scale
        // with screen density.
        separatorImage.setPadding(20, 0, 20, 0);

        ImageView separatorImage2 = new ImageView(getContext());
        LayoutParams separatorImage2LayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics));
        separatorImage2.setLayoutParams(separatorImage2LayoutParams);
        separatorImage2.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/separateurmenu.png", 0));
        separatorImage2.setPadding(20, 0, 20, 0);

        //PREVIOUS BUTTON
        previousButton = new ImageButton(getContext());
        LayoutParams previousButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics));
        previousButton.setLayoutParams(previousButtonLayoutParams);
        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
        previousButton.setBackgroundColor(Color.TRANSPARENT);
        previousButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previousPage(true);
            }
        });


        // Swaps the previous icon while it is pressed: page icons in zone mode, zone icons
        // otherwise, with the "2" variant shown while the finger is down. Returning false leaves
        // the event unconsumed, so the click listener still runs.
        previousButton.setOnTouchListener(new OnTouchListener() {// modifie l'icône selon le mode zone et si appuyé ou non

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isZoneMode) {


                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone2.png", 0));
                    }
                } else {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouspage.png", 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouspage2.png", 0));
                    }
                }


                return false;
            }
        });

        //PLAY BUTTON
        playPauseButton = new ImageButton(getContext());
        LayoutParams playButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29,
                        ((MainPlayerGL)getContext()).displayMetrics));
        playPauseButton.setLayoutParams(playButtonLayoutParams);
        // Playback starts unpaused, which is why the first icon is the pause icon.
        isPaused = false;
        playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0));
        playPauseButton.setBackgroundColor(Color.TRANSPARENT);
        playPauseButton.setOnFocusChangeListener(focusChangeListener);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores clicks that reach a button which is not on screen, so a hidden bar
                // cannot toggle playback.
                if (!v.isShown()) {
                    return;
                }

                isPaused = !isPaused;

                // Pausing clears the auto-pause flag, shows the play icon and releases the wake
                // lock. Resuming acquires the wake lock and leaves zone mode, resetting the arrows
                // to their zone icons and marking isZoneChanged.
                if (isPaused) {
                    isAutoPaused = false;
                    playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));

                    ((MainPlayerGL)getContext()).releaseWakeLock();

                } else {
                    ((MainPlayerGL)getContext()).acquireWakeLock();
                    if (isZoneMode) {
                        isZoneChanged = true;
                        isZoneMode = false;
                        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
                        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
                    }
                    playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0));

                    // In exploration mode, resuming sets playPending and shows the animation-mode
                    // hint, which also fades out the magnifier.
                    if (isExplorationMode) {
                        playPending = true;
                        showAnimationModeHint();

                    }

                    ((MainPlayerGL)v.getContext()).glView.requestRender();
                }

                AFAvePlayerControlLayout.this.scheduleAutoHide();

                // After either branch, info mode closes the info overlay; otherwise another frame
                // is requested, so a resume outside info mode requests render twice.
                if (isInfoMode) {
                    ((MainPlayerGL)getContext()).renderer.hideInfo();
                } else {
                    ((MainPlayerGL)v.getContext()).glView.requestRender();
                }
            }
        });

        // Only ACTION_DOWN is handled here: it shows the pressed variant of the current icon. On
        // release the click listener sets the final icon, so ACTION_UP needs no handling.
        playPauseButton.setOnTouchListener(new OnTouchListener() {// modifie l'icône si appuyé ou non

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (isPaused) {
                        playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/play2.png", 0));
                    } else {
                        playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/pause2.png", 0));
                    }
                }
                return false;
            }
        });


        //NEXT BUTTON
        nextButton = new ImageButton(getContext());
        LayoutParams nextButtonLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 29, ((MainPlayerGL)getContext()).displayMetrics));
        nextButton.setLayoutParams(nextButtonLayoutParams);
        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
        nextButton.setBackgroundColor(Color.TRANSPARENT);
        nextButton.setOnFocusChangeListener(focusChangeListener);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPage(true);
            }
        });
        // Mirrors the previous button's touch handling: page icons in zone mode, zone icons
        // otherwise, with the pressed variant on ACTION_DOWN, and returns false so the click still
        // fires.
        nextButton.setOnTouchListener(new OnTouchListener() {// modifie l'icône selon le mode zone et si appuyé ou non

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isZoneMode) {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone2.png", 0));
                    }
                } else {

                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextpage.png", 0));
                    } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextpage2.png", 0));
                    }
                }


                return false;
            }
        });

        //ADD VIEWS
        addView(previousButton);
        addView(separatorImage);
        addView(playPauseButton);
        addView(separatorImage2);
        addView(nextButton);
    }

    /**
     * Reset icons using the default ones.
     */
    public void resetIcons() {
        nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
        previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
        playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/pause.png", 0));
    }

    /**
     * Displays the controls.
     */
    @SuppressLint("NewApi")
    public void showControls() {
        // The action bar is shown with the controls only on devices that have no persistent menu
        // key. On devices that do, it is left as it is.
        if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(getContext())) {
            ActionBar actionBar = ((MainPlayerGL)getContext()).getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
        // The magnifier icon reappears with the bar only in exploration mode when the loupe is
        // enabled.
        if (this.isExplorationMode && this.isLoupeEnabled) {
            ((MainPlayerGL)this.getContext()).loupeIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0));
            ((MainPlayerGL)this.getContext()).loupeIcon.setVisibility(VISIBLE);
            ((MainPlayerGL)this.getContext()).loupeIcon.startAnimation(fadeInAnimation);
        }
        // The view is made VISIBLE before the fade-in because a GONE view is not drawn and its
        // animation would not be seen.
        setVisibility(View.VISIBLE);
        startAnimation(fadeInAnimation);
        controlBarHidden = false;
        if (menuListener != null) {
            menuListener.onMenuDisplayChanged(true);
        }
    }

    /**
     * Hides the controls.
     */
    @SuppressLint("NewApi")
    public void hideControls() {
        if (!AFMultiOSWrapper.deviceHasPersistantMenuKey(getContext())) {
            ActionBar actionBar = ((MainPlayerGL)getContext()).getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        // The magnifier fades only while it is not already GONE. The null check protects against a
        // player whose loupe icon was never created.
        if (((MainPlayerGL) this.getContext()).loupeIcon != null && ((MainPlayerGL) this.getContext()).loupeIcon.getVisibility() != GONE) {
            ((MainPlayerGL) this.getContext()).loupeIcon.startAnimation(fadeOutLoupeAnimation);
        }
        // Visibility is not changed here: the fadeOutAnimation end listener sets GONE once the 50
        // ms fade finishes.
        startAnimation(fadeOutAnimation);
        controlBarHidden = true;
        if (menuListener != null) {
            menuListener.onMenuDisplayChanged(false);
        }
    }

    /**
     * Set PlayButton visibility to INVISIBLE.
     */
    public void hidePlayButton() {
        // INVISIBLE, unlike GONE, keeps the button's space in the row, so the arrows do not shift.
        // The icon is reset to play so that it is correct when the button is shown again.
        if (playPauseButton != null) {
            playPauseButton.setVisibility(View.INVISIBLE);
            playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
        }
    }


    /**
     * Shows the animation mode message and fades out the magnifier icon.
     */
    public void showAnimationModeHint() {

        String[] string = {"Mode animation", "(double tape pour changer de mode)"};
        ((MainPlayerGL)this.getContext()).headerView.setStrings(string);
        ((MainPlayerGL)this.getContext()).headerView.show();

        if (((MainPlayerGL)this.getContext()).loupeIcon != null) {
            ((MainPlayerGL) this.getContext()).loupeIcon.startAnimation(fadeOutLoupeAnimation);
        }

    }

    /**
     * Shows the exploration mode message and switches to paused state.
     */
    public void showExplorationModeHint() {
        String[] string = {"Mode exploration", "(double tape pour changer de mode)"};
        ((MainPlayerGL)this.getContext()).headerView.setStrings(string);
        ((MainPlayerGL)this.getContext()).headerView.show();
        // Exploration mode always starts paused, so the play icon is shown. Unlike showPlayIcon,
        // this leaves isAutoPaused unchanged.
        this.isExplorationMode = true;
        this.isPaused = true;
        this.playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
        if (this.isLoupeEnabled) {
            ((MainPlayerGL)this.getContext()).loupeIcon.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/loupeplus.png", 0));
            ((MainPlayerGL)this.getContext()).loupeIcon.setVisibility(VISIBLE);
            ((MainPlayerGL)this.getContext()).loupeIcon.startAnimation(fadeInAnimation);
        }
    }


    /**
     * Move to next page.
     *
     * @param selectTimer whether to restart the auto-hide timer
     */
    protected void nextPage(boolean selectTimer) {
        // Checks run in priority order: an open article is closed first, then an info overlay is
        // hidden, and only otherwise is a page turn requested.
        if (((MainPlayerGL)this.getContext()).articleView != null && ((MainPlayerGL)this.getContext()).articleView.isShown()) {
            ((MainPlayerGL)this.getContext()).closeArticle();
        } else if (isInfoMode) {
            ((MainPlayerGL)this.getContext()).renderer.hideInfo();

        } else {
            // pageTurnRequested is only set here and never cleared in this class. A frame is
            // requested only while paused, because the request is left for the renderer to act on.
            pageTurnRequested = true;
            if (isPaused) {
                ((MainPlayerGL)this.getContext()).glView.requestRender();
            }
        }
        if (selectTimer) {
            scheduleAutoHide();
        }
    }

    /**
     * Switches to paused state and shows the play icon.
     */
    public void showPlayIcon() {
        isAutoPaused = false;
        isPaused = true;
        playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
    }

    /**
     * Move to the previous page.
     *
     * @param selectTimer whether to restart the auto-hide timer
     */
    void previousPage(boolean selectTimer) {


        // When an article is open, steps back one scene from the article's position. getScenePage
        // returns the scene in index 0 and the page in index 1.
        if (((MainPlayerGL)this.getContext()).articleView != null && ((MainPlayerGL)this.getContext()).articleView.isShown()) {

            BraleZa braleZa = ((MainPlayerGL)this.getContext()).articleView;
            int[] result = braleZa.getScenePage();
            Log.e("", "article :  page : " + result[1] + " scene : " + result[0]);
            currentPage = result[1];
            currentScene = result[0];

            // At scene 0 the step moves to the last scene of the previous page. For example, page
            // 3 scene 0, with page 2 holding 4 scenes, becomes page 2 scene 3. At page 0 scene 0
            // the method returns without closing the article or restarting the timer.
            if (currentScene != 0) {
                currentScene--;

            } else {
                if (currentPage == 0) {
                    return;
                } else {
                    currentPage--;
                    currentScene = ((MainPlayerGL)this.getContext()).comicModel.getPage(currentPage).getSceneCount() - 1;
                }

            }

            // The scene path always restarts the auto-hide timer, whatever selectTimer says, and
            // closes the article after requesting the frame.
            sceneTurnRequested = true;

            this.scheduleAutoHide();
            ((MainPlayerGL)this.getContext()).glView.requestRender();

            ((MainPlayerGL)this.getContext()).closeArticle();

        } else {


            // Outside an article, stepping back pauses playback through showPlayIcon and requests
            // a zone turn.
            this.showPlayIcon();
            zoneTurnRequested = true;


            if (isInfoMode) {
                ((MainPlayerGL)this.getContext()).renderer.hideInfo();
            }

            ((MainPlayerGL)this.getContext()).glView.requestRender();

            if (selectTimer) {
                scheduleAutoHide();
            }
        }
    }

    /**
     * Shows the controls if they are gone and, unless zone mode is on, hides them again after three seconds.
     */
    public void scheduleAutoHide() {
        // Calling this also brings back a bar that has finished fading out, so any interaction
        // that reschedules the timer shows the controls again.
        if (this.getVisibility() == View.GONE) {
            showControls();
        }
        // The previous timer is cancelled first, so only the latest call's hide can fire. Without
        // this, an old three-second countdown could hide the bar early.
        if (hideTimer != null) {
            hideTimer.cancel();
        }

        // In zone mode no new timer is created, so after the cancel above the bar stays visible
        // until it is hidden in some other way.
        if (!isZoneMode) {

            hideTimer = new Timer();
            TimerTask hideTask = new TimerTask() {
                @Override
                public void run() {
                    // TimerTask runs on the Timer's background thread, so hideControls is posted
                    // to the UI handler. If MainPlayerGL.uiHandler is null, the bar is not hidden.
                    Handler handler = MainPlayerGL.uiHandler;
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                AFAvePlayerControlLayout.this.hideControls();
                            }
                        });
                    }
                }
            };
            hideTimer.schedule(hideTask, 3000);
        }
    }


    /**
     * Deal with the onKeyDown event.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The centre key leaves zone mode if it is active, and otherwise toggles the bar.
        // Afterwards, focus returns to the GL view so that later key presses go there.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {

            if (isZoneMode) {
                isZoneChanged = true;
                isZoneMode = false;
                nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
                previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
                ((MainPlayerGL)this.getContext()).glView.requestRender();

            } else {
                toggleControls();
            }
            ((MainPlayerGL)this.getContext()).glView.requestFocus();

            return true;
        }
        // Left and right step without restarting the auto-hide timer. Up and down are consumed and
        // do nothing, and any other key returns false so it propagates.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            previousPage(false);
            ((MainPlayerGL)this.getContext()).glView.requestFocus();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            nextPage(false);
            ((MainPlayerGL)this.getContext()).glView.requestFocus();

            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return true;
        }

        return false;
    }

    public interface menuDisplayedListener {
        void onMenuDisplayChanged(boolean isDisplayed);
    }

    /**
     * Hide the controls if they are visible and display if they are hidden.
     */
    public void toggleControls() {
        if (controlBarHidden) {
            showControls();
        } else {
            hideControls();
        }
    }


    /**
     * Turns zone mode on (or marks a pending hide if it is already on) and updates the icons.
     */
    public void toggleZoneMode() {
        // A second call while zone mode is on does not turn it off. It only sets pendingHide, and
        // zone mode stays on.
        if (!this.isZoneMode) {
            this.isZoneMode = true;
        } else {
            this.pendingHide = true;
        }

        // Entering zone mode pauses playback, closes the info overlay, switches exploration to
        // animation mode with its hint, shows the bar and puts page icons on the arrows.
        if (this.isZoneMode) {
            this.isAutoPaused = false;
            isPaused = true;
            if (this.isInfoMode) {
                ((MainPlayerGL)this.getContext()).renderer.hideInfo();
            }
            if (this.isExplorationMode) {
                this.isExplorationMode = false;
                this.showAnimationModeHint();
            }
            if (this.controlBarHidden) {
                showControls();
            }
            nextButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextpage.png", 0));
            previousButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouspage.png", 0));
            playPauseButton.setImageDrawable(ResourceUtils.getDrawable(getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/play.png", 0));
            ((MainPlayerGL)this.getContext()).glView.requestRender();
        } else {
            this.nextButton.setImageDrawable(ResourceUtils.getDrawable(this.getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/nextzone.png", 0));
            this.previousButton.setImageDrawable(ResourceUtils.getDrawable(this.getContext(), this.getClass(), "com/ralvavan/playeranime/ressources/previouszone.png", 0));
        }

        // Because zone mode is on at this point, this cancels any pending hide and starts no new
        // timer, so the bar stays visible.
        scheduleAutoHide();
    }

    public menuDisplayedListener getOnMenuDisplayChangeListener() {
        return menuListener;
    }

    public boolean isControlBarHidden() {
        return controlBarHidden;
    }

    /**
     * Set PlayButton visibility to VISIBLE.
     */
    public void showPlayButton() {
        playPauseButton.setVisibility(View.VISIBLE);
    }

    /**
     * Only the flag changes: the view's visibility, animations and listener are not touched.
     */
    public void setControlBarHidden(boolean hidden) {
        controlBarHidden = hidden;
    }

    public void setOnMenuDisplayChangeListener(menuDisplayedListener listener) {
        menuListener = listener;
    }


    private menuDisplayedListener menuListener;

    /**
     * Kept in step with the open article by previousPage, which copies the article's page and
     * scene here before stepping back.
     */
    public int currentPage = 0;
    public int currentScene = 0;
    public boolean isPaused = false;
    public boolean isInfoMode = false;

    public boolean isLocked = false;
    public boolean isSwiping = false;
    public boolean isSeekEnabled = false;
    public boolean isPageTurning = false;
    public boolean isScrolling = false;
    /**
     * True from the start of hideControls, before the fade ends and the view becomes GONE.
     * toggleControls and the focus listener rely on it instead of on visibility.
     */
    private boolean controlBarHidden = false;
    public MotionEvent lastDownEvent = null;
    public MotionEvent lastMoveEvent = null;
    public MotionEvent lastUpEvent = null;
    public float zoomLevel = 1;

    public boolean isLongPress = false;
    public float touchStartX = 0;
    public float touchStartY = 0;
    public float scrollDistance = 0;
    public boolean isFocusLocked = false;
    /**
     * The three turn requests are only ever set to true in this class. pageTurnRequested comes
     * from nextPage, zoneTurnRequested from previousPage outside an article, and
     * sceneTurnRequested from previousPage inside one.
     */
    public boolean pageTurnRequested = false;
    public boolean zoneTurnRequested = false;
    public boolean sceneTurnRequested = false;

    public MotionEvent pendingEvent = null;

    public boolean isSeekingBack = false;

    public boolean isTouchLocked = false;

    /**
     * While true, the arrow buttons show page icons and scheduleAutoHide starts no hide timer.
     * Resuming playback or pressing the centre key turns it off.
     */
    public boolean isZoneMode = false;

    public boolean isExplorationMode = false;
    public boolean isDoubleTap = false;
    public boolean isLoupeEnabled = false;
    public boolean playPending = false;
    public boolean isAutoPaused = false;
    public boolean pendingHide = false;

    /**
     * Set to true whenever zone mode is left through play or the centre key, and not cleared in
     * this class.
     */
    protected boolean isZoneChanged = false;
    /**
     * Previous button.
     */
    private ImageButton previousButton;

    /**
     * Play/pause button.
     */
    private ImageButton playPauseButton;

    /**
     * Next button.
     */
    private ImageButton nextButton;


    /**
     * FocusChange listener.
     */
    private OnFocusChangeListener focusChangeListener;

    public static float defaultSpeed = 1.0f;


    public static boolean autoHideEnabled = true;
    /**
     * Replaced by a new Timer on each scheduleAutoHide call after the old one is cancelled.
     */
    Timer hideTimer;// UI autoHide
    private AlphaAnimation fadeInAnimation = new AlphaAnimation(0, 1);
    private AlphaAnimation fadeOutAnimation;
    private AlphaAnimation fadeOutLoupeAnimation;

    public static boolean autoShowEnabled = true;
}
