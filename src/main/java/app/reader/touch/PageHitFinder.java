package app.reader.touch;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

/**
 * Helpers to locate reading zones (targets) of the container's page model.
 */
public abstract class PageHitFinder {

    /**
     * Wraps the target information inside a {@link PageHitTarget} object.
     *
     * @param container     the reader container.
     * @param point         the matching point.
     * @param pageIndex     the page index.
     * @param elementIndex  the element index.
     * @param page          the reading model that contains the target.
     * @return the built hit target.
     */
    public static PageHitTarget createTarget(LayoutContainer container, Constants.Point2 point, int pageIndex, int elementIndex, ReadingMotion page) {
        // Builds the target through setters, so it is fully filled in only after all four calls
        // have run.
        PageHitTarget hitTarget = new PageHitTarget(container);
        hitTarget.setPoint(point);
        hitTarget.setPageIndex(pageIndex);
        hitTarget.setElementIndex(elementIndex);
        hitTarget.setPage(page);
        return hitTarget;
    }

    /**
     * Finds a hit target at the provided point.
     *
     * @param container   the reader container.
     * @param rect        the page frame rectangle.
     * @param point       the touched point.
     * @param contentSize the offset added to each zone origin.
     * @return the matching {@link PageHitTarget} or {@code null}.
     */
    public static PageHitTarget findTargetAt(LayoutContainer container, Constants.Rect rect, Constants.Point2 point, Constants.Size contentSize) {
        // A null container or page model yields no target instead of an exception.
        if (container == null || container.getPageModel() == null) {
            return null;
        }

        List<ReadingMotion> modelList = container.getPageModel().getReadingMotions();
        Constants.Rect zoneFrame = new Constants.Rect();
        // -1 marks "no match" and is checked after the loop.
        int pageIndex = -1;
        int elementIndex = -1;
        if (modelList != null) {
            // The page counter advances even for null pages, so the indexes still match positions
            // in modelList.
            int currentPage = 0;
            for (ReadingMotion pageModel : modelList) {
                if (pageModel != null && pageModel.getZones() != null) {
                    int currentElement = 0;
                    for (ReadingZone zone : pageModel.getZones()) {
                        // Zone frames are relative to the page; e.g. origin.x 0.25 on a 400-wide
                        // rect at x 10 with contentSize.width 5 gives 10 + 100 + 5 = 115.
                        zoneFrame.origin.x = rect.origin.x + zone.getBounds().origin.x * rect.size.width + contentSize.width;
                        zoneFrame.origin.y = rect.origin.y + zone.getBounds().origin.y * rect.size.height + contentSize.height;
                        zoneFrame.size.width = zone.getBounds().size.width * rect.size.width;
                        zoneFrame.size.height = zone.getBounds().size.height * rect.size.height;
                        // The loop keeps going after a hit, so when zones overlap the last
                        // matching zone wins.
                        if (zoneFrame.contains(point)) {
                            elementIndex = currentElement;
                            pageIndex = currentPage;
                        }
                        currentElement++;
                    }
                }
                currentPage++;
            }
        }
        // Both indexes are set together, so either check alone would be enough.
        if (pageIndex == -1 || elementIndex == -1) {
            return null;
        }
        container.invalidate();
        // pageIndex here is always a valid position in modelList, because it was counted while
        // walking that list.
        return createTarget(container, point, pageIndex, elementIndex, modelList.get(pageIndex));
    }

    /**
     * Finds the target that overlaps the most visible area.
     */
    public static PageHitTarget findLargestOverlapTarget(LayoutContainer container, Constants.Rect containerFrame,
                                                         Constants.Rect visibleFrame, Constants.Size startOffset) {
        double largestOverlapPercent = 0.0d;
        Constants.Point2 finalPoint = new Constants.Point2(0.0, 0.0);
        // Unlike findTargetAt, this method has no null checks, so the container, its page model,
        // each page and their zone lists must all be non-null.
        List<ReadingMotion> pageModels = container.getPageModel().getReadingMotions();
        int n = pageModels.size();
        Constants.Rect overlap = new Constants.Rect();
        Constants.Rect zoneFrame = new Constants.Rect();
        int resultingPageIndex = -1;
        int resultingElementIndex = -1;

        for (int pageIndex = 0; pageIndex < n; pageIndex++) {
            ReadingMotion page = pageModels.get(pageIndex);
            int elementCount = page.getZones().size();

            for (int elementIndex = 0; elementIndex < elementCount; elementIndex++) {
                ReadingZone zone = page.getZones().get(elementIndex);

                // Same scaling as findTargetAt, but without the content offset.
                zoneFrame.origin.x = containerFrame.origin.x + (zone.getBounds().origin.x * containerFrame.size.width);
                zoneFrame.origin.y = containerFrame.origin.y + (zone.getBounds().origin.y * containerFrame.size.height);
                zoneFrame.size.width = zone.getBounds().size.width * containerFrame.size.width;
                zoneFrame.size.height = zone.getBounds().size.height * containerFrame.size.height;

                // The overlap is rebuilt from zoneFrame for each zone because the intersection
                // overwrites it.
                overlap.set(zoneFrame);
                visibleFrame.intersect(overlap);

                // The share of the zone that is visible; e.g. a 100x50 zone with a 50x50 overlap
                // gives 50%. A zone with zero area divides by zero.
                double zoneOverlap = ((overlap.size.width * overlap.size.height) / (zoneFrame.size.width * zoneFrame.size.height) * 100.0);
                // Strictly greater, so on a tie the earlier zone is kept, and a zone with 0%
                // overlap is never chosen.
                if (zoneOverlap > largestOverlapPercent) {
                    // The point is read before the origin is shifted, so the returned point stays
                    // in screen coordinates.
                    finalPoint = new Constants.Point2(overlap.origin.x, overlap.origin.y);
                    // Shift the overlap origin by the container origin and the start offset.
                    overlap.origin.x = overlap.origin.x - containerFrame.origin.x + startOffset.width;
                    overlap.origin.y = overlap.origin.y - containerFrame.origin.y + startOffset.height;
                    container.setDebugReadingMotion((Constants.Rect) overlap.clone());
                    largestOverlapPercent = zoneOverlap;
                    resultingPageIndex = pageIndex;
                    resultingElementIndex = elementIndex;
                }

            }
        }

        // Stays -1 when no zone had any visible area.
        if (resultingPageIndex == -1 || resultingElementIndex == -1) {
            return null;
        }

        container.invalidate();
        pageModels.get(resultingPageIndex);
        return createTarget(
                container,
                finalPoint,
                resultingPageIndex,
                resultingElementIndex,
                pageModels.get(resultingPageIndex));
    }
}
