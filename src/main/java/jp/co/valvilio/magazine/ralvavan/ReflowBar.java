/*
 * Shows a sliding side panel that lists the articles of the reflow document at the reader's
 * visible locations, and jumps to an article when one is picked. createView builds the panel once,
 * looks up the reader services and the first document info of groups 0 and 2, and registers for
 * location changes; release removes that registration. Each location change rebuilds the adapter's
 * list with IssueHolder entries that call back into onIssueSelected, which moves the reader to the
 * article and toggles the glasspane.
 */
package jp.co.valvilio.magazine.ralvavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import slide.SlidingPanel;

import com.ralvavan.dp.reader.engine.ReaderView;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.BarContainer;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.DocumentInfo;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.ReaderDocumentService;
import com.ralvavan.dp.reader.sdk.ReaderLocationService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.magazine.R;

import app.reader2.ReflowArticleAdapter;

public class ReflowBar extends Glasspane.GlasspaneBar implements LocationNavigator.LocationListener2, IssueHolder.IssueCallback {
    private ReflowArticleAdapter adapter;
    private LocationNavigator readerController;
    private ReaderLocationService pageProvider;
    private ReaderDocumentService locationProvider;
    /**
     * First document info of groups 0 and 2 from the location service. Either stays null when its
     * group has none, and in that case location changes do not update the list.
     */
    private ReaderLocationService.ReaderDocumentInfo firstPage, reflowPage;
    private Context context;

    private SlidingPanel slidingPanel;

    public ReflowBar(Glasspane pane) {
        super(pane, 7, 0);
    }

    @Override
    public View getView2() {
        return slidingPanel;
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
    }

    /**
     * Builds the panel content: a RecyclerView with a vertical LinearLayoutManager and a new
     * adapter. It uses this.context for the layout manager, so createView must store the context
     * first.
     */
    private View createBarView(Context context, ViewGroup popupContainer) {
        View root = LayoutInflater.from(context).inflate(R.layout.content_afdpreader_reflow_nextgen_bar,
                popupContainer, false);
        root.setBackgroundColor(getGlasspane().getReaderTheme().getBackgroundColor());

        RecyclerView content = root.findViewById(R.id.article_list);
        content.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new ReflowArticleAdapter(context);

        content.setAdapter(this.adapter);
        return root;
    }

    @Override
    public boolean isAvailable() {
        // Needs createView to have run, because slidingPanel is null before that.
        return this.slidingPanel.isShown();
    }

    @Override
    public View createView(Context context, String option, AVEDocument aveDocument, List<DocumentInfo> documents,
            ReaderView view) {
        // The panel and the service lookups are created only on the first call; later calls return
        // the same panel, whatever context is passed.
        if (this.slidingPanel == null) {
            this.context = context;
            this.readerController = (LocationNavigator) ((AVEReaderContext) context).getService(0);
            // Registered here and removed in release(), so the panel gets location updates only between
            // those calls.
            this.readerController.addLocationListener(this);

            this.locationProvider = (ReaderDocumentService) ((AVEReaderContext) context).getService(3);

            this.pageProvider = (ReaderLocationService) ((AVEReaderContext) context).getService(1);
            // Takes the first value of the returned map as the group's document info; an empty map
            // leaves the field null.
            Map<String, ReaderLocationService.ReaderDocumentInfo> page = this.pageProvider.getDocumentInfos(new int[] { 0 });
            if (!page.isEmpty()) {
                this.firstPage = page.values().iterator().next();
            }

            page = this.pageProvider.getDocumentInfos(new int[] { 2 });
            if (!page.isEmpty()) {
                this.reflowPage = page.values().iterator().next();
            }

            // The instance initializer runs while the anonymous panel is constructed, so layout
            // params, minimum width and content are all set before the panel is stored.
            this.slidingPanel = new SlidingPanel(context) {
                {
                    setLayoutParams(new BarContainer.BarLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, BarContainer.BarLayoutParams.Position.CONTENT));
                    setSlidingSide(5);
                    setContentViewMinimumWidth(ReflowBar.this.getGlasspane().getMinSlidingPanelSize());
                    setContentView(createBarView(getContext(), this));
                }
            };
        }

        return this.slidingPanel;
    }

    @Override
    public void release() {
        super.release();

        // Assumes createView has run, since readerController is set only there.
        this.readerController.removeLocationListener(this);
    }

    @Override
    public void onLocationsChanged(List<Location> visibleLocations) {
        // Without both document infos, the list keeps its previous contents.
        if (this.firstPage != null && this.reflowPage != null) {
            Map<Location, List<ReaderDocumentService.DocumentItem>> items = this.locationProvider.getItemsByLocation(visibleLocations,
                    this.reflowPage.getDocumentId());
            if (items != null && !items.isEmpty()) {
                // Entries are gathered in a HashSet, so the order passed to the adapter follows
                // the set's iteration order, not the order of the locations.
                Set<IssueHolder> articles = new HashSet<>();
                List<IssueHolder> articleList;

                for (List<ReaderDocumentService.DocumentItem> itemList : items.values()) {
                    for (ReaderDocumentService.DocumentItem item : itemList) {
                        IssueHolder articleHolder = new IssueHolder();
                        articleHolder.setKioskIssue(item);
                        // Each holder points back to this bar, so a tapped cell reaches
                        // onIssueSelected.
                        articleHolder.setCallback(this);
                        articles.add(articleHolder);
                    }

                }

                articleList = new ArrayList<>(articles);
                this.adapter.setArticles(articleList);
            }
        }
    }

    @Override
    public void onBarState(boolean opened, boolean animated, Object extension) {
        super.onBarState(opened, animated, extension);
        // Keeps the sliding panel's open state in step with the bar's state, with or without
        // animation.
        this.slidingPanel.setOpenedAnimated(opened, animated);
    }

    @Override
    public void onIssueSelected(IssueHolder article) {
        // reflowPage is non-null here, because holders are created only when both document infos
        // exist. The reader goes to the first related location, and the glasspane's visibility is
        // then toggled.
        List<Location> locations = pageProvider.getRelatedLocations(this.reflowPage.getDocumentId(),
                article.getKioskIssue().getLocation());
        this.readerController.goToLocation(locations.get(0), true, null);
        this.getGlasspane().toggleVisibility();
    }
}
