/*
 * Turns a tree of domain WidgetInfo objects into presentation Widget entities. convertWidget
 * chooses an entity class from the info's render kind together with its runtime info class, then
 * calls the matching fill method. Each fill method first calls the fill method for its parent pair
 * of types, so fields are copied down a chain that ends in fillCommonInfo; a video, for example,
 * runs through the carousel, slider, banner and common steps. Container infos call back into
 * convertWidget for each child, so one call maps a whole nested layout. Every entity produced by
 * one call gets the same Stitch and its stitch id.
 */
package app.content2;

import com.ralvavan.stitch.domain.model.info.AutofillWidgetInfo;
import com.ralvavan.stitch.domain.model.info.CachedParallaxWidgetInfo;
import com.ralvavan.stitch.domain.model.info.ContainerWidgetInfo;
import com.ralvavan.stitch.domain.model.info.HideSubscribedInfo;
import com.ralvavan.stitch.domain.model.info.LabelWidgetInfo;
import com.ralvavan.stitch.domain.model.info.LimitedWidgetInfo;
import com.ralvavan.stitch.domain.model.info.NativeWidgetInfo;
import com.ralvavan.stitch.domain.model.info.PagerInfo;
import com.ralvavan.stitch.domain.model.info.ParallaxWidgetInfo;
import com.ralvavan.stitch.domain.model.info.RichTextInfo;
import com.ralvavan.stitch.domain.model.info.VideoInfo;
import com.ralvavan.stitch.domain.model.info.WidgetInfo;
import com.ralvavan.stitch.presentation.entity.Stitch;
import com.ralvavan.stitch.presentation.entity.Widget;
import com.ralvavan.stitch.presentation.entity.WidgetBanner;
import com.ralvavan.stitch.presentation.entity.WidgetCard;
import com.ralvavan.stitch.presentation.entity.WidgetContainer;
import com.ralvavan.stitch.presentation.entity.WidgetGrid;
import com.ralvavan.stitch.presentation.entity.WidgetList;
import com.ralvavan.stitch.presentation.entity.WidgetMedia;
import com.ralvavan.stitch.presentation.entity.WidgetNative;
import com.ralvavan.stitch.presentation.entity.WidgetPager;
import com.ralvavan.stitch.presentation.entity.WidgetRichText;
import com.ralvavan.stitch.presentation.entity.WidgetSubscription;
import com.ralvavan.stitch.presentation.entity.WidgetVideo;
import app.content.ItemType;
import app.content.LinkTarget;
import app.content.LayoutType;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Converts domain widget infos into presentation widget entities.
 */
public class WidgetEntityMapper {
    /**
     * Banner step of the chain: the common fields are filled first, then the parallax flag and
     * element data. The id list and its string form are both taken from the info as given; neither
     * is derived from the other here.
     */
    private void fillBannerInfo(Stitch stitch, ParallaxWidgetInfo parallaxWidgetInfo, WidgetBanner widgetBanner) {
        if (widgetBanner == null || parallaxWidgetInfo == null) {
            return;
        }
        fillCommonInfo(stitch, parallaxWidgetInfo, widgetBanner);
        widgetBanner.setHasParallax(parallaxWidgetInfo.hasParallax());
        widgetBanner.setParallaxElementIdsString(parallaxWidgetInfo.getParallaxedElementIdsString());
        widgetBanner.setParallaxElementIdList(parallaxWidgetInfo.getParallaxedElementIds());
        widgetBanner.setParallaxElementHtml(parallaxWidgetInfo.getParallaxedElementHtml());
    }

    /**
     * Card step: the common fields, plus the label.
     */
    private void fillCardInfo(Stitch stitch, LabelWidgetInfo labelWidgetInfo, WidgetCard widgetCard) {
        if (widgetCard == null || labelWidgetInfo == null) {
            return;
        }
        fillCommonInfo(stitch, labelWidgetInfo, widgetCard);
        widgetCard.setLabel(labelWidgetInfo.getLabel());
    }

    /**
     * Handles VideoInfo. fillSliderInfo fills the media, banner and common fields first, and the
     * four playback flags are then set on top of them.
     */
    private void fillCarouselInfo(Stitch stitch, VideoInfo videoInfo, WidgetVideo widgetVideo) {
        if (widgetVideo == null || videoInfo == null) {
            return;
        }
        fillSliderInfo(stitch, videoInfo, widgetVideo);
        widgetVideo.setProviderPublic(videoInfo.getProviderPublic());
        widgetVideo.setAutoPlay(videoInfo.getAutoplay());
        widgetVideo.setLoop(videoInfo.getLoop());
        widgetVideo.setResizable(videoInfo.getResizable());
    }

    /**
     * Base of every fill chain. The type, target and render enums are translated by constant name,
     * so each target enum needs a constant with exactly the same name or valueOf throws
     * IllegalArgumentException. A null enum or a null getContent() throws NullPointerException.
     * stitch must be non-null because its id is read at the end.
     */
    private void fillCommonInfo(Stitch stitch, WidgetInfo widgetInfo, Widget widget) {
        if (widget == null || widgetInfo == null) {
            return;
        }
        widget.setStitch(stitch);
        widget.setId(widgetInfo.getId());
        widget.setType(ItemType.valueOf(widgetInfo.getType().name()));
        widget.setReference(widgetInfo.getReference());
        widget.setReferencesString(widgetInfo.getReferencesString());
        widget.setReferences(widgetInfo.getReferences());
        widget.setTarget(LinkTarget.valueOf(widgetInfo.getTarget().name()));
        widget.setHeight(widgetInfo.getHeight());
        widget.setHasBackgroundColor(widgetInfo.hasBackgroundColor());
        widget.setBackgroundColor(widgetInfo.getBackgroundColor());
        widget.setSticky(widgetInfo.isSticky());
        widget.setHidden(widgetInfo.isHidden());
        widget.setOrder(widgetInfo.getOrder());
        widget.setRender(LayoutType.valueOf(widgetInfo.getRender().name()));
        // The content size is built as a new Widget.Size from the width and height, so the entity
        // does not hold the info's size object.
        widget.setContent(new Widget.Size(widgetInfo.getContent().getWidth(), widgetInfo.getContent().getHeight()));
        widget.setExtraFieldsString(widgetInfo.getExtraFieldsString());
        widget.setExtraFields(widgetInfo.getExtraFields());
        widget.setImageIdList(widgetInfo.getImages());
        widget.setImageIdsString(widgetInfo.getImagesString());
        widget.setStitchId(stitch.getStitchId());
    }

    /**
     * Subscription container: fillGroupInfo maps the children first, then the hide flag and the
     * automatic flag are added.
     */
    private void fillContainerInfo(Stitch stitch, HideSubscribedInfo hideSubscribedInfo, WidgetSubscription widgetSubscription) {
        if (widgetSubscription == null || hideSubscribedInfo == null) {
            return;
        }
        fillGroupInfo(stitch, hideSubscribedInfo, widgetSubscription);
        widgetSubscription.setHideSubscription(hideSubscribedInfo.getHideSubscription());
        // Without configured child widgets the subscription widget is built automatically
        boolean automatic = true;
        // Example: a null or empty child list leaves automatic true. One or more child infos make
        // it false, even if none of them maps to an entity.
        if (hideSubscribedInfo.getWidgetInfos() != null && !hideSubscribedInfo.getWidgetInfos().isEmpty()) {
            automatic = false;
        }
        widgetSubscription.setAutomatic(automatic);
    }

    /**
     * Grid step: the common fields plus the label, autofill flag, minimum element count and
     * see-all flag.
     */
    private void fillGridInfo(Stitch stitch, AutofillWidgetInfo autofillWidgetInfo, WidgetGrid widgetGrid) {
        if (widgetGrid == null || autofillWidgetInfo == null) {
            return;
        }
        fillCommonInfo(stitch, autofillWidgetInfo, widgetGrid);
        widgetGrid.setLabel(autofillWidgetInfo.getLabel());
        widgetGrid.setAutoFill(autofillWidgetInfo.isAutofill());
        widgetGrid.setMinNumberOfElements(autofillWidgetInfo.getMinNumberOfElements());
        widgetGrid.setHasSeeAllButton(autofillWidgetInfo.hasSeeAllButton());
    }

    /**
     * Maps the container's own fields, then maps each child through convertWidget. Nested
     * containers are therefore mapped depth first, with the same stitch passed down.
     */
    private void fillGroupInfo(Stitch stitch, ContainerWidgetInfo containerWidgetInfo, WidgetContainer widgetContainer) {
        if (widgetContainer == null || containerWidgetInfo == null) {
            return;
        }
        fillCommonInfo(stitch, containerWidgetInfo, widgetContainer);
        List<Widget> widgets = new ArrayList<>();
        List<String> widgetIds = new ArrayList<>();
        // Ids and widgets are collected in the same order, index by index. A child whose render
        // and class pair matches no branch still adds its id, but adds a null entry to widgets.
        if (containerWidgetInfo.getWidgetInfos() != null && !containerWidgetInfo.getWidgetInfos().isEmpty()) {
            for (WidgetInfo widgetInfo : containerWidgetInfo.getWidgetInfos()) {
                widgetIds.add(widgetInfo.getId());
                widgets.add(convertWidget(stitch, widgetInfo));
            }
        }
        // The ids are also stored as a JSON array string. For example, ids a and b give ["a","b"],
        // and no children give [].
        widgetContainer.setWidgetIDsString(new JSONArray(widgetIds).toString());
        widgetContainer.setWidgetIds(widgetIds);
        widgetContainer.setWidgets(widgets);
    }

    /**
     * List step: the common fields plus the limit flag, the limit value, the see-all flag and the
     * label.
     */
    private void fillListInfo(Stitch stitch, LimitedWidgetInfo limitedWidgetInfo, WidgetList widgetList) {
        if (widgetList == null || limitedWidgetInfo == null) {
            return;
        }
        fillCommonInfo(stitch, limitedWidgetInfo, widgetList);
        widgetList.setHasLimit(limitedWidgetInfo.hasLimit());
        widgetList.setLimit(limitedWidgetInfo.getLimit());
        widgetList.setHasSeeAllButton(limitedWidgetInfo.hasSeeAllButton());
        widgetList.setLabel(limitedWidgetInfo.getLabel());
    }

    /**
     * Native entities, like pager entities, carry only the common fields.
     */
    private void fillNativeInfo(Stitch stitch, NativeWidgetInfo nativeWidgetInfo, WidgetNative widgetNative) {
        if (widgetNative == null || nativeWidgetInfo == null) {
            return;
        }
        fillCommonInfo(stitch, nativeWidgetInfo, widgetNative);
    }

    private void fillPagerInfo(Stitch stitch, PagerInfo pagerInfo, WidgetPager widgetPager) {
        if (widgetPager == null || pagerInfo == null) {
            return;
        }
        fillCommonInfo(stitch, pagerInfo, widgetPager);
    }

    private void fillRichTextInfo(Stitch stitch, RichTextInfo richTextInfo, WidgetRichText widgetRichText) {
        if (widgetRichText == null || richTextInfo == null) {
            return;
        }
        fillCommonInfo(stitch, richTextInfo, widgetRichText);
        widgetRichText.setText(richTextInfo.getText());
    }

    /**
     * Media step of the chain: the banner and common fields are filled first, then the cache flag.
     * isActive supplies the user-interaction flag.
     */
    private void fillSliderInfo(Stitch stitch, CachedParallaxWidgetInfo cachedParallaxWidgetInfo, WidgetMedia widgetMedia) {
        if (widgetMedia == null || cachedParallaxWidgetInfo == null) {
            return;
        }
        fillBannerInfo(stitch, cachedParallaxWidgetInfo, widgetMedia);
        widgetMedia.setCacheEnable(cachedParallaxWidgetInfo.isCached());
        widgetMedia.setUserInteractionEnable(cachedParallaxWidgetInfo.isActive());
    }

    /**
     * Builds the entity matching the render type and info class, or returns null if none matches.
     */
    public Widget convertWidget(Stitch stitch, WidgetInfo widgetInfo) {
        Widget widget = null;
        // Banner render tests the most specific info class first. VideoInfo is a
        // CachedParallaxWidgetInfo, which is a ParallaxWidgetInfo, so testing a broader class
        // earlier would catch the narrower ones. The Banner branch always returns here, with null
        // when the info is none of the three classes.
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Banner) {
            if (widgetInfo instanceof VideoInfo) {
                widget = new WidgetVideo();
                fillCarouselInfo(stitch, (VideoInfo) widgetInfo, (WidgetVideo) widget);
            } else if (widgetInfo instanceof CachedParallaxWidgetInfo) {
                widget = new WidgetMedia();
                fillSliderInfo(stitch, (CachedParallaxWidgetInfo) widgetInfo, (WidgetMedia) widget);
            } else if (widgetInfo instanceof ParallaxWidgetInfo) {
                widget = new WidgetBanner();
                fillBannerInfo(stitch, (ParallaxWidgetInfo) widgetInfo, (WidgetBanner) widget);
            }
            return widget;
        }
        // For every other render, the info must also be of the matching class. A List render whose
        // info is not a LimitedWidgetInfo falls through every later check and ends in null.
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.List && (widgetInfo instanceof LimitedWidgetInfo)) {
            widget = new WidgetList();
            fillListInfo(stitch, (LimitedWidgetInfo) widgetInfo, (WidgetList) widget);
            return widget;
        }
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Card && (widgetInfo instanceof LabelWidgetInfo)) {
            widget = new WidgetCard();
            fillCardInfo(stitch, (LabelWidgetInfo) widgetInfo, (WidgetCard) widget);
            return widget;
        }
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Grid && (widgetInfo instanceof AutofillWidgetInfo)) {
            widget = new WidgetGrid();
            fillGridInfo(stitch, (AutofillWidgetInfo) widgetInfo, (WidgetGrid) widget);
            return widget;
        }
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Native && (widgetInfo instanceof NativeWidgetInfo)) {
            widget = new WidgetNative();
            fillNativeInfo(stitch, (NativeWidgetInfo) widgetInfo, (WidgetNative) widget);
            return widget;
        }
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Pager && (widgetInfo instanceof PagerInfo)) {
            widget = new WidgetPager();
            fillPagerInfo(stitch, (PagerInfo) widgetInfo, (WidgetPager) widget);
            return widget;
        }
        // Container render is mapped only for HideSubscribedInfo, which becomes a
        // WidgetSubscription. A plain ContainerWidgetInfo gets no entity here.
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.Container && (widgetInfo instanceof HideSubscribedInfo)) {
            widget = new WidgetSubscription();
            fillContainerInfo(stitch, (HideSubscribedInfo) widgetInfo, (WidgetSubscription) widget);
            return widget;
        }
        if (widgetInfo.getRender() == WidgetInfo.WidgetRender.RichText && (widgetInfo instanceof RichTextInfo)) {
            widget = new WidgetRichText();
            fillRichTextInfo(stitch, (RichTextInfo) widgetInfo, (WidgetRichText) widget);
            return widget;
        }
        // This null can also arrive as a child entry in a container's widget list, so code reading
        // that list must allow null entries.
        return null;
    }

    /**
     * Package-private, so only code in app.content2 can create a mapper.
     */
    WidgetEntityMapper() {
    }
}
