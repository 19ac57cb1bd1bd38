package jp.co.valvilio.magazine.ralvavan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import slide.SlidingPanel;

import com.ralvavan.dp.reader.engine.o_2;
import com.ralvavan.dp.reader.glasspane.Glasspane;
import com.ralvavan.dp.reader.glasspane.e_2;
import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.r_2;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;
import com.ralvavan.dp.reader.sdk.n_2;
import com.ralvavan.dp.reader.sdk.p_2;
import com.ralvavan.dp.reader.sdk.w_2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.valvilio.magazine.R;

import adapter.ArticleAdapter;

/**
 * Side panel listing articles on the visible pages; it listens to the reader controller and
 * handles article taps.
 */
public class ReflowBar extends Glasspane.a_2 implements n_2.a_2, IssueHolder.IssueCallback {
    private ArticleAdapter adapter;
    private n_2 readerController;
    private p_2 pageProvider;
    private w_2 locationProvider;
    private p_2.a_2 firstPage, reflowPage;
    private Context context;

    private SlidingPanel slidingPanel;

    public ReflowBar(Glasspane pane) {
        super(pane, 7, 0);
    }

    @Override
    public View C() {
        return slidingPanel;
    }

    @Override
    public void o(UserInterfaceService.Theme theme) {
    }

    private View createBarView(Context context, ViewGroup popupContainer) {
        View root = LayoutInflater.from(context).inflate(R.layout.content_afdpreader_reflow_nextgen_bar,
                popupContainer, false);
        root.setBackgroundColor(z().getReaderTheme().R());

        RecyclerView content = root.findViewById(R.id.article_list);
        content.setLayoutManager(new LinearLayoutManager(this.context));
        this.adapter = new ArticleAdapter(context);

        content.setAdapter(this.adapter);
        return root;
    }

    @Override
    public boolean x() {
        return this.slidingPanel.isShown();
    }

    @Override
    public View F(Context context, String option, AVEDocument aveDocument, List<r_2> documents,
            o_2 view) {
        // Setup runs only once; later calls return the same panel and ignore the new arguments.
        if (this.slidingPanel == null) {
            this.context = context;
            this.readerController = (n_2) ((AVEReaderContext) context).S0(0);
            // Registered here and removed in u(), so the panel gets location updates only between
            // those calls.
            this.readerController.x(this);

            this.locationProvider = (w_2) ((AVEReaderContext) context).S0(3);

            this.pageProvider = (p_2) ((AVEReaderContext) context).S0(1);
            // Keeps the first page description returned for each type, if any.
            Map<String, p_2.a_2> page = this.pageProvider.a0(new int[] { 0 });
            if (!page.isEmpty()) {
                this.firstPage = page.values().iterator().next();
            }

            page = this.pageProvider.a0(new int[] { 2 });
            if (!page.isEmpty()) {
                this.reflowPage = page.values().iterator().next();
            }

            this.slidingPanel = new SlidingPanel(context) {
                {
                    setLayoutParams(new e_2.c_2(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, e_2.c_2.a_2.CONTENT));
                    setSlidingSide(5);
                    setContentViewMinimumWidth(ReflowBar.this.z().getMinSlidingPanelSize());
                    setContentView(createBarView(getContext(), this));
                }
            };
        }

        return this.slidingPanel;
    }

    @Override
    public void u() {
        super.u();

        this.readerController.T(this);
    }

    /**
     * Does nothing unless both page descriptions were found; an empty or null result keeps the
     * previous list.
     */
    @Override
    public void E(List<Location> visibleLocations) {
        if (this.firstPage != null && this.reflowPage != null) {
            Map<Location, List<w_2.b_2>> items = this.locationProvider.f0(visibleLocations,
                    this.reflowPage.a());
            if (items != null && !items.isEmpty()) {
                // Duplicate items across locations are merged only if IssueHolder defines
                // equality; the HashSet makes the list order unspecified.
                Set<IssueHolder> articles = new HashSet<>();
                List<IssueHolder> articleList;

                for (List<w_2.b_2> itemList : items.values()) {
                    for (w_2.b_2 item : itemList) {
                        IssueHolder articleHolder = new IssueHolder();
                        articleHolder.setKioskIssue(item);
                        articleHolder.setCallback(this);
                        articles.add(articleHolder);
                    }

                }

                articleList = new ArrayList<>(articles);
                this.adapter.setItems(articleList);
            }
        }
    }

    @Override
    public void N(boolean opened, boolean animated, Object extension) {
        super.N(opened, animated, extension);
        this.slidingPanel.setOpenedAnimated(opened, animated);
    }

    /**
     * Jumps to the first matching location, so an empty result throws IndexOutOfBoundsException.
     */
    @Override
    public void onIssueSelected(IssueHolder article) {
        List<Location> locations = pageProvider.g0(this.reflowPage.a(),
                article.getKioskIssue().e());
        this.readerController.v(locations.get(0), true);
        this.z().m();
    }
}
