package com.ralvavan.dp.reader.gui.pelnonix;

import view.utils.Pixels;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.gui.pelnonix.spreadbar.SpreadPelnoNix;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.actions.AveActionDescription;
import com.ralvavan.dp.reader.model.gui.PelnoNixDescription;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.utils.DisplayStateType;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import app.menu.model.PelnoNixSettings;

import java.util.Collection;
import java.util.List;

/**
 * Abstract class that represents a browse bar in the Reader
 */
public abstract class PelnoNix extends RemoveableLinearLayout {

    /** Listener for the {@link PelnoNix} */
    public static interface PelnoNixListener {
        public void onPageIndexChanged(int page);

        public Constants.Size getPageSize(int index, int width);

        public Page getPage2(int index, int userObjectType);

        public Bitmap getPagePreview(int index, float ratio);

        public Bitmap getPageBitmap(final int index, int id);

        public int getPageCount();

        public List<String> getTitles();

        public int getCurrentPage();

        public void onPageSelected(final int index);

        public void onSearchResult(final SearchResult result);

        public void onLocationSelected(final ReaderLocation location, final boolean fromTOC);

        public String getDocumentTitle();

        public String getPageLabel(final int index);

        public void showActions(final View anchor, final int bookmarkIndex, final Collection<AveActionDescription> actions);

        public void onDisplayStateChanged(DisplayStateType displayStateType);
    }

    /** Current {@link PelnoNixDescription} */
    protected PelnoNixDescription pelnoNixDescription;

    /** Current {@link PelnoNixListener} */
    protected PelnoNixListener pelnoNixListener;

    /** Constructor */
    public PelnoNix(final Context context) {
        super(context);
    }

    /**
     * Set the current {@link PelnoNixDescription}
     */
    public void setPelnoNixDescription(PelnoNixDescription pelnoNixDescription) {
        this.pelnoNixDescription = pelnoNixDescription;
    }

    /**
     * @return Current {@link PelnoNixDescription}
     */
    public PelnoNixDescription getPelnoNixDescription() {
        return pelnoNixDescription;
    }

    /**
     * Set the current {@link PelnoNixListener}
     */
    public void setPelnoNixListener(PelnoNixListener pelnoNixListener) {
        this.pelnoNixListener = pelnoNixListener;
    }

    /**
     * @return The current {@link PelnoNixListener}
     */
    public PelnoNixListener getPelnoNixListener() {
        return pelnoNixListener;
    }

    /**
     * Method invoked when the page has changed
     */
    public abstract void onPageChanged(final int pageIndex);

    /**
     * Called when the PelnoNix is hidden
     */
    public void onHidden() {

    }

    /**
     * Generate a new {@link FrameLayout.LayoutParams} with this PelnoNix's properties
     */
    public FrameLayout.LayoutParams createLayoutParams() {
        // The height from the description is converted by Pixels.toPixels; the width always
        // matches the parent.
        final FrameLayout.LayoutParams out = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Pixels.toPixels(pelnoNixDescription.getHeight()));
        // Position 0 means bottom and 1 means top; any other value keeps the default gravity.
        if (pelnoNixDescription.getPosition() == 0) {
            out.gravity = Gravity.BOTTOM;
        } else if (pelnoNixDescription.getPosition() == 1) {
            out.gravity = Gravity.TOP;
        }
        return out;
    }

    /**
     * Create an instance of a {@link PelnoNix} according to the document's {@link PelnoNixDescription}
     */
    public static PelnoNix create(Context context, AVEDocument document, boolean landscape) {
        // A document without a description falls back to default PelnoNixSettings, so a bar is
        // still built.
        PelnoNixDescription pelnoNixDescription = document.getCurrentLayout(context).getPelnoNix();
        if (pelnoNixDescription == null) {
            pelnoNixDescription = new app.menu.model.PelnoNixSettings();

        }

        PelnoNix out = null;
        // Only PelnoNixSettings descriptions produce a bar; any other subtype returns null, and
        // callers must handle that.
        if (pelnoNixDescription instanceof PelnoNixSettings) {
            out = new SpreadPelnoNix(context, document, (PelnoNixSettings) pelnoNixDescription, landscape);
        }

        if (out != null) {
            out.setPelnoNixDescription(pelnoNixDescription);
        }
        return out;
    }
}
