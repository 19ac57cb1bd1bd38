/*
 * Shows a widget's featured items in a FeaturedPagerView and opens whatever a tapped item links
 * to. The constructor builds the page indicator drawable and the auto-scroll settings, creates the
 * pager and calls updateModel. updateModel turns on the loading overlay and asks the featured
 * service to fetch, with this view as listener. onFeaturedLoaded turns the overlay off and wraps
 * each item in a CellViewItem whose model depends on the media type. Taps arrive in
 * onCellViewItem, which reports the item through registerItemCallback and then opens a detail
 * screen, a deep link or a video, chosen by link type.
 */
package featured;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

import com.ralvavan.dp.kioskkit.model.Category;
import com.ralvavan.dp.kioskkit.model.FeaturedItem;
import com.ralvavan.dp.kioskkit.model.Issue;
import com.ralvavan.dp.kioskkit.model.Title;
import com.ralvavan.stitch.domain.model.info.ItemContent;
import com.ralvavan.stitch.presentation.entity.WidgetPager;
import com.ralvavan.stitch.presentation.model.cellview.CellViewItem;
import com.ralvavan.stitch.presentation.model.cellview.VideoCellViewModel;
import com.ralvavan.stitch.presentation.model.cellview.RaldaViaViewModel;
import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.graphics.AQColorUtils;
import com.ralvavan.utils.service.error.ConnectionError;

import app.cellview.CellViewItemListener;
import app.deeplink2.DeepLinkHandler;
import app.deeplink2.IntentCallback;
import app.kiosk.widget.WidgetActionHandler;
import app.stitch.StitchQuery;
import app.cyneza.CyneZaManager;
import app.widget.view.AbsWidgetView;
import builder.SubtitledContentBuilder;

import app.callback.CellActions;

import res.ColorRes;
import res.DrawableRes;
import resources.StringRes;

import java.util.ArrayList;
import java.util.List;

import kiosk2.KioskIntentFactory;

import app.graphics.LoadingOverlay;

import pager.FeaturedPagerView;

import app.builder.IdCallback;
import request.StoreModelRequestManager;

import app.service2.FeaturedItemsService;

public class FeaturedView extends AbsWidgetView<WidgetPager> implements CellActions, CellViewItemListener
{
    private WidgetPager model2;

    private FeaturedPagerView listView;

    /**
     * Resolves tapped items for registerItemCallback.
     */
    private WidgetActionHandler linkResolver = new WidgetActionHandler();
    /**
     * Replaced with a new list on each successful, non-empty load.
     */
    private List<CellViewItem> items;
    private FeaturedItemsService settings;

    private boolean loaded = false;

    public FeaturedView(Context context)
    {
        // With no model the fetch is skipped, so nothing loads until updateModel receives a
        // non-null one.
        this(context, null);
    }

    public FeaturedView(Context context, WidgetPager model)
    {
        super(context);

        settings = CyneZaManager.getInstance().getControllerFactory().createBuilder();

        setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        int property = getResources().getColor(ColorRes.featuredIndicatorColor);
        // Selected dots show the indicator color; other dots show a variant shifted by 0.2 in
        // luminosity, downward when luminance is above 0.2 and upward otherwise.
        StateListDrawable pressedDrawable = new StateListDrawable();
        // Darken bright colors, lighten dark ones
        int darkColor = ColorUtils.calculateLuminance(property) > 0.2F ? AQColorUtils.shiftLuminosity(property, -0.2F)
                : AQColorUtils.shiftLuminosity(property, 0.2F);
        // mutate() gives this drawable its own state, so its color filter does not reach other
        // drawables from the same resource. The copy below is mutated for the same reason, which
        // keeps the two filters apart.
        Drawable drawablePressed = getResources().getDrawable(DrawableRes.featuredIndicator).mutate();
        Drawable drawableUnpressed = drawablePressed.getConstantState().newDrawable().mutate();
        drawablePressed.setColorFilter(property, PorterDuff.Mode.MULTIPLY);
        drawableUnpressed.setColorFilter(darkColor, PorterDuff.Mode.MULTIPLY);
        // A StateListDrawable uses the first matching entry, and an empty state set matches
        // everything, so the default must be added after the selected entry.
        pressedDrawable.addState(new int[] { android.R.attr.state_selected }, drawablePressed);
        pressedDrawable.addState(new int[0], drawableUnpressed);
        boolean autoScroll = false;
        final String autoScrollStr = getResources().getString(StringRes.featuredAutoScroll);
        // Only the exact string "true" enables auto-scroll.
        if(autoScrollStr != null && autoScrollStr.contentEquals("true")) autoScroll = true;
        int autoScrollDelay = 0;
        // A delay string that is not an integer leaves the delay at 0.
        try {
            autoScrollDelay = Integer.valueOf(getResources().getString(StringRes.featuredAutoScrollDelay));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        listView = new FeaturedPagerView(context, autoScroll, autoScrollDelay, pressedDrawable, CyneZaManager.getInstance().getTintDrawable(context));
        addView(listView);

        updateModel(model);
    }

    /**
     * Hides the overlay whatever the outcome. On error, or with null or empty items, the pager
     * keeps its current items.
     */
    @Override
    public void onFeaturedLoaded(List<FeaturedItem> items, ConnectionError error) {
        LoadingOverlay.setLoadingVisible(this, false);

        if(error == null || ConnectionError.isSuccess(error))
        {
            if(items != null && !items.isEmpty())
            {
                this.items = new ArrayList<>();
                // Each model is marked clickable exactly when the link type is not none.
                for(FeaturedItem item: items) {

                    // web and video items get models built from the media source; every other
                    // media type gets a StitchQuery built from the parallaxed element data.
                    switch (item.getMediaType())
                    {
                        case web:
                            this.items.add(
                                    new CellViewItem(
                                            item.getId(),
                                            new RaldaViaViewModel(
                                                    item.getLinkType(),
                                                    item.getLinkSource(),
                                                    item.getMediaSrc(),
                                                    !item.getLinkType().equals(ItemContent.LinkType.none),
                                                    item.getBackgroundImageList()
                                            ),
                                            item.getMediaType(),
                                            this));
                            break;
                        case video:
                            this.items.add(
                                    new CellViewItem(
                                            item.getId(),
                                            new VideoCellViewModel(
                                                    item.getLinkType(),
                                                    item.getLinkSource(),
                                                    item.getMediaSrc(),
                                                    !item.getLinkType().equals(ItemContent.LinkType.none),
                                                    item.getBackgroundImageList()
                                            ),
                                            item.getMediaType(),
                                            this));
                            break;
                        default:
                            this.items.add(
                                    new CellViewItem(
                                            item.getId(),
                                            new StitchQuery(
                                                    item.getLinkType(),
                                                    item.getLinkSource(),
                                                    item.getParallaxedElementIdsList(),
                                                    !item.getLinkType().equals(ItemContent.LinkType.none),
                                                    item.getParallaxedElementHtml(),
                                                    item.getBackgroundImageList(),
                                                    item.getParallaxedBackgroundIdList()
                                            ),
                                            item.getMediaType(),
                                            this));
                    }



                }

                 // The pager receives the whole list at once, after every item is converted.
                 listView.setItems(this.items);
            }

        }
    }

    @Override
    public void onCellViewItem(CellViewItem cellViewItem) {

        // A null item is ignored. Any other item is reported through registerItemCallback before
        // its link is followed, even when it has no link source.
        if(cellViewItem != null) {
            this.registerItemCallback(cellViewItem);

            String linkSource = cellViewItem.getModel().getLinkUrl();
            ItemContent.LinkType linkType = cellViewItem.getModel().getLinkType();

            if(linkSource != null)
            {

                Intent intent = null;
                Class<?> itemClass = null;
                // category, title and issue links all open the settings-based detail intent and
                // differ only in the class extra.
                if (linkType == ItemContent.LinkType.category) {
                    itemClass = Category.class;
                } else if (linkType == ItemContent.LinkType.title) {
                    itemClass = Title.class;
                } else if (linkType == ItemContent.LinkType.issue) {
                    itemClass = Issue.class;
                }

                if (itemClass != null) {
                    intent = createDetailIntent(itemClass, linkSource);
                } else if (linkType == ItemContent.LinkType.url) {

                    Uri uri = Uri.parse(linkSource);
                    final DeepLinkHandler deepLinkHandler = CyneZaManager.getInstance().getDeepLinkHandler();

                    // The handler's callback hides this overlay and starts the resolved intent
                    // itself; intent stays null on this path, so the launch below is skipped.
                    LoadingOverlay.showLoadingFor(this, 3000L);

                    // The view's Context must be an AppCompatActivity here; the link is tagged as
                    // coming from a banner.
                    deepLinkHandler.open((AppCompatActivity) getContext(), Uri.parse(linkSource), new IntentCallback()
                    {
                        @Override
                        public void handleIntent(Intent intent)
                        {

                            LoadingOverlay.setLoadingVisible(FeaturedView.this, false);
                            if (intent != null) {
                                getContext().startActivity(intent);
                            }
                        }
                    }, DeepLinkHandler.DeepLinkSource.deepLinkFromBanner);
                }
                else if (linkType == ItemContent.LinkType.video)
                    intent = createVideoIntent(Uri.parse(linkSource));


                // A missing target activity is logged rather than thrown.
                if (intent != null) {
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Log.e("DeepLink", "ActivityNotFoundException : " + anfe.getMessage());
                    }
                }
            }

        }
    }

    /**
     * Starts from the factory's settings intent and adds the item class and id as extras for the
     * receiving screen to read.
     */
    public Intent createDetailIntent(Class<?> itemClass, String itemId)
    {
        KioskIntentFactory intentFactory = CyneZaManager.getInstance().getIntentFactory();
        Intent intent = intentFactory.getSettingsIntent(getContext());
        intent.putExtra("EXTRA_ITEM_CLASS", itemClass);
        intent.putExtra("EXTRA_ITEM_ID", itemId);

        return intent;
    }

    /**
     * Leaves the choice of player to the system: any activity that handles ACTION_VIEW for a video
     * MIME type can open it.
     */
    public Intent createVideoIntent(Uri videoUri)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(videoUri, "video/*");

        return intent;
    }

    @Override
    public boolean consumesTouch() {
        return true;
    }

    @Override
    public int getType()
    {
        // Requires a model set through a non-null updateModel; model2 is null until then.
        return model2.getType().getType();
    }


    @Override
    public void onParentScrolled(int scrollY, int oldScrollY, int height) {}


    @Override
    public void updateModel(WidgetPager model)
    {
        // A null model skips the fetch but still shows the loading overlay, which onFeaturedLoaded
        // hides.
        if(model != null){
            super.updateModel(model);
            model2 = model;
            listView.setUniqueId(model.getId());
            settings.fetch(model2, this);
        }
        LoadingOverlay.setLoadingVisible(this, true);
    }

    public void registerItemCallback(final CellViewItem viewItem)
    {

        // When linkResolver yields a string, it is sent through a new request manager only if a
        // SubtitledContentBuilder service is registered, tagged with this widget, its id and
        // priority 5.
        linkResolver.resolveCellItem(viewItem, new IdCallback()
        {

            @Override
            public void onResult(String s)
            {
                StoreModelRequestManager requestManager = CyneZaManager.getInstance().getControllerFactory().createHelper();
                SubtitledContentBuilder builder = ServiceLocator.getInstance().getService(SubtitledContentBuilder.class);
                if(builder != null)
                {
                    builder.setText(s).setWidget(model2).setMetadata(model2.getId()).setPriority(5);
                    requestManager.handleRequest(builder);
                }

            }
        });
    }

}
