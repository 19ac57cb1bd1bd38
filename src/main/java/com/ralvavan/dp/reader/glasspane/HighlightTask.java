/*
 * Navigates the owning search bar to a search result and then highlights it: postExecute asks the
 * owner to go to the result's location and schedules the highlight on the panel's view 2000 ms
 * later, with no work done in the background.
 */
package com.ralvavan.dp.reader.glasspane;

import android.graphics.RectF;

import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.utils.os.Task;

import java.util.List;

class HighlightTask extends Task<Object, List<RectF>> {
    
    final com.ralvavan.dp.reader.glasspane.SearchBar.SearchBarImpl owner;
    final SearchResult result;

    HighlightTask(com.ralvavan.dp.reader.glasspane.SearchBar.SearchBarImpl owner, Object param, SearchResult result) {
        super(param);
        this.owner = owner;
        this.result = result;
    }
    
    @Override
    public List<RectF> doInBackground() {
        return null;
    }
    
    @Override
    public void postExecute(List<RectF> rects) {
        owner.goToLocation(result.getLocation());
        // The highlight is posted on the panel with a 2000 ms delay, after navigation to the
        // location has been requested.
        owner.panel.postDelayed(new HighlightDelayRunnable(this), 2000);
    }
}
