/*
 * Wraps a BlotElement inside a sublayout. setLayoutElementDescription builds a JL-style
 * description for the blot from the sublayout's page and creates the element with an overridden
 * showBlot. The lifecycle, scale, container, action-listener and layout calls go first to the
 * superclass and then to the blot. Once the blot bitmap arrives, the override sets the blot's
 * frame relative to the page and refreshes its layout.
 */
package com.ralvavan.dp.reader.layoutelements.specific;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import calmelin.MagazineStyle;
import calmelin.StyledDescription;

import com.ralvavan.dp.reader.engine.EventWellLayout;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.layoutelements.AveActionListener;
import com.ralvavan.dp.reader.layoutelements.sublayout.SubLayoutElement;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.Page;

/**
 * Easily add a blot element in any layout.
 * Once the blot is shown, its frame is set from the blot bitmap size relative to the page and the layout is updated.
 */
public class BlotSublayoutElement extends SubLayoutElement {

    /**
     * Created in setLayoutElementDescription; the other overrides dereference it, so that call
     * must come first.
     */
    private BlotElement blotElement;

    public BlotSublayoutElement(Context context) {
        super(context);
    }

    @Override
    public void unloadElement() {
        super.unloadElement();
        // Calls destroyElement on the blot, which destroys each of its wrappers.
        blotElement.destroyElement();
    }

    @Override
    public void resetState() {
        super.resetState();

        blotElement.resetState();
        EventWellLayout eventWellLayout = EventWellLayout.getInstance(getContext());
        // getEventWellListener returns the same instance on every call, so the removal in
        // loadPages matches this registration.
        eventWellLayout.addWellFirst(blotElement.getEventWellListener());
    }

    @Override
    public void loadPages() {
        super.loadPages();
        blotElement.loadPages();
        EventWellLayout eventWellLayout = EventWellLayout.getInstance(getContext());
        // The listener is removed here, which undoes the registration made in resetState.
        eventWellLayout.removeWell(blotElement.getEventWellListener());
    }

    @Override
    public void loadElement() {
        super.loadElement();
        blotElement.loadElement();
    }

    @Override
    public void onStart() {
        super.onStart();
        blotElement.onStart();
    }

    @Override
    public void refresh() {
        super.refresh();
        blotElement.refresh();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // If the blot has been detached, it is added back before measuring so that it takes part
        // in this pass.
        if (blotElement.getParent() == null) {
            addView(blotElement);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setFactorScale(double factorScale) {
        super.setFactorScale(factorScale);
        blotElement.setFactorScale(factorScale);
    }

    @Override
    public void setLayoutContainerParent(LayoutContainer layoutContainerParent) {
        super.setLayoutContainerParent(layoutContainerParent);
        blotElement.setLayoutContainerParent(layoutContainerParent);
    }

    @Override
    public void setLayoutElementDescription(LayoutElementDescription desc) {
        super.setLayoutElementDescription(desc);

        final Page p = description.getPage();
        final StyledDescription styled = new StyledDescription();
        styled.setPage(p);
        styled.setUserInteractionEnabled(description.isUserInteractionEnabled());
        // The blot is always given JL style here, so among its style-specific wrappers only the jl
        // background one is created.
        styled.setStyle(MagazineStyle.JL);

        blotElement = new BlotElement(getContext()) {
            @Override
            void showBlot() {
                super.showBlot();
                Bitmap bitmap = getBlotBitmap();
                Constants.Size pageSize = description.getPage().getSize();
                // The frame is a rect at the page origin whose size is the bitmap size divided by
                // the page size, passed to setFrame along with the page size.
                double scaleX = bitmap.getWidth() / pageSize.width;
                double scaleY = bitmap.getHeight() / pageSize.height;
                Constants.Rect rect = new Constants.Rect(0.0, 0.0, scaleX, scaleY);
                styled.setFrame(rect, p.getSize());
                refreshLayout();

            }
        };
        blotElement.setLayoutElementDescription(styled);

        // The blot fills the sublayout; its own frame comes from the styled description.
        blotElement.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(blotElement);
    }

    @Override
    public void setOnActionListener(AveActionListener listener) {
        super.setOnActionListener(listener);
        blotElement.setOnActionListener(listener);
    }

    @Override
    public void onLayoutUpdated() {
        super.onLayoutUpdated();
        blotElement.refreshLayout();
    }
}
