/*
 * Base cell for a kiosk item. updateModel sets layout rules, theme colours, title and subtitle
 * text, and the cover's transition name; applyLayoutRules2 reports whether the subtitle is hidden,
 * so subclasses can react. When the size is known, onSizeResolved asks the image service for a
 * cover URL. A click first notifies the optional listener, then starts the settings activity with
 * the item's key and class as extras.
 */
package com.ralvavan.cyneza.view.cellview;

import app.kiosk.catalog.KioskItem;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import com.ralvavan.cyneza.data.IssueDisplayField;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.service.CoverUrl;
import com.ralvavan.utils.service.image.ImageServiceInterface;

import resources.DimenRes;

import image.ScaledDrawable;
import image.ImageScaling;

import app.cyneza.CyneZaManager;

/**
 * <p>
 * CyneZaCellView class.
 * </p>
 * 
 */
public class CyneZaCellView<DTO extends KioskItem> extends BaseCellView<DTO> implements View.OnClickListener {

    /**
     * Optional; when null, a click still starts the settings activity.
     */
    protected OnSKCellViewClickListener<DTO> clickListener;

    /**
     * Looked up from ServiceLocator on first use by getImageService.
     */
    private ImageServiceInterface imageService;

    public ImageServiceInterface getImageService() {
        if (imageService == null) {
            imageService = ServiceLocator.getInstance().getService(ImageServiceInterface.class);
        }
        return imageService;
    }

    /** {@inheritDoc} */
    @Override
    protected void onSizeResolved(int width, int height) {
        // The URL is skipped only when both sizes are Integer.MAX_VALUE. A width of 300 with a
        // height of Integer.MAX_VALUE still asks for a cover.
        if (width != Integer.MAX_VALUE || height != Integer.MAX_VALUE) {
            // The cover params come from the model and the size from the resolved size; the cached
            // URL and the requested URL both go to the image view.
            CoverUrl coverUrl = getImageService().getUrlProvider().setCoverParams(model.getCoverParams()).setSize(new Point(width, height)).getCoverUrl();
            imageView.setImageUrls(coverUrl.getCachedUrl(), coverUrl.getRequestedUrl());
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void updateModel(DTO model) {
        super.updateModel(model);
        // Runs after super.updateModel because it reads the model field, not the argument; it also
        // sets visibility and heights before any text.
        applyLayoutRules2();
        applyTextColors();
        // The title line shows the item's description, not a name.
        setTitle(model.getDescription());
        setSubtitle(model.getSubtitle());
        setupTransitions(model.getKey());
    }

    /**
     * <p>
     * applyTextColors.
     * </p>
     */
    protected void applyTextColors() {
        // The theme is read again on each bind, so recycled cells take the current colours.
        titleView.setTextColor(CyneZaManager.getInstance().getKioskTheme().getPrimaryTitleColor());
        subtitleView.setTextColor(CyneZaManager.getInstance().getKioskTheme().getPrimarySubtitleColor());
    }

    /**
     * <p>
     * applyLayoutRules2.
     * </p>
     * 
     * @return whether the subtitle is hidden.
     */
    protected boolean applyLayoutRules2() {
        // In name style the title takes two lines and the subtitle is hidden.
        boolean isNameStyle = isNameStyle(model.getSortMode(), model.getDisplayMode());
        boolean hidesubTitle = model.getDisplayMode() == IssueDisplayField.none || isNameStyle ? true : false;

        // The title is hidden only when the sort mode is none.
        setHidden(titleView, model.getSortMode() == IssueDisplayField.none);
        setHidden(subtitleView, hidesubTitle);

        int titleHeight = getContext().getResources().getDimensionPixelOffset(DimenRes.titleHeight);
        int subtitleHeight = getContext().getResources().getDimensionPixelOffset(DimenRes.subtitleHeight);

        if (isNameStyle) {
            titleView.setSingleLine(false);
            titleView.setLines(2);
        } else {
            titleView.setSingleLine(true);
        }

        // A hidden subtitle gives its height to the title. With a titleHeight of 40 px and a
        // subtitleHeight of 20 px, the title gets 60 px, centred vertically, and the subtitle gets
        // 0.
        if (hidesubTitle) {
            titleView.getLayoutParams().height = titleHeight + subtitleHeight;
            subtitleView.getLayoutParams().height = 0;
            titleView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
        } else {
            titleView.getLayoutParams().height = titleHeight;
            subtitleView.getLayoutParams().height = subtitleHeight;
            titleView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        }
        // IssueCellView uses this flag to decide whether its status icon overlays the cover.
        return hidesubTitle;
    }

    /**
     * <p>
     * isNameStyle.
     * </p>
     * 
     * @param sortMode a {@link com.ralvavan.cyneza.data.IssueDisplayField} object.
     * @param displayMode a {@link com.ralvavan.cyneza.data.IssueDisplayField} object.
     * @return a boolean.
     */
    public static boolean isNameStyle(IssueDisplayField sortMode, IssueDisplayField displayMode) {
        // True only when both are name; (name, none) gives false.
        return sortMode == IssueDisplayField.name && sortMode == displayMode;
    }

    /**
     * <p>
     * Constructor for CyneZaCellView.
     * </p>
     * 
     * @param context a {@link android.content.Context} object.
     * @param attrs a {@link android.util.AttributeSet} object.
     */
    public CyneZaCellView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * <p>
     * onClick.
     * </p>
     * 
     * @param v a {@link android.view.View} object.
     */
    @Override
    public void onClick(View v) {
        // Clicks before the first model is bound do nothing.
        if (null != model) {

            if (clickListener != null) {
                clickListener.onCellClick(this, model);
            }

            String key = model.getKey();
            // The listener is called before the activity starts, and the intent carries the item's
            // key and class.
            Intent intent = CyneZaManager.getInstance().getIntentFactory().getSettingsIntent(getContext());
            intent.putExtra("EXTRA_ITEM_ID", key);
            intent.putExtra("EXTRA_ITEM_CLASS", model.getItemClass());
            getContext().startActivity(intent);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setOnClickListener(this);

        // The preview skips the placeholder, since it uses CyneZaManager.
        if (!isInEditMode()) {
            imageView.getHierarchy()
                    .setPlaceholderImage(new ScaledDrawable(
                            CyneZaManager.getInstance().getHeaderDrawable(), ImageScaling.ScaleMode.ITEM_PLACEHOLDER));
        }
    }

    /**
     * <p>
     * setSubtitle.
     * </p>
     * 
     * @param text a {@link java.lang.String} object.
     */
    void setSubtitle(String text) {
        // Empty text or mode none clears the previous text, so recycled cells show no stale
        // text.
        if (!TextUtils.isEmpty(text) && model.getDisplayMode() != IssueDisplayField.none) {
            subtitleView.setText(text);
        } else {
            subtitleView.setText(null);
        }
    }

    /**
     * <p>
     * setTitle.
     * </p>
     * 
     * @param text a {@link java.lang.String} object.
     */
    void setTitle(String text) {
        // Empty text, or sort mode none, clears the title so a recycled cell shows nothing stale.
        if (!TextUtils.isEmpty(text) && model.getSortMode() != IssueDisplayField.none) {
            titleView.setText(text);
        } else {
            titleView.setText(null);
        }
    }

    /**
     * <p>
     * Setter for the field <code>clickListener</code>.
     * </p>
     * 
     * @param clickListener a
     *            {@link com.ralvavan.cyneza.view.cellview.CyneZaCellView.OnSKCellViewClickListener} object.
     */
    public void setOnSKCellViewClickListener(OnSKCellViewClickListener<DTO> clickListener) {
        this.clickListener = clickListener;
    }

    protected void setupTransitions(String key) {
        // The model key becomes the cover's transition name, so a shared-element transition can
        // match it.
        imageView.setTransitionName(key);
    }

    /**
     * Called with the clicked cell and its item before the settings activity opens.
     */
    public interface OnSKCellViewClickListener<DTO> {

        /**
         * <p>
         * onCellClick.
         * </p>
         * 
         * @param cellView the clicked cell view
         * @param item DTO item
         */
        void onCellClick(View cellView, DTO item);
    }
}
