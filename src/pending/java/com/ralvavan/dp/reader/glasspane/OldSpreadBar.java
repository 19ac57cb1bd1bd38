/*
 * Supplies the bottom spread bar for the glass pane. createView builds a SpreadPelnoNix once from
 * the document's settings and registers the activity as its listener. onLayoutChanged keeps its
 * current page in step with the reader. The first onPanelShownChanged call requests one extra
 * layout of the bar and then sets layoutApplied, so later calls run only the base behaviour.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.ReaderActivity;
import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.gui.pelnonix.spreadbar.SpreadPelnoNix;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import app.menu.model.PelnoNixSettings;
import view.utils.Pixels;

import java.util.List;

/**
 * Add the Reader SpreadBar to the glass plane
 *
 *
 */
@Deprecated
public class OldSpreadBar extends Glasspane.GlasspaneBar
{
    /**
     * Starts false, so only the first panel-shown change requests a layout.
     */
    protected boolean layoutApplied;
	protected SpreadPelnoNix spreadBar;

	public OldSpreadBar(Glasspane apl)
	{
		super(apl, 2, 0);
	}

	@Override
	public View getView2()
	{
		return spreadBar;
	}

	@Override
	public View createView(Context context, String documentRootDirectoryPath, final AVEDocument document, List<DocumentInfo> articles, ReaderView readerView)
	{
		if(spreadBar == null)
		{
			// The provider's result is cast to PelnoNixSettings. A null result falls back to a 44
			// dp height below.
			PelnoNixSettings pelnoNixSettings = (PelnoNixSettings) document.getPelnoNixProvider(context).get();
			spreadBar = new SpreadPelnoNix(
					context, document, pelnoNixSettings, document.isRightToLeft())
			{
                @Override
                protected void onAttachedToWindow()
                {
                    superclassOnAttachedToWindow();
                }
            };

            final int barSpaceDp = pelnoNixSettings != null ? pelnoNixSettings.getHeight() : 44;
            final int barSpace = Pixels.toPixels(barSpaceDp);
			spreadBar.setLayoutParams(new BarContainer.BarLayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, View.MeasureSpec.makeMeasureSpec(barSpace, View.MeasureSpec.EXACTLY),
                    BarContainer.BarLayoutParams.Position.BOTTOM));
			// Requires the context to be a ReaderActivity, which becomes the bar's listener.
			spreadBar.setPelnoNixListener(((ReaderActivity)context));
		}
		return spreadBar;
	}

    @Override
    public void onThemeChanged(UserInterfaceService.Theme newTheme) {

    }

    @Override
	public void onLayoutChanged(int leftPageIndex, int rightPageIndex, int location)
	{
		// Only the left index is passed on; the right index and location are not used.
		spreadBar.setCurrentPage(leftPageIndex);
	}

    @Override
    public void onPanelShownChanged(boolean isAnimating)
    {
        super.onPanelShownChanged(isAnimating);
        // Needs createView to have run, since spreadBar is used directly.
        if(!layoutApplied)
        {
            spreadBar.requestLayout();
            layoutApplied = true;
        }
    }
}
