/*
 * Drives the reflow overlay. createView resolves reader services from the context, registers for
 * location changes, picks a primary and a secondary document source, and inflates the overlay
 * view. On each location change it looks up the secondary source's items at the new locations,
 * wraps them as themed ThemeEntry objects with this controller as tap listener, and passes them to
 * the view. A tap jumps to the first location related to the tapped item and closes the article
 * list. createView must run before the other callbacks, and release undoes its listener
 * registration.
 */
package com.ralvavan.dp.reader.reflownextgen;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralvavan.dp.reader.overlay.OverlayView;
import com.ralvavan.dp.reader.sdk.AVEReaderContext;
import com.ralvavan.dp.reader.sdk.Location;
import com.ralvavan.dp.reader.sdk.LocationNavigator;
import com.ralvavan.dp.reader.sdk.ReaderDocumentService;
import com.ralvavan.dp.reader.sdk.ReaderLocationService;
import com.ralvavan.dp.reader.sdk.UserInterfaceService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.reader.stats.LayoutIds;

import app.theme.model.ThemeEntry;

public class ReflowNextgenOverlayController implements OverlayView.OverlayViewFactory, LocationNavigator.LocationListener2, ThemeEntry.OnTapListener {

    // FIELDS
    private ReflowNextgenOverlayView overlayView = null;
    private LocationNavigator navigationService;
    private ReaderLocationService locationService;
    private ReaderDocumentService articleRepository;
    private UserInterfaceService uiService;
    private ReaderLocationService.ReaderDocumentInfo primarySource;
    private ReaderLocationService.ReaderDocumentInfo secondarySource;

    // METHODS
    @Override
    public View createView(AVEReaderContext context, ViewGroup container) {
        // Through AVEReaderContext.getService, codes 0, 3, 1 and 9 resolve to ReaderNavigator,
        // DefaultDocumentService, DefaultLocationService and UserInterfaceManager. Each cast
        // therefore relies on those types implementing the cast interfaces.
        this.navigationService = (LocationNavigator) context.getService(0);
        navigationService.addLocationListener(this);
        this.articleRepository = (ReaderDocumentService) context.getService(3);
        this.locationService = (ReaderLocationService) context.getService(1);
        this.uiService = (UserInterfaceService) context.getService(9);
        {
            final Map<String, ReaderLocationService.ReaderDocumentInfo> sources = locationService.getDocumentInfos(new int[]{0});
            if (!sources.isEmpty()) {
                // Takes whichever entry the map yields first. If the map is empty the field stays
                // null, and onLocationsChanged then does nothing.
                this.primarySource = sources.values().iterator().next();
            }
        }
        {
            final Map<String, ReaderLocationService.ReaderDocumentInfo> sources = locationService.getDocumentInfos(new int[]{2});
            if (!sources.isEmpty()) {
                this.secondarySource = sources.values().iterator().next();
            }
        }
        // Inflated with attachToRoot false, so the caller adds the returned view to the container.
        this.overlayView = (ReflowNextgenOverlayView) LayoutInflater.from(context).inflate(LayoutIds.reflow_nextgen_overlay, container, false);
        return overlayView;
    }

    @Override
    public void onLocationsChanged(List<Location> locations) {
        // Both sources must exist, because items are looked up in the secondary document.
        if (primarySource == null || secondarySource == null) return;

        final Map<Location, List<ReaderDocumentService.DocumentItem>> articleItems =
                articleRepository.getItemsByLocation(locations, secondarySource.getDocumentId());
        // With no items the method returns without touching the view, so the previous articles and
        // count stay shown.
        if (articleItems == null || articleItems.isEmpty()) return;

        // A set, so entries that ThemeEntry's equals treats as the same are kept once even when
        // several locations list them. The list passed on follows the set's iteration order.
        final Set<ThemeEntry> articles = new HashSet<>();
        for (final List<ReaderDocumentService.DocumentItem> locationArticles : articleItems.values()) {
            for (final ReaderDocumentService.DocumentItem article : locationArticles) {
                final ThemeEntry themeArticle = new ThemeEntry();
                themeArticle.setInfo(article);
                // Each entry captures the theme that is current at this moment.
                themeArticle.setTheme(uiService.getCurrentTheme());
                themeArticle.setListener(this);
                articles.add(themeArticle);
            }
        }
        overlayView.setArticles(new ArrayList<>(articles));
    }

    @Override
    public void onTap(ThemeEntry themeArticle, Point point) {
        // Maps the tapped item's location in the secondary document to related locations and uses
        // only the first.
        final Location toArticle =
                locationService.getRelatedLocations(secondarySource.getDocumentId(), themeArticle.getInfo().getLocation()).get(0);
        // The cell's screen point goes along with the target; the list dialog is then dismissed.
        navigationService.goToLocation(toArticle, true, point);
        overlayView.hideArticles();
    }


    @Override
    public void onInsetsChanged(Rect insets) {
        overlayView.setInsets(insets);
    }

    @Override
    public void release() {
        // Undoes the registration made in createView.
        navigationService.removeLocationListener(this);
    }

    @Override
    public void onThemeChanged(UserInterfaceService.Theme theme) {
       theme.applyTo(overlayView);
    }
}
