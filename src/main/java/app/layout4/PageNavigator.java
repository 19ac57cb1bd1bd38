/*
 * Tracks a position in a list of reading zones and merges neighbouring zones into one spread that
 * can be shown at a single zoom. setupForContainer and reset2 clear the state and load the zone
 * list for a chosen reading motion, while findPageAt and navigateTo locate the zone under a point
 * through LayoutUtils.findHitIndex. After a spread is built, index holds one end of it and offset
 * the signed count of zones merged beyond that end, so subclasses step on by adding offset to
 * index. forward records which way the last spread was grown.
 */
package app.layout4;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.ArrayList;
import java.util.List;

public abstract class PageNavigator extends AbstractNavigator {
    /**
     * Anchor zone of the last spread; -1 after reset2, so a forward step (index + 1) lands on zone
     * 0.
     */
    protected int                      index;
    /**
     * Zones merged past index: positive when grown forward or around, negative when
     * buildDirectionalSpread grows backward.
     */
    protected int                      offset;
    /**
     * Direction of the last spread build; subclasses add offset to index only when stepping the
     * same way.
     */
    protected boolean                  forward;
    /**
     * Zones of the current reading motion in reading order; buildDirectionalSpread adopts whatever
     * list it is passed.
     */
    private List<ReadingZone> pages;

    /**
     * Reloads the zones for the motion, finds the zone under the point and builds a spread around
     * it. A negative hit index is clamped to 0, so the first zone is used then.
     */
    protected ReadingZone findPageAt(Constants.Point2 point, ReadingMotion motion) {
        ReadingZone uidrawable = null;
        Constants.Rect rFrame = null;
        LayoutContainer container = getContainer();
        // The frame is the container origin with its original size times its scale, i.e. its shown
        // extent; an original width of 600 at scale 1.5 gives 900.
        rFrame = new Constants.Rect(container.getBounds().origin.x, container.getBounds().origin.y,
                container.getOriginalSize().width * container.getScale(), container.getOriginalSize().height * container.getScale());
        Constants.Size offsets = new Constants.Size(container.getPaddingLeft(), container.getPaddingTop());
        setPages(LayoutUtils.getLayoutElements(getContainer(), motion, maxZoom));
        index = Math.max(LayoutUtils.findHitIndex(getPages(), rFrame, point, offsets), 0);
        uidrawable = buildSpreadAround(getPages(), index, true, false);
        return uidrawable;
    }

    @Override
    public void navigateTo(LayoutContainer container, Constants.Point2 point, int motionIndex) {
        super.navigateTo(container, point, motionIndex);
        // setupForContainer runs after super so the state it clears and the zones it loads belong
        // to the container just bound.
        setupForContainer(container, motionIndex);
        if (point != null) {
            Constants.Rect rFrame = null;
            container = getContainer();
            rFrame = new Constants.Rect(container.getBounds().origin.x, container.getBounds().origin.y,
                    container.getOriginalSize().width * container.getScale(), container.getOriginalSize().height * container.getScale());
            Constants.Size offsets = new Constants.Size(container.getPaddingLeft(), container.getPaddingTop());
            // Stored as findHitIndex returns it, without the clamp findPageAt applies.
            index = LayoutUtils.findHitIndex(getPages(), rFrame, point, offsets);
            offset = 0;
        }
    }

    /**
     * Clears state through reset2, binds the container and reads its motions. Zones load only when
     * motionIndex names an existing motion, so -1 (as initForContainer passes) leaves the list
     * empty and index at -1.
     */
    public void setupForContainer(LayoutContainer container, int motionIndex) {
        reset2();
        prepare(container);
        // maxZoom is set first because getLayoutElements takes it when computing zones.
        maxZoom = (float)getContainer().getZoomMax();
        setMotions(container.getPageModel().getReadingMotions());
        if (motionIndex != -1 && motionIndex < getMotions().size()) {
            setReadingMotion(getMotions().get(motionIndex));
            setPages(LayoutUtils.getLayoutElements(getContainer(), getCurrentMotion(), maxZoom));
            animating = true;
            index = -1;
            offset = 0;
        }
    }


    // Grows the zone with the following (or preceding) zones as long as they still fit
    // at the zoom of the first one; optionally also with the zones before it.
    protected ReadingZone buildDirectionalSpread(List<ReadingZone> pages, int index, boolean isForward, boolean checkPrevious) {
        this.pages = pages;
        ReadingZone spread = new ReadingZone();
        spread.setBounds(pages.get(index).getBounds());
        Constants.Rect mergedBounds = spread.getBounds();
        double scale = zoomForRect(mergedBounds);
        // Marks the spread as zoomed in when its zoom exceeds 95% of currentZoom plus 0.3; at
        // currentZoom 1.0 the threshold is 1.235.
        zoomedIn = scale > (currentZoom + 0.3) * 0.95f;
        offset = 0;
        forward = isForward;
        // Forward growth stops before the list size; backward growth uses endIndex 0 and stops
        // after zone 0.
        int endIndex = this.pages.size();
        int step;
        if (!isForward) {
            step = -1;
            endIndex = 0;
        } else {
            step = 1;
        }
        boolean fits = true;
        // endIndex == 0 selects the backward test absIndex >= 0, otherwise absIndex < size
        // applies; the first zone that does not fit ends the loop, so no zone is skipped.
        for (int absIndex = index + step;
             ((absIndex < endIndex && endIndex != 0) || (absIndex >= endIndex && endIndex == 0)) && fits;
             absIndex += step) {
            Constants.Rect pageBounds = this.pages.get(absIndex).getBounds();
            mergedBounds = mergedBounds.union(pageBounds);
            if (isCloseEnough(mergedBounds, pageBounds, scale)) {
                offset += step;
                spread.setBounds(mergedBounds);
            } else {
                fits = false;
            }
        }
        // Forward builds may also absorb preceding zones. Each moves this.index back one and adds
        // one to offset, so index + offset still names the last zone: anchor 5 with 6 and 7 merged
        // gives offset 2, and taking 4 gives index 4, offset 3.
        if (checkPrevious && isForward) {
            Constants.Rect previousBounds = spread.getBounds();
            boolean fitsPrevious = true;
            for (int absIndex = index - 1; absIndex >= 0 && fitsPrevious; absIndex--) {
                Constants.Rect pageBounds = this.pages.get(absIndex).getBounds();
                // Unions start from the spread already grown forward, so each check covers the
                // whole spread.
                previousBounds = previousBounds.union(pageBounds);
                if (isCloseEnough(previousBounds, pageBounds, scale)) {
                    this.index = absIndex;
                    ++offset;
                    spread.setBounds(previousBounds);
                } else {
                    fitsPrevious = false;
                }
            }
        }
        return spread;
    }


    /**
     * Returns null when index is past the list end. Otherwise grows the spread alternately one
     * zone back and one forward, each side stopping at its first zone trySnapRect rejects or at
     * the list edge. index ends on the earliest zone taken and offset counts every zone added, so
     * index + offset is the last zone.
     */
    protected ReadingZone buildSpreadAround(List<ReadingZone> pages, int index, boolean isForward, boolean checkPrevious) {
        ReadingZone spread = null;
        if (index < pages.size()) {
            spread = new ReadingZone();
            ReadingZone current = pages.get(index);
            spread.setBounds(current.getBounds());
            Constants.Rect mergedBounds = spread.getBounds();
            double scale = zoomForRect(mergedBounds);
            zoomedIn = scale > (currentZoom + 0.3) * 0.95f;
            // Every side step is checked against the first zone's zoom, not the zoom of the
            // growing spread.
            double originalScale = scale;
            offset = 0;
            forward = isForward;
            int nextIndex = index + 1;
            int previousIndex = index - 1;
            boolean forwardFits = true;
            boolean backwardFits = true;
            int count = this.pages.size();
            // Ends once both sides have stopped; a side at a list edge is marked stopped in its
            // else branch.
            while (forwardFits || backwardFits) {
                if (previousIndex >= 0 && backwardFits) {
                    current = this.pages.get(previousIndex);
                    backwardFits = trySnapRect(mergedBounds, current.getBounds(), originalScale, spread);
                    if (backwardFits) {
                        this.index = previousIndex;
                        ++offset;
                    }
                    --previousIndex;
                } else {
                    backwardFits = false;
                }
                if (nextIndex < count && forwardFits) {
                    current = this.pages.get(nextIndex);
                    forwardFits = trySnapRect(mergedBounds, current.getBounds(), originalScale, spread);
                    if (forwardFits)
                        ++offset;
                    ++nextIndex;
                } else {
                    forwardFits = false;
                }
            }
        }
        return spread;
    }

    @Override
    public Object clone() {
        PageNavigator navigator = (PageNavigator)super.clone();
        // The list is copied, so reset2 clearing one navigator's list leaves the clone's intact.
        if (getPages() != null)
            navigator.setPages(new ArrayList<ReadingZone>(getPages()));
        navigator.index = index;
        navigator.offset = offset;
        return navigator;
    }

    @Override
    public void reset2() {
        super.reset2();
        index = -1;
        offset = 0;
        forward = true;
        // The existing list is cleared in place, so a list earlier obtained from getPages is
        // emptied too.
        if (pages != null)
            pages.clear();
        else
            pages = new ArrayList<ReadingZone>();
    }


    public int getCurrentIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }

    public List<ReadingZone> getPages() {
        return pages;
    }

    /**
     * Passing -1 chooses no motion, so the container is bound but no zones load.
     */
    public void initForContainer(LayoutContainer container) {
        setupForContainer(container, -1);
    }

    public void setCurrentIndex(int index) {
        this.index = index;
    }

    public void setPages(List<ReadingZone> pages) {
        this.pages = pages;
    }
}
