/*
 * Shows one layout element from a reader document in a popup that slides up over a dimmed
 * background and slides down to close. onCreate reads flags from the intent and the document,
 * description and parent controller from ActivityExtraReference, then must run initElement,
 * setupAnimations and setupViews in that order, because the views use the element, its bounds and
 * the enter animation. Two AnimationMultiple instances fade the background while the content
 * slides. onBackPressed starts the exit, and the activity finishes only when the exit slide ends.
 * Actions the local controller leaves unhandled become an activity result or go to the parent
 * controller.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import com.ralvavan.dp.reader.engine.AveActionController;
import com.ralvavan.dp.reader.engine.AveActionController.FallbackListener;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer.LayoutContainerListener;
import com.ralvavan.dp.reader.engine.ReaderActions;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory2;
import com.ralvavan.dp.reader.layoutelements.LayoutElementRects;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;

import app.events.DispatchListenersManager;

/**
 * Activity to display LayoutElementDescription in a Transparent popup
 *
 */
public class LEPopupActivity extends Activity implements AnimationListener, AnimationMultipleListener, LayoutContainerListener, FallbackListener
{
    /**
     * Intent extra keys read in onCreate; each flag defaults to false when its key is absent.
     */
    private final static String EXTRA_FORCE_FULL_SCREEN = "EXTRA_FORCE_FULL_SCREEN";
    private final static String EXTRA_ADD_LE_AFTER_ANIM = "EXTRA_ADD_LE_AFTER_ANIM";
    private final static String EXTRA_INITIAL_SCALE = "EXTRA_INITIAL_SCALE";
    private final static String EXTRA_PREFER_WRAP_CONTENT = "EXTRA_PREFER_WRAP_CONTENT";

    /**
     * Document and description arrive through ActivityExtraReference rather than the intent, at
     * indexes 0 and 1 of its array, with the parent controller at index 2.
     */
    private AVEDocument _document;
    private LayoutElementDescription _layoutDescription;

    private LinearLayout _rootLayout;
    private FrameLayout _contentLayout;
    private LayoutElement<?> _element;
    private TranslateAnimation _exitAnimation;
    private TranslateAnimation _enterAnimation;
    private AnimationMultiple _enterMultiple;
    private AnimationMultiple _exitMultiple;

    /**
     * Popup rectangle fitted into 95% of the display; the global layout listener recomputes it
     * when not in full screen.
     */
    private Rect _bounds;
    /**
     * Only whether this extra is present is read: when it is, _scale becomes the display density
     * instead of the document-based factor.
     */
    private Point _initialScale;

    private boolean _forceFullScreen;
    private boolean _preferWrapContent;
    private boolean _addElementAfterAnimation;

    /**
     * Set when the exit starts so repeated back presses or taps do not restart it; it is never
     * cleared, since the activity finishes after the exit slide.
     */
    private boolean _closing;
    private AveActionController _actionController;
    private AveActionController _propagationController; // to send unhandledViewAction to main controller
    /**
     * Scale handed to computeFittedRect; stays 1.0 when the intent carries no extras.
     */
    private double _scale;

    /**
     * Builds both slides from the current display height. Both slides report to this activity,
     * which tells them apart by identity in the animation callbacks.
     */
    private void setupAnimations()
    {
        int screenHeight = DeviceUtils.getDisplaySize(this).y;

        // The exit slide moves the content down by a full screen height; fillAfter keeps it off
        // screen until onAnimationEnd finishes the activity.
        _exitAnimation = new TranslateAnimation(0, 0, 0, screenHeight);
        _exitAnimation.setDuration(400);
        _exitAnimation.setFillAfter(true);
        _exitAnimation.setAnimationListener(this);

        _enterAnimation = new TranslateAnimation(0, 0, screenHeight, 0);
        _enterAnimation.setDuration(400);
        _enterAnimation.setAnimationListener(this);

        // Background alpha goes from 0 to 155 on enter and back to 0 on exit, over the same 400 ms
        // as the slides; onAnimationMultipleChanged applies each value.
        _enterMultiple = new AnimationMultiple(0, 155, 400);
        _enterMultiple.addAnimationMultipleListener(this);
        _exitMultiple = new AnimationMultiple(155, 0, 400);
        _exitMultiple.addAnimationMultipleListener(this);
    }

    /**
     * Builds the root, the content layout, the optional event well and the element, so _element,
     * _bounds and _enterAnimation must already be set. Root and content use MATCH_PARENT, or
     * WRAP_CONTENT when wrap content is preferred.
     */
    private void setupViews()
    {
        int layoutSize = _preferWrapContent ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT;

        _rootLayout = new LinearLayout(this);
        TableLayout.LayoutParams lp = new TableLayout.LayoutParams(layoutSize, layoutSize);
        _rootLayout.setLayoutParams(lp);
        _rootLayout.setGravity(Gravity.CENTER);
        _rootLayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        // Any click that reaches the transparent root, such as a tap outside the content, closes
        // the popup the same way as the back key.
        _rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        _contentLayout = new FrameLayout(this);
        // Full screen or wrap content sizes the element by layout params alone; otherwise it gets
        // the fitted bounds' width and height, centred in the content layout.
        if(_forceFullScreen || _preferWrapContent)
        {
            _contentLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize));
            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(layoutSize, layoutSize);
            _element.setLayoutParams(l);
        }
        else
        {
            _contentLayout.setLayoutParams(new LinearLayout.LayoutParams(layoutSize, layoutSize));
            FrameLayout.LayoutParams l = new FrameLayout.LayoutParams((int) _bounds.size.width, (int) _bounds.size.height, Gravity.CENTER);
            _contentLayout.setBackgroundColor(Color.TRANSPARENT);
            _element.setLayoutParams(l);
        }
        // setAnimation only attaches the enter slide, which then plays when the content is first
        // drawn; its end triggers the deferred add in onAnimationEnd.
        _contentLayout.setAnimation(_enterAnimation);

        // The event well is added to the content layout before the element, so in the FrameLayout
        // the element draws above it.
        addEventWell();

        _rootLayout.addView(_contentLayout);

        // No need to add layout now, will do it after anim in onAnimationEnd(Animation animation)
        if(!_addElementAfterAnimation)
        {
            _contentLayout.addView(_element);
        }

        setContentView(_rootLayout);
    }

    /**
     * Computes the fitted bounds, creates the element and hands it to the local controller, which
     * also becomes its action listener. Content loads here only if loading is not deferred until
     * the enter slide ends.
     */
    private void initElement()
    {
        // Here we center PopUp computing his bound
        Point screenSize = DeviceUtils.getDisplaySize(this);
        // The fit area is 95% of the display on each axis, truncated: a 1080 x 1920 display gives
        // 1026 x 1824.
        Point displaySize = new Point((int)(screenSize.x * 0.95f), (int)(screenSize.y * 0.95f));
        _bounds = LayoutElementRects.computeFittedRect(_layoutDescription, displaySize, _scale);

        _element = LayoutElementFactory2.createElement(_layoutDescription, LEPopupActivity.this);
        // In full screen or wrap content modes the bounds are not applied here; full screen gets
        // its bounds from the global layout listener.
        if(!_forceFullScreen && !_preferWrapContent)
        {
            _element.setBounds(_bounds);
        }
        List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
        elements.add(_element);

        _actionController.addElements(elements);
        ReaderActions.setActionListener(_element, _actionController);
        if(!_addElementAfterAnimation)
        {
            _element.reloadContent();
        }
    }

    /**
     * Runs after a layout pass once registered (in onCreate for full screen, and on every
     * configuration change) and then removes itself, so each registration resizes the element once
     * with the current root size.
     */
    private OnGlobalLayoutListener globalLayoutListener = new OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            if(_layoutDescription != null)
            {
                Rect bounds;

                // Don't center it but resize it
                if(_forceFullScreen)
                {
                    // Full screen uses the root's measured size, which is only known after layout,
                    // hence doing this in a layout listener.
                    bounds = new Rect(0, 0, _rootLayout.getWidth(), _rootLayout.getHeight());
                }
                // Here we center PopUp computing his bound
                else
                {
                    Point screenSize = DeviceUtils.getDisplaySize(LEPopupActivity.this);
                    Point displaySize = new Point((int)(screenSize.x * 0.95f), (int)(screenSize.y * 0.95f));
                    // Otherwise the fitted rectangle is recomputed from the current display, so
                    // after rotation it follows the new width and height; _bounds is updated as
                    // well.
                    _bounds = LayoutElementRects.computeFittedRect(_layoutDescription, displaySize, _scale);
                    bounds = _bounds;
                }

                _element.setBounds(bounds);
                _element.forceLayout();
                // A sublayout also has to refresh its viewport after its bounds change.
                if(_element instanceof SubLayoutElement)
                {
                    ((SubLayoutElement)_element).updateViewportSize();
                }
                _rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(globalLayoutListener);
            }
        }
    };

    /**
     * With deferred adding, the element is taken out as the exit slide starts, so only the empty
     * container slides away.
     */
    @Override
    public void onAnimationStart(Animation animation)
    {
        if(_addElementAfterAnimation)
        {
            if(animation == _exitAnimation)
            {
                _contentLayout.removeView(_element);
            }
        }
    }

    /**
     * When the exit slide ends, the element is unloaded and recycled and the base back handling
     * finishes the activity. Any other animation reaching here is the enter slide, after which a
     * deferred element is added and loaded.
     */
    @Override
    public void onAnimationEnd(Animation animation)
    {
        if(animation == _exitAnimation)
        {
            _element.unloadContent();
            _element.recycle();
            super.onBackPressed();
        }
        else
        {
            if (_addElementAfterAnimation)
            {
                _contentLayout.addView(_element);
                _element.reloadContent();
            }
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation)
    {
    }

    /**
     * Overrides back to play the exit instead of finishing at once: the element is stopped, the
     * background fades and the content slides down; the real finish comes in onAnimationEnd.
     */
    @Override
    public void onBackPressed()
    {
        if(!_closing)
        {
            _element.onStop();
            _exitMultiple.startAnimation();
            _contentLayout.startAnimation(_exitAnimation);
            _closing = true;
        }
    }

    /**
     * Defaults are reset first so that missing extras leave a centred popup at scale 1.0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        _forceFullScreen = false;
        _addElementAfterAnimation = false;
        _closing = false;
        _scale = 1.0f;

        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null)
        {
            _forceFullScreen = intent.getBooleanExtra(EXTRA_FORCE_FULL_SCREEN, false);
            _addElementAfterAnimation = intent.getBooleanExtra(EXTRA_ADD_LE_AFTER_ANIM, false);
            _initialScale = intent.getParcelableExtra(EXTRA_INITIAL_SCALE);
            _preferWrapContent = intent.getBooleanExtra(EXTRA_PREFER_WRAP_CONTENT, false);

            Object[] extraReferences = ActivityExtraReference.getInstance().getExtras(LEPopupActivity.class);

            // The reference array must hold at least three objects in order: document,
            // description, parent controller.
            if (extraReferences != null && extraReferences.length >= 3)
            {
                _document = (AVEDocument) extraReferences[0];
                _layoutDescription = (LayoutElementDescription) extraReferences[1];
                _propagationController = (AveActionController) extraReferences[2];
            }
            else
            {
                Log.e("LEPopupActivity", "ActivityExtraReference.getExtras returned null or not enough argument, you should pass some extras before calling that activity.");
                // finish does not stop onCreate; with no description the code below reaches the
                // else branch and finishes again without building views.
                finish();
            }

            if (_initialScale != null)
            {
                DisplayMetrics dm = getResources().getDisplayMetrics();
                _scale = dm.density;
            }
            else
            {
                _scale = ReaderActions.computeScaleFactor(this, _document);
            }
        }

        // The local controller is built even when _document is null; the section model is set only
        // when the controller has a document.
        _actionController = new AveActionController(this, _document);

        if (_layoutDescription != null)
        {
            if(_actionController.getDocument()!=null)
                _layoutDescription.setSectionModel(_actionController.getDocument().getReaderSettings());

            initElement();
            setupAnimations();
            setupViews();

            // Only full screen needs a layout pass to size the element; the centred popup already
            // has its bounds from initElement.
            if (_forceFullScreen)
            {
                _rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
            }
            _enterMultiple.startAnimation();
        }
        else
        {
            finish();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The fallback listener is cleared on pause and set again on resume, so this activity
        // receives onUnhandledAction from its own controller only while resumed.
        _actionController.setFallbackListener(null);
        DispatchListenersManager.getInstance().unregister(LayoutContainerListener.class, this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        _actionController.setFallbackListener(this);
        DispatchListenersManager.getInstance().register(LayoutContainerListener.class, this);
    }

    @Override
    public void onElementsReady(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {
        for(LayoutElement<? extends LayoutElementDescription> element: elements)
        {
            ReaderActions.setActionListener(element, _actionController);
        }
    }

    @Override
    public void onElementsAdded(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {

    }

    @Override
    public void onElementsReplaced(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {

    }

    @Override
    public void onElementsRemoved(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {

    }

    /**
     * Returns the unhandled action to the caller as a result under EXTRA_RESULT_AVEACTION and
     * closes without the exit animation.
     */
    @Override
    public void onUnhandledAction(AveActionDescription actionDescription)
    {
        Intent result = new Intent();
        result.putExtra("EXTRA_RESULT_AVEACTION", actionDescription);
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * View actions go to the parent controller when one was passed; otherwise they are only
     * logged.
     */
    @Override
    public void onUnhandledViewAction(View view, AveActionDescription actionDescription)
    {
        if(_propagationController != null)
        {
            _propagationController.onAction(view, actionDescription);
        }
        else
        {
            Log.v("LePopupAct", "onActionNeedsPropagating to : " + actionDescription.getContentID() + " From : " + view.getClass());
        }
    }

    /**
     * A result from an activity started with request code 1 carries an action under the same key,
     * which is replayed on this popup's controller as if fired by the element.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1 && resultCode == RESULT_OK && data != null)
        {
            AveActionDescription actionDescription = (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION");
            _actionController.onAction(_element, actionDescription);
        }
    }

    /**
     * values[0] is the current alpha from the fade, 0 to 155, applied to a black background over
     * the transparent root.
     */
    public void onAnimationMultipleChanged(Object caller, float[] values)
    {
        _rootLayout.setBackgroundColor(Color.argb((int) values[0], 0,0,0));
        _rootLayout.invalidate();
    }

    public void onAnimationMultipleStarted(Object caller)
    {
    }

    public void onAnimationMultipleStopped(Object caller)
    {
    }

    public void onAnimationMultipleEnded(Object caller)
    {
    }

    /**
     * Re-registers the layout listener so the element is resized after the new configuration has
     * been laid out.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        _rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Adds a touch layer for the element when it supplies an event well listener; in centred mode
     * the layer gets the same size as the element.
     */
    public void addEventWell()
    {
        int layoutSize = _preferWrapContent ? LinearLayout.LayoutParams.WRAP_CONTENT : LinearLayout.LayoutParams.MATCH_PARENT;
        if(_element.getEventWellListener() != null)
        {
            EventWellLayout eventWell = EventWellLayout.getInstance(this);
            eventWell.setPositionFromScreen(true);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(this._forceFullScreen ? FrameLayout.LayoutParams.MATCH_PARENT : (int) _bounds.size.width, this._forceFullScreen ? FrameLayout.LayoutParams.MATCH_PARENT : (int) _bounds.size.height, Gravity.CENTER);
            // In full screen the size from the line above is replaced by MATCH_PARENT, or
            // WRAP_CONTENT when wrap content is preferred.
            lp = _forceFullScreen ? new FrameLayout.LayoutParams(layoutSize, layoutSize) : lp;
            eventWell.setLayoutParams(lp);
            eventWell.addWellFirst(_element.getEventWellListener());
            _contentLayout.addView(eventWell);
        }
    }
}
