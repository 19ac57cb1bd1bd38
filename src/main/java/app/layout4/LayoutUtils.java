package app.layout4;

import com.ralvavan.dp.reader.engine.navigation.LayoutContainer;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import java.util.List;

/**
 * The zones a navigator steps through, and which of them a point hits.
 */
public final class LayoutUtils {

    private LayoutUtils() {
    }

    /**
     * The motion's zones, text and title zones cut into slices that fit the screen at the given
     * zoom over the container's page.
     */
    public static List<ReadingZone> getLayoutElements(LayoutContainer container, ReadingMotion motion, float zoom) {
        return motion.splitTextZones(container.getOriginalSize(), zoom);
    }

    /**
     * Index of the zone whose frame contains the point, -1 if none. Zone bounds are fractions of
     * the page frame, shifted by the content offsets; when zones overlap the last one wins.
     */
    public static int findHitIndex(List<ReadingZone> zones, Constants.Rect frame, Constants.Point2 point, Constants.Size offsets) {
        int hit = -1;
        if (zones == null || point == null) {
            return hit;
        }
        for (int i = 0; i < zones.size(); i++) {
            Constants.Rect bounds = zones.get(i).getBounds();
            Constants.Rect zoneFrame = new Constants.Rect(
                    frame.origin.x + bounds.origin.x * frame.size.width + offsets.width,
                    frame.origin.y + bounds.origin.y * frame.size.height + offsets.height,
                    bounds.size.width * frame.size.width,
                    bounds.size.height * frame.size.height);
            if (zoneFrame.contains(point)) {
                hit = i;
            }
        }
        return hit;
    }
}
