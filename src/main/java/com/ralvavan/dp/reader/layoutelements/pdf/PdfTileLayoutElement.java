/*
 * PDF element backed only by a TiledPageView. loadElement sets the tile data source in a task on
 * the tertiary executor and resets the element state once the task finishes. A new description
 * sets the data source at once and recomputes the visible rect. A new factor scale pushes the
 * scroll values to the tile view again.
 */
package com.ralvavan.dp.reader.layoutelements.pdf;

import android.content.Context;

import com.ralvavan.dp.reader.engine.ExecutorHolder;
import com.ralvavan.dp.reader.layoutelements.pdf.tile.TiledPageView;
import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.layoutelements.LEPDFDescription;
import com.ralvavan.utils.os.Task;

import java.util.concurrent.atomic.AtomicBoolean;

/*
 * Layout element rendering a PDF page with a TiledPageView.
 */
public class PdfTileLayoutElement extends AbstractPdfLayoutElement<LEPDFDescription>
{
	/**
	 * Replaced on every loadElement call.
	 */
	private Task<LayoutElementDescription, Object> loadTask;
	private final AtomicBoolean loadStarted = new AtomicBoolean(false);
	
	protected boolean preserveState = false;

	/**
	 * Create a PdfTileLayoutElement which is the layoutElement for a PDF with tileViews.
	 */
	public PdfTileLayoutElement(Context context)
	{
		super(context, new TiledPageView(context));
		tileView.bringToFront();
	}
	
	@Override
	public void loadElement()
	{
		super.loadElement();
		
		loadTask = new Task<LayoutElementDescription, Object>(null) {
			@Override
			public Object doInBackground() {
				// A task cancelled before it runs leaves the data source unchanged.
				if(!isCancelled()){
					tileView.setDataSource(description);
				}
				return null;
			}

			@Override
			public void postExecute(Object result) {
				// State is reset only after the background work, so it reflects the new data
				// source.
				resetState();
			}
		};
		
		loadTask.executeOnExecutor(ExecutorHolder.getTertiaryExecutor());
	}

	@Override
	public void setFactorScale(double factor)
    {
	      super.setFactorScale(factor);
	       // Uses the factorScale that super has just stored; onLayoutUpdated passes the same
	       // pair.
	       tileView.scrollBy((float) (screenFitScale * factorScale),(float) (factorScale));
    }

	@Override
	public void setLayoutElementDescription(LayoutElementDescription description) {
       super.setLayoutElementDescription(description);
       // Sets the data source synchronously here, while loadElement does it in the background; the
       // description must be an LEPDFDescription or the cast throws.
       tileView.setDataSource((LEPDFDescription) description);
       updateVisibleRect();
	}

	public void setSourcePath(String sourcePath)
	{
		this.tileView.setDocumentPassword(sourcePath);
	}

	@Override
	protected long getLoadTime()
	{
		return tileView.getLastRenderTime();
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	@Override
	public void unloadElement() {
		super.unloadElement();
	}
}
