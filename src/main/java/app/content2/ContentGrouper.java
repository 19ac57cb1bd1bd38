/*
 * Sorts a tree of widgets into separate typed lists, one per layout kind, so callers can fetch,
 * for example, every grid or every web banner at once. The constructor only stores the root list;
 * build() creates fresh lists and walks the tree, and the getters return null until build() has
 * run. The walk recurses into container widgets, so nested widgets are grouped with top-level
 * ones. Each widget is cast to the class its layout implies, so a widget whose class does not
 * match its layout makes build() throw ClassCastException.
 */
package app.content2;

import app.content.ItemType;
import app.content.LayoutType;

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

import java.util.ArrayList;
import java.util.List;

public class ContentGrouper {

	/**
	 * Root widgets as handed to the constructor; only read during build().
	 */
	private final List<Widget> entities;

	private List<WidgetBanner> banners;
	private List<WidgetGrid> grids;
	private List<WidgetCard> cards;
	private List<WidgetList> lists;
	private List<WidgetMedia> webBanners;
	private List<WidgetPager> pagers;
	private List<WidgetNative> natives;
	private List<WidgetSubscription> subscriptions;
	private List<WidgetRichText> richTexts;
	private List<WidgetVideo> videoBanners;

	ContentGrouper(final List<Widget> pWidgets) {
		entities = pWidgets;

	}

	/**
	 * Appends each widget to exactly one list, chosen by the first matching branch, so the order
	 * of checks matters. A Banner layout goes to webBanners when its type is web, to videoBanners
	 * when it is video, and to banners otherwise. Widgets with any other layout are skipped
	 * without error. Depth is unbounded, so a very deep container nesting deepens the recursion to
	 * match.
	 */
	private void groupEntities(final List<Widget> pWidgets) {

		for (final Widget entity : pWidgets) {

			if (LayoutType.Banner.equals(entity.getRender()) && ItemType.web.equals(entity.getType())) {
				webBanners.add((WidgetMedia) entity);
			} else if(LayoutType.Banner.equals(entity.getRender()) && ItemType.video.equals(entity.getType())) {
				videoBanners.add((WidgetVideo) entity);
			}else if (LayoutType.Banner.equals(entity.getRender())) {
				banners.add((WidgetBanner) entity);
			} else if (LayoutType.Grid.equals(entity.getRender())) {
				grids.add((WidgetGrid) entity);
			} else if (LayoutType.Card.equals(entity.getRender())) {
				cards.add((WidgetCard) entity);
			} else if (LayoutType.List.equals(entity.getRender())) {
				lists.add((WidgetList) entity);
			} else if (LayoutType.Pager.equals(entity.getRender())) {
				pagers.add((WidgetPager) entity);
			} else if (LayoutType.Native.equals(entity.getRender())) {
				natives.add((WidgetNative) entity);
			} else if (LayoutType.RichText.equals(entity.getRender())) {
				richTexts.add((WidgetRichText) entity);
			} else if (LayoutType.Container.equals(entity.getRender())) {

				// A subscription container is both recorded here and still walked below, so its
				// children are grouped too; other containers are only walked.
				if (ItemType.SUBSCRIPTION.equals(entity.getType())) {
					subscriptions.add((WidgetSubscription) entity);
				}

				groupEntities(((WidgetContainer) entity).getWidgets());
			}
		}

	}

	/**
	 * Replaces every list before grouping, so calling build() again regroups from scratch rather
	 * than appending duplicates. Returns this so construction and grouping can be chained.
	 */
	public ContentGrouper build() {
		banners = new ArrayList<WidgetBanner>();
		lists = new ArrayList<WidgetList>();
		pagers = new ArrayList<WidgetPager>();
		natives = new ArrayList<WidgetNative>();
		videoBanners = new ArrayList<>();
		webBanners = new ArrayList<WidgetMedia>();
		grids = new ArrayList<WidgetGrid>();
		cards = new ArrayList<WidgetCard>();
		subscriptions = new ArrayList<>();
		richTexts = new ArrayList<>();

		groupEntities(entities);

		return this;
	}

	public List<WidgetBanner> getBanners() {
		return banners;
	}

	public List<WidgetCard> getCards() {
		return cards;
	}

	public List<WidgetGrid> getGrids() {
		return grids;
	}

	public List<WidgetList> getLists() {
		return lists;
	}

	public List<WidgetMedia> getWebBanners() {
		return webBanners;
	}

	public List<WidgetNative> getNatives() {
		return natives;
	}

	public List<WidgetPager> getPagers() {
		return pagers;
	}

	public List<WidgetRichText> getRichTexts() {
		return richTexts;
	}

	public List<WidgetSubscription> getSubscriptions() {
		return subscriptions;
	}

    public List<WidgetVideo> getVideoBanners() {
        return videoBanners;
    }
}
