/*
 * Hosts a side toolbar: a shadowed sliding panel whose content is a single layout element built
 * from an ItemSlot description. createView builds the panel once from the document's ItemSlot and
 * the ReaderView's action controller; onBarState then applies either an ItemSlot passed as its
 * parameter or that default, and opens or closes the panel only when an element exists.
 * SideToolbarPanel swaps elements when the description changes, wiring each into the event well
 * and into a global layout listener that copies its bounds and posts a single content reload once
 * it has a non-zero size. Most bar methods use toolbarPanel without a null check, so createView
 * must run first.
 */
package com.ralvavan.dp.reader.glasspane;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementFactory2;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import app.menu.model.ItemSlot;
import slide.ShadowSlidingPanel;
import view.utils.Pixels;

import java.util.List;

public class SideToolbarBar extends Glasspane.GlasspaneBar {
    
    protected SideToolbarPanel toolbarPanel;
    /**
     * The document's own slot, applied whenever onBarState gets no ItemSlot parameter.
     */
    protected ItemSlot defaultDescription;
    
    public SideToolbarBar(Glasspane glasspane) {
        super(glasspane, 20, 20);
    }

    @Override
    public View createView(Context context, String name, AVEDocument document, List<DocumentInfo> infos, final ReaderView dao) { 
        if ( toolbarPanel == null ) {
            // Read once; the documents passed to later createView calls do not change it.
            defaultDescription = document.getItemSlot();
            
            /**
             * Create the side bar
             */
            toolbarPanel = new SideToolbarPanel(context, defaultDescription, dao.getAveActionController()) {
                {
                    // Fills the bar container's content area.
                    setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, BarContainer.BarLayoutParams.Position.CONTENT));
                }
            };
            toolbarPanel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());

        }
        return toolbarPanel;
    }

    @Override
    public boolean isAvailable() {
        return toolbarPanel.isShown();
    }
    
    
    @Override
    public void release() {
        // Detaches and recycles the current element and removes the panel's children; the panel
        // itself stays cached.
        toolbarPanel.clearLayout();
    }
    
    @Override
    public void onBarState(boolean state, boolean animate, Object param) {
        super.onBarState(state, animate, param);
        
        // An ItemSlot parameter takes precedence; applyDescription ignores a slot equal to the
        // current one, so repeated openings do not rebuild the element.
        if ( param != null && param instanceof ItemSlot ) {
            toolbarPanel.applyDescription((ItemSlot)param);
        } else if ( defaultDescription != null ) {
            toolbarPanel.applyDescription(defaultDescription);
        }
        
        // With no element, as when no element could be created, the panel's open state is left
        // unchanged.
        if ( toolbarPanel.hasLayout() ) {
            toolbarPanel.setOpenedAnimated(state, animate);
        }
    }

    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
    }

    public static class SideToolbarPanel extends ShadowSlidingPanel {
        
        /**
         * Content view of the panel; holds the layout element and its registered event well
         * listener.
         */
        protected EventWellLayout eventWell;
        protected ItemSlot description;
        protected LayoutElement layoutElement;
        
        /**
         * Limits reloadContent to one post per element; reset in applyDescription when a new
         * element is created.
         */
        protected boolean layoutPosted;
        
        protected ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            
            @Override
            public void onGlobalLayout() {
                // Skips layout passes before the element has a size; after that its left, top,
                // width and height are copied into its bounds on every pass.
                if ( layoutElement.getWidth() != 0 &&
                    layoutElement.getHeight() != 0 ) {
                    Constants.Rect bounds = layoutElement.getBounds();
                    bounds.origin.x = layoutElement.getLeft();
                    bounds.origin.y = layoutElement.getTop();
                    bounds.size.width = layoutElement.getWidth();
                    bounds.size.height = layoutElement.getHeight();
                    
                    if ( !layoutPosted ) {
                        // Posted rather than called, so the reload runs after the current layout
                        // pass has finished.
                        layoutElement.post(new Runnable() {
                            
                            @Override
                            public void run() {
                                layoutElement.reloadContent();
                            }
                        });
                        layoutPosted = true;
                    }
                }
            }
        };


        protected AveActionListener actionListener;
        
        @TargetApi(19)
        public SideToolbarPanel(Context context, final ItemSlot description, final AveActionListener listener) {
            super(context);
            
            // Stored before applyDescription, which hands this listener to each element it
            // creates.
            this.actionListener = listener;

            setContentView(eventWell = new EventWellLayout(getContext()) {
                
                @Override
                protected void onLayout(boolean changed, int l, int t, int r, int b) {
                    super.onLayout(changed, l, t, r, b);
                }
                
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                }
                
                @Override
                public void setLayoutParams(ViewGroup.LayoutParams params) {
                    super.setLayoutParams(params);
                }
            });
            // Match-parent LinearLayout params with weight 1 for the event well.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.weight = 1;
            eventWell.setLayoutParams(params);
            
            // A null description leaves the panel empty until applyDescription is called.
            if ( description != null ) {
                applyDescription(description);
            }
        }
        
        public void clearLayout() {
            // Unregisters the well listener and the layout listener before recycling, then removes
            // every child view of the panel.
            if ( layoutElement != null ) {
                eventWell.removeWell(layoutElement.getEventWellListener());
                layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                layoutElement.recycle();
                removeAllViews();
            }
        }
        
        @Override
        protected void onConfigurationChanged(Configuration newConfig) {
            super.onConfigurationChanged(newConfig);
            
            // Resets match-parent params and forces a new layout so the element is measured again
            // for the new configuration.
            if ( layoutElement != null ) {
                layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                layoutElement.forceLayout();
            }
        }
        
        public void applyDescription(ItemSlot description) {
            // An equal description is a no-op, so the current element survives repeated bar
            // openings.
            if ( !description.equals(this.description) ) {
                this.description = description;
                
                // Sliding side, minimum width in pixels and background color come from the slot's
                // side, index and slot fields as they stand.
                setSlidingSide(description.side.getGravity() );
                setContentViewMinimumWidth(Pixels.toPixels(description.index));
                eventWell.setBackgroundColor(description.slot);
                
                // The old element is detached from both listeners, recycled and removed before its
                // replacement is built.
                if ( layoutElement != null ) {
                    eventWell.removeWell(layoutElement.getEventWellListener());
                    layoutElement.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
                    layoutElement.recycle();
                    eventWell.removeView(layoutElement);
                }
                
                // Any exception in this block is only logged, and no new element is added to the
                // event well.
                try {
                    if ( this.description != null ) {                        
                        // Exactly one element description is accepted; zero or several raise an
                        // exception that the catch below logs.
                        if ( this.description.elements.size() == 0 ) {
                            throw new RuntimeException("No LE in side toolbar contents");
                        } else if ( this.description.elements.size() > 1 ) {
                            throw new RuntimeException("More than one LE in side toolbar contents");
                        } else {
                            layoutElement = LayoutElementFactory2.createElement(
                                this.description.elements.get(0), 
                                getContext());
                        }
                        
                        if ( layoutElement == null ) {
                            throw new RuntimeException("LayoutElementFactory.getLayoutElement for SideToolbarBar returned false");
                        }
                        
                        // A newly created element gets its own single reload in the layout
                        // listener.
                        layoutPosted = false;
                        
                        layoutElement.setInFullscreen(true);
                        layoutElement.setOnActionListener(actionListener);
                        
                        layoutElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        // Both listeners are registered before the view is added, so its first
                        // layout pass is already observed.
                        layoutElement.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
                        eventWell.addWellFirst(layoutElement.getEventWellListener());
                        eventWell.addView(layoutElement);
                    } else {
                        throw new RuntimeException("SideToolbarDescription was null!");
                    }
                } catch (Exception e) {
                    // show no UI elements
                    Log.d("FooBar", "Couldn't launch the specified LE in fullscreen, aborting fullscreen. Caused by:");
                    e.printStackTrace();
                }
            }
        }

        public boolean hasLayout() {
            // True once an element has been created.
            return layoutElement != null;
        }
    }
    
    @Override
    public View getView2() {
        return toolbarPanel;
    }


    @Override
    public void onPanelHiddenChanged(boolean hidden) {
        // Closes the toolbar panel on every hidden-state change, whatever the value of hidden.
        toolbarPanel.setState(false);
    }
}
