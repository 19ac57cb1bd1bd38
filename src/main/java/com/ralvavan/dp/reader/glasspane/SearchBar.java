/*
 * Provides the glasspane's search bar: a SearchPanel driven by a SearchBarImpl controller that
 * queries the document's search engine and shows the matches in the panel's list. createView
 * builds the panel and controller once, and only for documents with search enabled; later calls
 * return the same panel, or null if search is off. Setting a query cancels any running search and
 * starts a background task whose matches are reported to the reader's search service before they
 * reach the list adapter. highlight navigates to a result and then marks it on the target page, at
 * once if that page is showing or through a one-shot pending page action.
 */
package com.ralvavan.dp.reader.glasspane;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.engine.ExecutorHolder;
import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.engine.search.SearchDatabase;
import com.ralvavan.dp.reader.engine.search.SearchItemView;
import com.ralvavan.dp.reader.engine.search.SearchResult;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.pdf.PdfPreviewLayoutElement;
import com.ralvavan.dp.reader.layoutelements.webview.WebLayoutElement;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.model.locations.ReaderLocation;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.ReaderLocationService;
import com.ralvavan.dp.reader.sdk.ReaderSearchService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.utils.adapter.AFGenAdapter;
import com.ralvavan.utils.os.Task;

import androidx.annotation.ColorInt;
import app.index.ZaveIndex;
import slide.SlidingPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SearchBar extends Glasspane.GlasspaneBar implements SearchPanel.VisibilityListener{
   
    /**
     * Created lazily by createView and reused afterwards; stays null when the document has search
     * disabled.
     */
    private SearchPanel searchPanel;
    /**
     * Assigned inside createSearchImpl; applyTheme and release act on it, and release sets it back
     * to null.
     */
    private SearchBarImpl searchImpl;
    
    /**
     * Set when the panel becomes visible while the glasspane is GONE and the menu toggle is
     * enabled; cleared when the bar closes or when the panel hides under the same toggle
     * condition.
     */
    boolean pendingRestore = false;

    
    public SearchBar(Glasspane glasspane) {
        super(glasspane, 4, 0);
    }

    
    /**
     * Contract between SearchPanel and the search logic: the panel receives the controller, feeds
     * it query text and asks it to highlight a chosen result.
     */
    public static interface SearchController {
        public void setPanel(SearchPanel panel);
        public void setQuery(String query);
        public void highlight(SearchResult result);
    }
    
    @Override
    public View createView(Context context, String barId, final AVEDocument doc, List<DocumentInfo> infos, final ReaderView dataAccess) {
    	
        // Screen height in pixels, used below as the minimum height of the panel content.
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // Builds at most once; with search disabled nothing is built and the method returns null.
        if (searchPanel == null && doc.isSearchEnabled()) {
            // createSearchImpl also stores the controller in the searchImpl field, which this
            // local variable shadows.
            SearchController searchImpl = createSearchImpl(context, barId, doc, dataAccess);
            searchPanel = new SearchPanel(context, searchImpl, this);
            BarContainer.BarLayoutParams params = new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 42, BarContainer.BarLayoutParams.Position.CONTENT);
            searchPanel.setLayoutParams(params);

            searchPanel.setContentViewMinimumWidth(getGlasspane().getMinSlidingPanelSize());
            searchPanel.setContentViewMinimumHeight(height);

            // While the panel is open the glasspane's bars are set floating, and set back when it
            // closes.
            searchPanel.addSlideListener(new SlidingPanel.OnSlideListener() {
                @Override
                public void onStateChanged(boolean isOpen) {
                    getGlasspane().setBarsFloating(isOpen);
                }
            });
        }
        
        return searchPanel;
    }
    

    @Override
    public void onPanelHiddenChanged(boolean hidden) {
        // Closes the search panel on every hidden-state change, whatever the value of hidden.
        if ( searchPanel != null ) {
            searchPanel.setState(false);
        }
    }

    @Override
    public void onPanelShownChanged(boolean shown) {
    }
    
    @Override
    public void onBarState(boolean state, boolean animate, Object param) {
        // Requires createView to have built the panel, since searchPanel is used here without a
        // null check.
        super.onBarState(state, animate, param);
        if ( state ) {
            searchPanel.open();
        } else {
            pendingRestore = false;
            searchPanel.close();
        }
    }
    
    @Override
    public boolean isAvailable() {
        // Availability follows the panel's on-screen state; without a panel the bar is unavailable.
        return searchPanel != null && searchPanel.isShown();
    }
    
    @Override
    public void onVisibilityChanged(boolean shown) {
        // Event flags are sent to the glasspane only when the panel is shown, so the second
        // argument is always false here.
        if ( shown ) {
            glasspane.onEventFlags(2, !shown, true, null);
        }
        
        // Both branches act only while the menu bar toggle is enabled.
        if ( (shown) && 
            !getGlasspane().getMenuBarDescription().isToggleDisabled() && 
            getGlasspane().getVisibility() == View.GONE) {
            // The panel was opened while the glasspane was hidden
            pendingRestore = true;
        } else if ( (!shown) && 
            !getGlasspane().getMenuBarDescription().isToggleDisabled() && 
            pendingRestore ) {
            pendingRestore = false;
        }
    }

    /**
     * Search controller shared by the panel and the concrete bar: it owns the search engines, the
     * running task, the accumulated results and the row colors, while subclasses decide how to
     * navigate and how to mark a result on the page.
     */
    public abstract static class SearchBarImpl implements SearchController {
        
        /**
         * Wraps a Location so it can travel in the Object list handed to the search service.
         */
        class LocationHolder {
            Location location;
            LocationHolder(Location loc) {
                this.location = loc;
            }
        }
        
        protected Context context;
        protected AVEDocument document;
        /**
         * When open, this engine alone answers queries.
         */
        protected SearchDatabase textEngine;
        /**
         * Queried only when textEngine is null.
         */
        protected ZaveIndex contentEngine;
        /**
         * Only the latest search is kept; a new query or a new startSearch cancels the previous
         * task.
         */
        protected Task<String, List<SearchResult>> searchTask;
        protected SearchPanel panel;
        protected AFGenAdapter<SearchResult> resultAdapter;
        /**
         * Last query passed to setQuery; the search task and the report to the search service read
         * it.
         */
        protected String query;

        /**
         * Accumulates matches across result batches; null means a new query was set and the next
         * batch must attach its adapter to the list.
         */
        private List<SearchResult> results;
        private TimerTask debounceTask;
        private Timer debounceTimer;

        /**
         * Applied as primary and secondary text colors to each result row when it is bound.
         */
        @ColorInt protected int primaryColor;
        @ColorInt protected int secondaryColor;
                
        /**
         * Uses the theme's background color as primary and its accent color as secondary.
         */
        public SearchBarImpl(Context context, AVEDocument document, UserInterfaceService.Theme theme) {
            this(
                context, 
                document, 
                theme.getBackgroundColor(), 
                theme.getAccentColor());
        }
        
        public SearchBarImpl(Context context, AVEDocument document) {
            // -1 as a ColorInt is 0xFFFFFFFF, opaque white, for both colors.
            this(context, document, -1, -1);
        }
        
        public SearchBarImpl(
            Context context, 
            AVEDocument document, 
            @ColorInt int primaryColor,
            @ColorInt int secondaryColor
        ) {
            this.document = document;
            this.context = context;
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
            
            // Opens a search engine right away; setQuery calls initEngines again before each
            // query.
            initEngines();
        }

        private void initEngines() {
            // Creates and opens the SearchDatabase if the document has one and none exists yet;
            // otherwise creates and opens the ZaveIndex if none exists and search is enabled. An
            // engine already set is never replaced.
            if ( textEngine == null && document.isSearchDbAvailable() ) {
                textEngine = new SearchDatabase(context, document);
                textEngine.open();
            } else if ( contentEngine == null && document.isSearchEnabled() ) {
                contentEngine = new ZaveIndex(context, document);
                contentEngine.open();
            }
        }
        
        @Override
        public void setPanel(SearchPanel panel) {
            this.panel = panel;
        }
        
        @Override
        public void setQuery(String query) {
            // The query and cleared results are stored even without a panel, but a search only
            // starts once setPanel has supplied one.
            initEngines();
            this.query = query;
            this.results = null;
            
            if ( panel != null ) {
                if ( searchTask != null ) {
                    searchTask.cancel();
                }
                
                // The pending debounce task and timer are cancelled so they cannot run for the
                // replaced query.
                if ( debounceTask != null ) {
                    debounceTask.cancel();
                }
                
                if ( debounceTimer != null ) {
                    debounceTimer.cancel();
                }
                
                startSearch();
            }
        }
        
        private void startSearch() {
            // Cancelled here as well, so a previously started task is stopped before its
            // replacement is created.
            if ( searchTask != null ) {
                searchTask.cancel();
            }
            
            searchTask = new Task<String, List<SearchResult>>(query) {
                
                @Override
                public List<SearchResult> doInBackground() {
                    
                    List<SearchResult> matches = new ArrayList<SearchResult>();
                    
                    // textEngine takes precedence; with neither engine open the empty list is
                    // returned.
                    if ( textEngine != null ) {
                        matches = textEngine.search(query);
                    } else if ( contentEngine != null ) {
                        matches = contentEngine.search(query, results); 
                    }
                    
                    /**
                     * Report the results to the search service
                     */
                    AVEReaderContext avectx = (AVEReaderContext) context;
                    
                    // The context must be an AVEReaderContext or the cast above throws; the
                    // services are looked up by numeric id.
                    ReaderSearchService searchService = (ReaderSearchService) avectx.getService(2);
                    ReaderLocationService locationService = (ReaderLocationService) avectx.getService(1);
                    
                    LocationNavigator navigator = (LocationNavigator) avectx.getService(0);
                    
                    // The session is opened for the document currently shown; a null session skips
                    // the report but the matches are still returned.
                    ReaderSearchService.SearchSession session = searchService.openSession(
                        locationService.getCurrentDocumentInfo().getDocumentId());

                    if ( session != null ) {
                        // One LocationHolder per match, each built from the navigator's current
                        // location at the time of the report.
                        List<Object> results = new ArrayList<Object>(matches.size());
                        
                        for ( int i = 0; i < matches.size(); ++i ) {
                            results.add(new LocationHolder(navigator.getCurrentLocation()));
                        }
                        
                        searchService.dispatchResults(session, SearchBarImpl.this.query, results); 
                    }
                
                    
                    return matches;
                }
                
                @Override
                public void postExecute(List<SearchResult> matches) {
                    // A null batch leaves both the list and the accumulated results untouched.
                    if ( matches != null ) {
                        // A new adapter is built for every batch; its getView reapplies the
                        // current primary and secondary colors to each SearchItemView row.
                        resultAdapter = new AFGenAdapter<SearchResult>(
                            context, matches, SearchItemView.class) {
                            
                            @Override
                            public View getView(
                                final int position, View convertView, ViewGroup parent) {
                                
                                View view = super.getView(position, convertView, parent);
                                SearchItemView item = (SearchItemView) view;
                                item.setTextColors(primaryColor, secondaryColor);
                                return view;
                            }
                        };
    
                        // First batch after setQuery: the adapter is attached to the panel's list
                        // and the accumulator restarted. Example: setQuery("a") sets results to
                        // null, so a first batch of 3 matches attaches the adapter and leaves
                        // results with 3 entries.
                        if ( results == null ) {
                            panel.resultsList.setAdapter(resultAdapter);
                            results = new ArrayList<SearchResult>();
                        }
                        
                        results.addAll(matches);
                        resultAdapter.notifyDataSetChanged();
                    }
                }
            };
            
            /**
             * Special consideration for an empty query
             */
            if ( TextUtils.isEmpty(query) ) {
                // Runs on the calling thread before the task is submitted; an empty or null query
                // still gets its search task executed below.
                highlightResult(new SearchResult());
            }
            
            // Submitted to the shared multi executor from ExecutorHolder, so doInBackground runs
            // off the calling thread.
            searchTask.executeOnExecutor(ExecutorHolder.getMultiExecutor());
        }
        
        @Override
        public void highlight(SearchResult result) {
            if ( result != null ) {
                // Null results are ignored; the task navigates first and highlights 2000 ms later.
                new HighlightTask(this, null, result).execute();
            }
        }
        
        public abstract void highlightResult(SearchResult result);
        public abstract void goToLocation(ReaderLocation location);
        
        public void release(){
            // Only the SearchDatabase is closed here.
            if ( textEngine != null ) {
                textEngine.close();
            }
        }
        
        /**
         * Affects rows bound after the call, because each getView reads these fields again.
         */
        public void setColors(int primaryColor, int secondaryColor ){
            this.primaryColor = primaryColor;
            this.secondaryColor = secondaryColor;
        }
    }
    
    
    @Override
    public void applyTheme(UserInterfaceService.Theme theme) {
        // Result rows get the text color as primary and the accent as secondary, unlike the
        // constructor's background and accent pair. Requires createView to have built both the
        // panel and the controller.
        searchPanel.getContentView().setBackgroundColor(theme.getBackgroundColor());
        searchPanel.applyColors(theme.getBackgroundColor(), theme.getAccentColor(), theme.getTextColor());
        searchImpl.setColors(theme.getTextColor(), theme.getAccentColor());
    }

    @Override
    public void release() {
        // Null checks let release run even when search was never enabled; the adapter is detached
        // from the list.
        if ( searchImpl != null ) {
            searchImpl.release();
        }
        searchImpl = null;
        if ( searchPanel != null ) {
            searchPanel.resultsList.setAdapter(null);
        }
    }
    
    private SearchController createSearchImpl(final Context context, String barId, final AVEDocument doc, final ReaderView dao) {
        // The anonymous subclass binds navigation and highlighting to the ReaderView passed to
        // createView.
        searchImpl = new SearchBarImpl(context, doc, getGlasspane().getReaderTheme()) {

            @Override 
            public void highlight(SearchResult result) {
                super.highlight(result);
                // Toggles the glasspane's visibility after the highlight task has been started.
                SearchBar.this.glasspane.toggleVisibility();
            }
            
            @Override
            public void highlightResult(SearchResult result) {

                // A result on the current article and page is applied to the elements already on
                // screen; otherwise it waits for the next page delivered to a pending action.
                if ( dao.getCurrentArticleIndex() == result.getArticleIndex() &&
                     dao.getCurrentPageIndex() == result.getPageNumber() ) {
                    for ( LayoutElement element : dao.getCurrentLayoutContainer().getLayoutElements() ) {
                        // PDF previews get the result's article id as their source path, and web
                        // elements search their page for it.
                        if ( element instanceof PdfPreviewLayoutElement ) {
                            PdfPreviewLayoutElement preview = (PdfPreviewLayoutElement) element;
                            preview.setSourcePath(result.getArticleId());
                        } else if ( element instanceof WebLayoutElement) {
                            ((WebLayoutElement)element).findInPage(result.getArticleId());
                        }
                    }
                } else {
                    // One-shot action: it unregisters itself on its first applyTo call, then
                    // applies the result to that container's elements.
                    dao.addPendingPageAction(new ReaderView.PendingPageAction() {
                        @Override
                        public void applyTo(LayoutContainer lc, int index) {
                            dao.removePendingPageAction(this);

                            for ( LayoutElement element : lc.getLayoutElements() ) {
                                if ( element instanceof PdfPreviewLayoutElement ) {
                                    PdfPreviewLayoutElement preview = (PdfPreviewLayoutElement) element;
                                    preview.setSourcePath(result.getArticleId());
                                } else if ( element instanceof WebLayoutElement) {
                                    ((WebLayoutElement)element).findInPage(result.getArticleId());
                                }
                            }
                        }
                    });
                }
            }
            
            @Override
            public void goToLocation(ReaderLocation location) {
                dao.goToLocation(location, true);
            }
        };
        
        return searchImpl;
    }
    

    @Override
    public View getView2() {
        // The same panel createView returned; null before then or when search is disabled.
        return searchPanel;
    }
}
