/*
 * Shows one layout element full screen on a black background, with a close button in the top-left
 * corner. onCreate takes the document, description and parent controller from
 * ActivityExtraReference, creates the element, wires it to a local action controller, builds the
 * views and loads content at once. The element starts at zero size and gets its real bounds from
 * computeBounds in the first global layout pass, once the root's size is known; a configuration
 * change repeats that. Unhandled actions become an activity result, view actions go to the parent
 * controller, and the element is released in onDestroy.
 */
package com.ralvavan.dp.reader.layoutelements.popup;

import view.utils.Pixels;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants.Rect;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.layoutelements.WebDescription;
import com.ralvavan.utils.ActivityExtraReference;
import com.ralvavan.utils.AnimationMultiple.AnimationMultipleListener;
import com.ralvavan.utils.exception.AQReportableActivity;

import java.util.ArrayList;
import java.util.List;

import app.events.DispatchListenersManager;
import app.reader.stats.AnimRes;
import app.reader.stats.DimenResources;
import app.reader.stats.ResourceIds;

/**
 * Activity to display a LayoutElementDescription in full screen
 *
 */
public class LEPopupFullScreenActivity extends AQReportableActivity implements LayoutContainerListener, FallbackListener, AnimationMultipleListener
{
    private AVEDocument _document;
    private LayoutElementDescription _description;
    private LinearLayout _rootLayout;
    private FrameLayout _contentLayout;
    private LayoutElement<?> _element;
    private AveActionController _actionController;
    private AveActionController _propagationController; // to send unhandledViewAction to main controller
    public List<AveActionDescription> actions;

    /**
     * Cached fitted bounds for toggleBounds, computed on first use.
     */
    private  Rect _bounds;

    /**
     * Sizes the element once per registration; it is registered in onCreate and again on each
     * configuration change.
     */
    private OnGlobalLayoutListener _layoutListener = new OnGlobalLayoutListener()
    {
        @Override
        public void onGlobalLayout()
        {
            // Remove global layout listener on rootLayout
            // We want to do this only once
            _rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(_layoutListener);

            // Runs after the root has been measured, so computeBounds sees real widths and heights
            // rather than zero.
            _element.setBounds(computeBounds());
        }
    };

    /**
     * False until toggleBounds first runs; each call flips it after applying bounds.
     */
    private boolean expanded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        actions = new ArrayList<AveActionDescription>();
		super.onCreate(savedInstanceState);
        Object[] extraReferences = ActivityExtraReference.getInstance().getExtras(LEPopupFullScreenActivity.class);

        // ActivityExtraReference must hold the document, description and parent controller at
        // indexes 0 to 2.
        if (extraReferences != null && extraReferences.length >= 3)
        {
            _document = (AVEDocument) extraReferences[0];
            _description = (LayoutElementDescription) extraReferences[1];
            _propagationController = (AveActionController) extraReferences[2];
        }
        else
        {
            Log.e("LEPopupFSActivity", "ActivityExtraReference.getExtras returned null, you should pass some extras before calling that activity.");
            // finish does not end onCreate; the controller is still created, and a null
            // description leads to the second finish below.
            finish();
        }

        _actionController = new AveActionController(this, _document);

        if (_description != null)
        {
            if(_actionController.getDocument()!=null)
                _description.setSectionModel(_actionController.getDocument().getReaderSettings());

            _element = LayoutElementFactory2.createElement(_description, this);
            List<LayoutElement<?>> elements = new ArrayList<LayoutElement<?>>();
            elements.add(_element);

            _actionController.addElements(elements);
            ReaderActions.setActionListener(_element, _actionController);

            setupViews();
            _rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(_layoutListener);

            // There is no enter animation to wait for here, so content always loads immediately.
            _element.reloadContent();
        }
        else
        {
            finish();
        }
    }

    /**
     * Root and content fill the screen. The event well goes in first, then the element, then the
     * close button, so later children draw on top in the FrameLayout.
     */
    private void setupViews()
    {
        _rootLayout = new LinearLayout(this);
        TableLayout.LayoutParams l = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
        _rootLayout.setLayoutParams(l);
        _rootLayout.setGravity(Gravity.CENTER);
        _rootLayout.setBackgroundColor(Color.BLACK);

        _contentLayout = new FrameLayout(this);
        _contentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        addEventWell();

        _rootLayout.addView(_contentLayout);

        // Zero size until the layout listener applies computed bounds; Gravity.CENTER keeps the
        // element centred once sized.
        FrameLayout.LayoutParams elementFl = new FrameLayout.LayoutParams(0, 0, Gravity.CENTER);
        _element.setLayoutParams(elementFl);
        _contentLayout.addView(_element);

        setContentView(_rootLayout);

        // Added after setContentView, into the content layout, so it sits above the element.
        addCloseButton();
    }

    private void addCloseButton()
    {
        // The dimension is read and cast to int before Pixels.toPixels converts it.
        int closeButtonSize = Pixels.toPixels((int) this.getResources().getDimension(DimenResources.closeButtonSize));

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(closeButtonSize, closeButtonSize, Gravity.TOP | Gravity.LEFT);

        ImageView _closeButton = new ImageView(this);
        _closeButton.setLayoutParams(lp);
        _closeButton.setImageResource(ResourceIds.closeButtonImage);

        _closeButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Closes directly; onDestroy then releases the element and sets the close
                // transition.
                finish();
            }
        });

        this._contentLayout.addView(_closeButton);
    }

    /**
     * Fits the element into the root while keeping its page proportions: it builds one rect scaled
     * to fill the root's width and one scaled to fill its height.
     */
    private Rect computeBounds()
    {
        // Falls back to the full root for a missing description, web content, or a frame with zero
        // or negative width or height, which also keeps the divisions below from dividing by zero.
        if(_description == null || _description instanceof WebDescription || _description.getRelativeFrame().size.width <= 0 || _description.getRelativeFrame().size.height <= 0)
        {
            return new Rect(0, 0, _rootLayout.getWidth(), _rootLayout.getHeight());
        }

        // The division is already a floating-point one. For example, a 1000 px root for a 0.5 x 800 frame gives a scale of 2.5.
        double scaleWidth = _rootLayout.getWidth() / (_description.getRelativeFrame().size.width * _description.getOriginalPageSize().width);
        // The same is done for height: a 1600 px root for a 0.25 x 1200 frame gives 1600 / 300,
        // about 5.33.
        double scaleHeight = _rootLayout.getHeight() / (_description.getRelativeFrame().size.height * _description.getOriginalPageSize().height);

        Rect rectWidth = LayoutElementRects.computeScaledRect(_description, scaleWidth);
        Rect rectHeight = LayoutElementRects.computeScaledRect(_description, scaleHeight);

        // The height-based rect wins when it fits inside the root on both axes; otherwise the
        // width-based one is returned. set copies into rectWidth, so one object is returned either
        // way.
        if(rectHeight.size.width <= _rootLayout.getWidth() && rectHeight.size.height <= _rootLayout.getHeight())
        {
            rectWidth.set(rectHeight);
        }
        return rectWidth;
    }

    /**
     * Adds a full-size touch layer when the element provides an event well listener; it is added
     * before the element, so it lies beneath it.
     */
    public void addEventWell()
    {
        if(_element.getEventWellListener() != null)
        {
            EventWellLayout eventWell = EventWellLayout.getInstance(this);
            eventWell.setPositionFromScreen(true);

            FrameLayout.LayoutParams eventWellfl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

            eventWell.setLayoutParams(eventWellfl);
            eventWell.addWellFirst(_element.getEventWellListener());
            _contentLayout.addView(eventWell);
        }
    }

    @Override
    public void onElementsReady(LayoutContainer container, List<LayoutElement<? extends LayoutElementDescription>> elements)
    {
        // Elements that a layout container reports ready while this activity is registered get the
        // local controller as their action listener.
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

    @Override
    protected void onResume()
    {
        // Registers for container events and resumes the element; onPause undoes these steps in
        // reverse order.
        DispatchListenersManager.getInstance().register(LayoutContainerListener.class, this);
        super.onResume();
        _element.onResume();
        // Like the transparent popup, this screen takes fallbacks, so its unhandled actions
        // become activity results.
        _actionController.setFallbackListener(this);
    }

    @Override
    protected void onPause()
    {
        DispatchListenersManager.getInstance().unregister(LayoutContainerListener.class, this);
        _element.pauseElement();
        _actionController.setFallbackListener(null);
        super.onPause();
    }

    @Override
    public void onUnhandledAction(AveActionDescription actionDescription)
    {
        // Sends the unhandled action back as a result under EXTRA_RESULT_AVEACTION and finishes.
        Intent result = new Intent();
        result.putExtra("EXTRA_RESULT_AVEACTION", actionDescription);
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void onUnhandledViewAction(View view, AveActionDescription actionDescription)
    {
        // Forwarded as is to the parent controller taken from the extras.
        _propagationController.onAction(view, actionDescription);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from request code 1 carry an action under the same key, which is replayed on the
        // local controller against the element.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null)
        {
            AveActionDescription actionDescription = (AveActionDescription) data.getSerializableExtra("EXTRA_RESULT_AVEACTION");
            _actionController.onAction(_element, actionDescription);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // The new root size is only known after the next layout, so bounds are recomputed in the
        // listener.
        _rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(_layoutListener);
    }

    /**
     * Switches the element between full root size and its fitted bounds.
     */
    public void toggleBounds()
    {
        // The first call applies the fitted bounds, computed once and then cached; the next call
        // fills the whole root, and calls alternate from there.
        if(expanded)
        {
            _element.setBounds(new Rect(0,0,_rootLayout.getWidth(), _rootLayout.getHeight()));
        }
        else
        {
            if(_bounds == null)
            {
                _bounds = computeBounds();
            }
            _element.setBounds(_bounds);
        }
        expanded = !expanded;
    }


    @Override
    public void onAnimationMultipleChanged(Object caller, float[] values)
    {
        // values[0] is used as the alpha of a black background.
        _rootLayout.setBackgroundColor(Color.argb((int)values[0],0,0,0));
        _rootLayout.invalidate();
    }

    @Override
    public void onAnimationMultipleStarted(Object caller)
    {
    }

    @Override
    public void onAnimationMultipleStopped(Object caller)
    {
    }

    @Override
    public void onAnimationMultipleEnded(Object caller)
    {
    }

    @Override
    public void onDestroy()
    {
        // Releases the element if it was created, then sets the close transition animations for
        // leaving this screen.
        super.onDestroy();

        if(_element != null)
        {
            _element.unloadContent();
            _element.recycle();
        }

        overridePendingTransition(AnimRes.closeEnterAnim, AnimRes.closeExitAnim);
    }


}
