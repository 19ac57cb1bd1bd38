/*
 * Widget view that renders an ActionWidget as a titled grid of KioskItems inside a list.
 * updateModel resets the presenter, binds the header, and either loads the widget or requests its
 * items directly; the presenter calls back through this view's listener methods. onWidgetLoaded
 * stores the content width, works out how many columns fit and asks for an item count rounded up
 * to whole rows, and onListLoaded hands the items and any error to the header. Header clicks and
 * cell clicks each resolve an id and submit a SubtitledContentBuilder request, with different
 * priorities.
 */
package com.ralvavan.cyneza.view.gridview;

import app.kiosk.catalog.KioskItem;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.content.LayoutType;
import app.ui.util.ViewHelper;
import app.widget.chain.ActionWidget;
import app.widget.chain.WidgetHandler;
import app.widget.view.AbsWidgetView;
import builder.SubtitledContentBuilder;

import com.ralvavan.stitch.presentation.entity.interfaces.StitchWidgetInterface;
import com.ralvavan.cyneza.view.cellview.CyneZaCellView;
import com.ralvavan.cyneza.view.listview.CyneZaGenericListHeaderModel;
import com.ralvavan.cyneza.view.listview.WidgetGridHeaderView;
import com.ralvavan.cyneza.view.listview.WidgetListPresenter;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.error.ConnectionError;

import app.widget.handler.GridLayoutHelper;

import res.ColorRes;
import res.KioskSearchLayouts;

import app.builder.IdCallback;
import request.StoreModelRequestManager;

import app.cyneza.CyneZaManager;

import java.util.List;

public class CyneZaGridWidgetView extends AbsWidgetView<ActionWidget> implements WidgetListPresenter.Listener<KioskItem>, View.OnClickListener {

    protected WidgetGridHeaderView headerView;
    protected WidgetListPresenter presenter;
    protected String headerTitle;
    protected CyneZaCellView.OnSKCellViewClickListener cellClickListener;
    protected WidgetHandler clickHandler;
    /**
     * Content width from the last successful onWidgetLoaded; it feeds the cell size in
     * getNbColumns and gates applyModelHeight.
     */
    protected float scrollOffset = 0;

    public CyneZaGridWidgetView(Context context, GridLayoutHelper clickHandler) {
        this(context, (AttributeSet)null);
        // Only this constructor assigns clickHandler, which onClick uses for actionable widgets;
        // it runs after initLayout.
        this.clickHandler = clickHandler;
    }

    public CyneZaGridWidgetView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CyneZaGridWidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }

    private void initLayout() {
        headerView = (WidgetGridHeaderView) LayoutInflater.from(getContext()).inflate(KioskSearchLayouts.widget_grid_header_view, this, false);
        headerView.getHeaderView().setOnClickListener(this);
        addView(headerView);

        // getNewPresenter runs from the constructor, so an override executes before the subclass's
        // own fields are initialized.
        presenter = getNewPresenter();
        presenter.getConverter().setWidth(LayoutParams.MATCH_PARENT);
        presenter.getConverter().setHeight(LayoutParams.WRAP_CONTENT);
        // RecyclerView layout params let this view be placed directly as a RecyclerView item at
        // full width and wrapped height.
        this.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    protected WidgetListPresenter getNewPresenter() {
        return new WidgetListPresenter(getContext());
    }

    @Override
    public void onListLoaded(StitchWidgetInterface requestItem, final String contentId, final List<KioskItem> items, final ConnectionError connectionError) {
        int numberColumns = getNbColumns();
        headerView.setSpanCount(numberColumns);
        headerView.updateModel(new CyneZaGenericListHeaderModel(model.getId(), model.getTitle(), model.isActionable(), items, connectionError));
        headerTitle = !TextUtils.isEmpty(model.getTitle()) ? model.getTitle() : contentId;
        applyBackgroundColor();
    }

    @Override
    public void onWidgetLoaded(StitchWidgetInterface requestItem, Object contentId, float contentWidth, final ConnectionError connectionError) {
        // On failure the header shows the error with no items; on success the item request goes
        // through this view as listener.
        if (!ConnectionError.isSuccess(connectionError)) {
            headerView.updateModel(new CyneZaGenericListHeaderModel(model.getId(), model.getTitle(), model.isActionable(), null, connectionError));
            applyBackgroundColor();
        } else {
            scrollOffset = contentWidth;
            applyModelHeight();
            int numberColumns = getPaddedItemCount(getNbColumns());

            this.presenter.requestItems(requestItem, numberColumns, this);
        }
    }

    protected int getNbColumns() {
        // Columns are how many cells of the computed width fit in parentSize, never fewer than 1,
        // which also keeps the modulo below from dividing by zero.
        int parentSize = ViewHelper.computePercentSize(getContext(), 10, 100, 0);
        int numColumn = Math.max((int) Math.floor(parentSize / ViewHelper.computeCellSize(getContext(), model.getHeight(), parentSize, scrollOffset).x), 1);
        // For parentSize 1000 and 3 columns, spaceLeft is 1000 % 3 = 1, giving left padding 0 and
        // right padding 1 on the recycler view; this method changes padding each time it is
        // called.
        int spaceLeft = parentSize % numColumn;
        int padding = spaceLeft / 2;
        headerView.getBuilder().getRecyclerView().setPadding(padding, 0, spaceLeft - padding, 0);
        return numColumn;
    }

    @Override
    public void applyBackgroundColor() {
        // An empty or not yet built grid gets the plain list background instead of the widget's
        // own color.
        if (headerView.getBuilder() == null || headerView.getBuilder().isEmpty()) {
            setBackgroundColor(getResources().getColor(ColorRes.sk_list_bg));
        } else {
            super.applyBackgroundColor();
        }
    }

    @Override
    protected void applyModelHeight() {
        // Only a widget with no items yet and a known content width updates the span count here.
        if (model.getCount() == 0 && scrollOffset > 0) {
            int numberColumns = getNbColumns();
            headerView.setSpanCount(numberColumns);
        }
    }

    @Override
    public void onClick(View v) {
        if (model.isActionable()) {
            reportItemClick(model);
            clickHandler.handle(getContext(), model);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int headerHeight = headerView.getMeasuredHeight();
        // If nothing gave this view a height but the header has one, it is measured again at
        // exactly the header height plus its top and bottom margins; the casts rely on the header
        // having FrameLayout params.
        if (getMeasuredHeight() == 0 && headerHeight > 0) {
            measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(headerHeight + (((FrameLayout.LayoutParams) headerView.getLayoutParams()).bottomMargin + ((FrameLayout.LayoutParams) headerView.getLayoutParams()).topMargin), MeasureSpec.EXACTLY));
        }
    }

    protected int getPaddedItemCount(int spanCount) {
        int itemCount = model.getCount();
        int result = 0;
        // For 7 items and 3 columns, 7 % 3 = 1 so 2 slots are added for 9; invisible widgets or a
        // zero span keep the raw count.
        if (model.isVisible() && spanCount > 0) {
            result = itemCount % spanCount;
            if (result != 0) {
                result = spanCount - result;
            }
        }
        return itemCount + result;
    }

    @Override
    public void onParentScrolled(int parentHeight, int dx, int dy) {
    }

    /**
     * Update the model (the {@link ActionWidget} business entity)
     * then request for update.
     *
     * @param widget the new model entity, to be displayed / updated.
     */
    @Override
    public void updateModel(ActionWidget widget) {
        presenter.setWidget(widget);
        presenter.onReset();
        super.updateModel(widget);
        cachedId = widget.getTitle();
        headerView.bindHeader(model.getTitle(), model.isActionable());
        if (TextUtils.isEmpty(model.getTitle()) && !model.isActionable()) {
            headerView.getHeaderView().setVisibility(GONE);
        }

        // Visible widgets load through the presenter's full path; others request exactly the
        // widget's count of items without padding.
        if (model.isVisible()) {
            presenter.loadData(widget, this);
        } else {
            presenter.requestItems(widget, widget.getCount(), this);
        }

        createCellClickListener(widget);
        headerView.setOnSKCellViewClickListener(cellClickListener);
    }

    @Override
    public int getType() {
        return LayoutType.List.getType();
    }

    public boolean isItemClickable() {
        return false;
    }

    public void createCellClickListener(final ActionWidget widget) {
        cellClickListener = new CyneZaCellView.OnSKCellViewClickListener<KioskItem>() {
            @Override
            public void onCellClick(View view, KioskItem item) {
                CyneZaGridWidgetView.this.resolveId(widget, new IdCallback() {
                    @Override
                    public void onResult(String id) {
                        StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();
                        // Subtitle joins title and subtitle with an underscore: "News" and "Daily"
                        // give "News_Daily", and an empty title gives just "Daily".
                        String subtitle = !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() + "_" : "";
                        subtitle += item.getSubtitle();

                        SubtitledContentBuilder builder = ServiceLocator.getInstance().getService(SubtitledContentBuilder.class);
                        // No request is made when the service locator has no builder registered;
                        // cell clicks use priority 7.
                        if (builder != null) {
                            builder.setSubtitle(subtitle).setText(id).setWidget(widget).setEntity(widget.getDescriptor()).setPriority(7);
                            requestManager.handleRequest(builder);
                        }
                    }
                });
            }
        };
    }

    public void reportItemClick(final ActionWidget widget) {
        resolveId(widget, new IdCallback() {
            @Override
            public void onResult(String id) {
                StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();

                SubtitledContentBuilder builder = ServiceLocator.getInstance().getService(SubtitledContentBuilder.class);
                if (builder != null) {
                    // Header clicks send only the id, widget and descriptor, at priority 2,
                    // without a subtitle.
                    builder.setText(id).setWidget(widget).setEntity(widget.getDescriptor()).setPriority(2);
                    requestManager.handleRequest(builder);
                }
            }
        });
    }
}
