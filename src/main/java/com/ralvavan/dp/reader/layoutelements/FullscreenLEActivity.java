/*
 * Shows one layout element full screen. onCreate reads a serialized LayoutElementDescription from
 * the "leDescription" intent extra, builds the element through LayoutElementFactory2, places it in
 * an EventWellLayout and fades it in. If creation throws, the activity finishes at once with
 * layoutElement left null. Each global layout pass copies the element's position and size into its
 * bounds, and the first pass also reloads its content. finish broadcasts the element's final
 * LayoutState, or null, to StateCallback listeners, and onDestroy unloads and recycles the
 * element.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.states.LayoutState;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch2;

public class FullscreenLEActivity extends Activity {
	public interface StateCallback {
		/**
		 * Notifies Layout element of state change.
		 *
		 * @param state state
		 */
		void onStateChanged(LayoutState state);
	}
	
	public interface LayoutElementCreatedListener {
		
		/**
		 * Called when a {@link com.ralvavan.dp.reader.layoutelements.LayoutElement} is created.
		 * 
		 * @param layoutElement layoutElement
		 */
		public void onLayoutElementCreated(LayoutElement<?> layoutElement);
		
	}

	private EventWellLayout eventWellLayout;
	private LayoutElementDescription description;
	private LayoutElement<?> layoutElement;
	/**
	 * Set on the first global layout pass so that reloadContent runs only once, even though layout
	 * passes repeat.
	 */
	private boolean initialized = false;

	private void buildLayout() {
		eventWellLayout = new EventWellLayout(this);
		LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		linearLayoutParams.weight = 1;

		eventWellLayout.setLayoutParams(linearLayoutParams);
		try {
			// Any exception from the factory ends the activity instead of showing a partial
			// screen.
			layoutElement = LayoutElementFactory2.createElement(description, this);
		} catch (Exception e) {
			Log.d("FullscreenLEActivity", "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
			e.printStackTrace();
			// finish still dispatches, sending a null state because layoutElement was never
			// assigned; the return leaves onCreate to see the null and stop.
			finish();
			return;
		}
		layoutElement.setInFullscreen(true);
		FrameLayout.LayoutParams layoutElementLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutElement.setLayoutParams(layoutElementLayoutParams);
		
		layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			
			@Override
			public void onGlobalLayout() {
				// Writes the view's current left, top, width and height into the Rect returned by
				// getBounds on every layout pass, for example after a rotation.
				Constants.Rect bounds = layoutElement.getBounds();
				bounds.origin.x = layoutElement.getLeft();
				bounds.origin.y = layoutElement.getTop();
				bounds.size.width = layoutElement.getWidth();
				bounds.size.height = layoutElement.getHeight();
				
				// The first reload waits until a layout pass has filled the bounds with measured
				// values.
				if(!initialized) {
					layoutElement.reloadContent();
					initialized = true;
				}
			}
		});
		
		eventWellLayout.addWellFirst(layoutElement.getEventWellListener());
		eventWellLayout.addView(layoutElement);
		setContentView(eventWellLayout);
	}

	@Override
	public void finish() {
		super.finish();
		// Passing 0 and 0 turns off the exit animation.
		overridePendingTransition(0, 0);
		// The state is sent after finishing so each registered StateCallback gets the element's
		// last LayoutState; it is null when creation failed.
		DispatchListenersManager.getInstance().dispatch2(new ListenerDispatch2<StateCallback, LayoutState>(StateCallback.class) {
			@Override
			public void dispatch(StateCallback listener, LayoutState layoutState) {
				listener.onStateChanged(layoutState);
			}
		}, (layoutElement == null ? null : layoutElement.getLayoutState()));		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Fresh MATCH_PARENT parameters plus forceLayout trigger a new layout pass, which lets the
		// global layout listener recompute the bounds for the new screen size.
		FrameLayout.LayoutParams layoutElementLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		layoutElement.setLayoutParams(layoutElementLayoutParams);
		layoutElement.forceLayout();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher must put the description under the key "leDescription".
		description = (LayoutElementDescription) getIntent().getSerializableExtra("leDescription");
		buildLayout();
		if (layoutElement == null) {
			return;
		}
		// The element is made invisible here and then handed to animateVisibility.
		layoutElement.setVisibility(View.INVISIBLE);
		layoutElement.animateVisibility(0, 500);
	}
	
	@Override
	public void onDestroy() {
		// This guard is needed because creation may have failed and left the field null.
		if (layoutElement != null) {
			layoutElement.unloadContent();
			layoutElement.recycle();
		}
		super.onDestroy();
	}
}
