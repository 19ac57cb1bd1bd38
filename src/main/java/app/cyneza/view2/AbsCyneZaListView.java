/*
 * Base RelativeLayout for a horizontal list under a header that subclasses bind to a model. After
 * inflation it creates a header builder bound to itself and finds the header container, title and
 * subtitle views. It then hides the header and colours the two texts from the kiosk theme. The
 * no-content view and the loading overlay are both placed between the header and the bottom edge,
 * centred horizontally.
 */
package app.cyneza.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.graphics.LoadingOverlay;
import app.cyneza.CyneZaManager;
import recycler.CategoryListener;
import res.IdRes;
import app.videobanner.ModelBindable;

import com.ralvavan.cyneza.view.generic.CyneZaListHeaderBuilder;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.theme.KioskThemeInterface;

public abstract class AbsCyneZaListView<Model, DataSet> extends RelativeLayout
        implements ModelBindable<Model>, CategoryListener<DataSet> {

    protected TextView titleView;
    protected TextView subtitleView;
    protected RelativeLayout headerContainer;

    protected CyneZaListHeaderBuilder<DataSet> builder;

    public AbsCyneZaListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // In layout editor preview the method stops here, so builder and the header views stay
        // null.
        if (isInEditMode()) {
            return;
        }

        // The builder must exist before setNoContent or getBuilder is used, since both dereference
        // or return it.
        builder = CyneZaListHeaderBuilder.<DataSet>create(this);

        headerContainer = (RelativeLayout) findViewById(IdRes.headerContainer);
        subtitleView = (TextView) findViewById(IdRes.subtitleText);
        titleView = (TextView) findViewById(IdRes.titleText);

        builder.setHeaderVisible(false);
        KioskThemeInterface theme = CyneZaManager.getInstance().getKioskTheme();
        titleView.setTextColor(theme.getPrimaryTitleColor());
        subtitleView.setTextColor(theme.getPrimaryDarkColor());
    }

    @Override
    public View createView() {
        return this;
    }

    public abstract Model getModel();

    public CyneZaListHeaderBuilder<DataSet> getBuilder() {
        return builder;
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {

        // Items scroll side by side because the manager is switched to horizontal orientation.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        return layoutManager;
    }

    /**
     * This assumes the view already has RelativeLayout params, meaning it is a child of this
     * layout. Passing 0 for CENTER_IN_PARENT removes that rule, so the view sits below the header
     * instead of at the parent's centre.
     */
    private void setCenteredParams(final View view) {

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        params.addRule(RelativeLayout.BELOW, headerContainer.getId());
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
        view.setLayoutParams(params);
    }

    public void setNoContent(ConnectionError error) {
        View noContentView = builder.buildNoContentView(error);
        // The builder may return no view, in which case nothing is repositioned.
        if (noContentView != null) {
            setCenteredParams(noContentView);
        }
    }

    public void setProgressBar(boolean b) {
        ViewGroup overlay = LoadingOverlay.setLoadingVisible(this, b);

        // The overlay is only repositioned when it is shown; when hidden it is left as returned.
        if (b) {
            setCenteredParams(overlay);
        }
    }

}
