/*
 * A widget view that inflates a WidgetListHeaderView, creates a WidgetListPresenter and acts as
 * its Listener. updateModel points the presenter at the new widget and shows the header in its
 * loading state. It then either loads the widget's page or, when the widget has no label, reports
 * an empty list straight away. Results come back through onListLoaded, or through onWidgetLoaded
 * for errors, and each builds a header model and updates the background. Clicks on the header or a
 * cell resolve an id and send a request built from a SubtitledContentBuilder to the request
 * manager.
 */
package com.ralvavan.cyneza.view.listview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.cyneza.view.cellview.BaseCellView;
import com.ralvavan.cyneza.view.cellview.CyneZaCellView;
import com.ralvavan.cyneza.view.generic.CyneZaListHeaderBuilder;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import app.builder.IdCallback;
import request.StoreModelRequestManager;
import app.builder.WidgetBuilder;
import app.content.LayoutType;
import app.kiosk.catalog.KioskItem;
import res.ColorRes;
import resources.DimenRes;
import res.KioskSearchLayouts;
import app.cyneza.CyneZaManager;
import app.widget.chain.IndexedWidget;
import app.widget.chain.WidgetHandler;
import app.widget.view.AbsWidgetView;

import builder.SubtitledContentBuilder;

import app.widget.handler.CellModelFactory;

import java.util.ArrayList;
import java.util.List;

public class WidgetListView extends AbsWidgetView<IndexedWidget> implements WidgetListPresenter.Listener<KioskItem>, View.OnClickListener {

    protected WidgetListPresenter presenter;

    protected WidgetListHeaderView header;
    protected CyneZaListHeaderBuilder headerBuilder;

    protected String title;

    /**
     * Only the CellModelFactory constructor sets this, and onClick uses it for active widgets.
     */
    protected WidgetHandler actionHandler;

    protected CyneZaCellView.OnSKCellViewClickListener clickListener;

    /**
     * When true, applyBackgroundColor does nothing.
     */
    private boolean hasBackgroundColor;

    public WidgetListView(final Context context, final CellModelFactory cellModelFactory) {
        this(context, (AttributeSet) null);
        actionHandler = cellModelFactory;
    }

    public WidgetListView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WidgetListView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * The header is inflated with this view as parent but not attached, then added, so its layout
     * params are generated by this view.
     */
    private void initViews() {
        header = getNewWidgetListHeaderView();
        headerBuilder = header.getBuilder();
        header.getHeaderView().setOnClickListener(this);
        addView(header);

        presenter = getNewPresenter();
        // Cells built by the converter are sized wrap-content wide and match-parent tall.
        presenter.getConverter().setWidth(LayoutParams.WRAP_CONTENT);
        presenter.getConverter().setHeight(LayoutParams.MATCH_PARENT);
    }

    public boolean isHeaderEnabled() {
        return true;
    }

    @Override
    public void onListLoaded(StitchWidgetInterface widget, String title, List<KioskItem> dataList, ConnectionError error) {
        CyneZaGenericListHeaderModel listHeaderModel = new CyneZaGenericListHeaderModel(model.getId(), model.getCode(), model.isActive(), dataList, error);
        header.updateModel(listHeaderModel);

        // The widget code takes priority; the loaded title is used only when the code is empty.
        this.title = !TextUtils.isEmpty(model.getCode()) ? model.getCode() : title;

        applyBackgroundColor();
    }

    @Override
    public void onWidgetLoaded(StitchWidgetInterface widget, Object dataObject, float coverRatio, ConnectionError errum) {
        // Successful widget results are ignored here. Only errors update the header, with a null
        // item list, so the current items stay.
        if (!ConnectionError.isSuccess(errum)) {
            CyneZaGenericListHeaderModel listHeaderModel = new CyneZaGenericListHeaderModel(model.getId(), model.getCode(), model.isActive(), null, errum);
            header.updateModel(listHeaderModel);

            applyBackgroundColor();
        }
    }

    @Override
    public void onParentScrolled(int parentHeight, int dx, int dy) {

    }

    @Override
    public void setViewHeight(int viewHeight) {
        View headerView = header.getHeaderView();
        // An unmeasured header is measured with unspecified specs so its natural height can be
        // added.
        if (headerView.getMeasuredHeight() == 0) {
            int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            headerView.measure(ms, ms);
        }
        // For example, viewHeight 300, header 40, spacing 8, section padding 12 and cell padding 4
        // give 300+40+8+24+8 = 380.
        int height = viewHeight
                + headerView.getMeasuredHeight()
                + BaseCellView.getVerticalSpacing(getContext())
                + getContext().getResources().getDimensionPixelOffset(DimenRes.SECTION_PADDING)*2
                + getContext().getResources().getDimensionPixelOffset(DimenRes.CELL_PADDING)*2;
        // A widget with no code that is not active hides its header and drops its height, so 380
        // becomes 340 in the example above.
        if (TextUtils.isEmpty(model.getCode()) && !model.isActive()){
            header.getHeaderView().setVisibility(View.GONE);
            height = height - header.getHeaderView().getMeasuredHeight();
        }
        super.setViewHeight(height);
    }

    @Override
    public void applyBackgroundColor() {
        // A non-empty list uses the parent's color, while an empty or missing builder falls back
        // to the BACKGROUND color resource.
        if (!hasBackgroundColor) {
            if (header.getBuilder() != null && !header.getBuilder().isEmpty()) {
                super.applyBackgroundColor();
            } else {
                setBackgroundColor(getResources().getColor(ColorRes.BACKGROUND));
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Inactive widgets ignore header clicks.
        if (model.isActive()) {
            actionHandler.handle(getContext(), model);
            reportClick(model);
        }
    }

    @Override
    public int getType() {
        return LayoutType.List.getType();
    }

    protected WidgetListPresenter getNewPresenter() {
        return new WidgetListPresenter(getContext());
    }

    protected WidgetListHeaderView getNewWidgetListHeaderView() {
        return (WidgetListHeaderView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.LIST_HEADER, this, false);
    }

    @Override
    public void updateModel(final IndexedWidget indexedWidget) {
        // The presenter is pointed at the new widget first, so any result still arriving for the
        // previous widget is dropped.
        presenter.setWidget(indexedWidget);
        presenter.onReset();
        super.updateModel(indexedWidget);

        this.cachedId = indexedWidget.getCode();

        // Clears the previous items and shows progress until onListLoaded arrives.
        header.bindHeader(model.getCode(), model.isActive());

        // A widget without a label loads nothing and is reported as an empty, error-free list
        // straight away.
        if (!TextUtils.isEmpty(indexedWidget.getLabel())) {
            presenter.loadFromModel(indexedWidget, header.getBuilder().getItems(), this);
        } else {
            onListLoaded(indexedWidget, model.getCode(), new ArrayList<KioskItem>(), ConnectionError.NO_ERROR);
        }

        // Built after loading starts; the header passes it to its adapter, which applies it to
        // cells as they bind.
        setupClickListener(indexedWidget);
        header.setOnSKCellViewClickListener(clickListener);
    }

    /**
     * Each cell click resolves an id, then sends a priority 6 request carrying the item's
     * description.
     */
    public void setupClickListener(final IndexedWidget indexedWidget) {
        clickListener = new CyneZaCellView.OnSKCellViewClickListener<KioskItem>() {

            @Override
            public void onCellClick(View view, final KioskItem item) {
                resolveId(indexedWidget, new IdCallback() {
                    @Override
                    public void onResult(String itemId) {
                        StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();
                        SubtitledContentBuilder builder = ServiceLocator.getInstance().getService(SubtitledContentBuilder.class);
                        String description = "";
                        // A title "A" and subtitle "B" give "A_B", while an empty title gives just
                        // "B".
                        if (!TextUtils.isEmpty(item.getTitle())) description += item.getTitle()+"_";
                        description += item.getSubtitle();
                        // No request is sent when no SubtitledContentBuilder is registered.
                        if (builder != null) {
                            builder
                                    .setSubtitle(description)
                                    .setText(itemId)
                                    .setWidget(indexedWidget)
                                    .setEntity(indexedWidget.getDescriptor())
                                    .setPriority(6);
                            requestManager.handleRequest(builder);
                        }
                    }
                });
            }
        };
    }

    /**
     * Follows the same flow as a cell click but for the widget itself, with priority 1 and no
     * subtitle.
     */
    public void reportClick(final IndexedWidget indexedWidget) {
        resolveId(indexedWidget, new IdCallback() {
            @Override
            public void onResult(String itemId) {
                StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();
                WidgetBuilder builder = ServiceLocator.getInstance().getService(SubtitledContentBuilder.class);
                if (builder != null) {
                    builder
                            .setWidget(indexedWidget)
                            .setText(itemId)
                            .setEntity(indexedWidget.getDescriptor())
                            .setPriority(1);
                    requestManager.handleRequest(builder);
                }
            }
        });
    }

    public void setHasBackgroundColor(boolean hasBackgroundColor) {
        this.hasBackgroundColor = hasBackgroundColor;
    }

}
