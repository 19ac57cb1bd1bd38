/*
 * Replaces each page's reading motions with a single one built from raldenor data, pairing pages
 * in article, layout, page order with spreads by position. The motions are linked through previous
 * and next references across the whole document, not per layout. Each panel becomes an image zone
 * whose bubbles are split into shot rectangles and annotation points by kind. A spread with no
 * panels gets filler zones covering the page or the two halves of a two-page spread.
 */
package app.zone;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;
import com.ralvavan.dp.reader.model.Spread;

import app.keyvalue.AnnotationPoint;
import raldenor.RaldenorBubble;
import raldenor.RaldenorModel;
import raldenor.RaldenorSpread;
import raldenor.RaldenorPanel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns raldenor data into reading motions and zones on the pages of a document.
 */
public abstract class ZoneBuilder {
    private static ReadingZone buildZone(final RaldenorPanel zone) {
        ReadingZone result = new ReadingZone();
        result.setBounds(new Constants.Rect(zone.positionX, zone.positionY, zone.width, zone.height));
        result.setSceneId(zone.getPanelId());
        result.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

        // A panel without bubbles yields a zone with bounds, id and type only, and no shots or
        // annotations set.
        if (zone.getBubbles() != null) {
            List<String> shotsOrder = new ArrayList<>();
            Map<String, Constants.Rect> shots = new HashMap<>();

            List<String> annotationIds = new ArrayList<>();
            Map<String, AnnotationPoint> annotations = new HashMap<>();

            // Shot order follows the iteration order of the bubble map's values.
            for (RaldenorBubble element : zone.getBubbles().values()) {
                // Kind "point" (any case) becomes an annotation that keeps only its position.
                // Every other kind becomes a shot with a full rectangle.
                if (!element.getKind().equalsIgnoreCase("point")) {
                    shotsOrder.add(element.getBubbleId());
                    shots.put(element.getBubbleId(), new Constants.Rect(element.positionX, element.positionY, element.width, element.height));
                } else {
                    annotationIds.add(element.getBubbleId());
                    annotations.put(element.getBubbleId(), new AnnotationPoint(element.getBubbleId(), new Constants.Point2(element.positionX, element.positionY)));
                }
            }

            result.addShots(shotsOrder);
            result.setShotRects(shots);
            result.setAnnotations(annotationIds);
            result.setAnnotationPoints(annotations);
        }
        return result;
    }

    private static ArrayList<ReadingZone> buildZones(final RaldenorSpread spread, Page p, boolean isRightToLeft) {
        if (spread == null) {
            // A null spread gives a null zone list rather than an empty one.
            return null;
        }

        List<RaldenorPanel> zones = spread.getPanels();

        ArrayList<ReadingZone> result = new ArrayList<ReadingZone>();

        if (zones == null || zones.isEmpty()) {
            // A null page with no panels gives an empty list.
            if (p != null) {
                if (p instanceof Spread) {
                    Spread cSpread = (Spread) p;
                    if (cSpread.getPageCount() == 2) {
                        ReadingZone rz1 = new ReadingZone();
                        // Left half: x starts at 0.0001 and, with width 0.4999, ends at 0.5. The
                        // right half starts at 0.5001 and ends at 1.0, so the two halves never
                        // touch.
                        rz1.setBounds(new Constants.Rect(0.0001, 0.0001, 0.4999, 0.9999));
                        // In right-to-left reading the left half takes the second page's numbers and
                        // is placed second in the list.
                        if (isRightToLeft) {
                            rz1.setSceneId("RZ_CREATED_FOR_FILLING_" + cSpread.getPages().get(1).getPageNumbers());
                        } else {
                            rz1.setSceneId("RZ_CREATED_FOR_FILLING_" + cSpread.getPages().get(0).getPageNumbers());
                        }
                        rz1.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                        ReadingZone rz2 = new ReadingZone();
                        rz2.setBounds(new Constants.Rect(0.5001, 0.0001, 0.4999, 0.9999));
                        if (isRightToLeft) {
                            rz2.setSceneId("RZ_CREATED_FOR_FILLING_" + cSpread.getPages().get(0).getPageNumbers());
                        } else {
                            rz2.setSceneId("RZ_CREATED_FOR_FILLING_" + cSpread.getPages().get(1).getPageNumbers());
                        }
                        rz2.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);

                        // Right to left puts the right half first, so reading goes right then
                        // left.
                        if (isRightToLeft) {
                            result.add(rz2);
                            result.add(rz1);
                        } else {
                            result.add(rz1);
                            result.add(rz2);
                        }
                    } else {
                        // Any page count other than 2 gets one full-page zone named after the
                        // first page.
                        ReadingZone rz1 = new ReadingZone();
                        rz1.setBounds(new Constants.Rect(0.0001, 0.0001, 0.9999, 0.9999));
                        rz1.setSceneId("RZ_CREATED_FOR_FILLING_" + cSpread.getPages().get(0).getPageNumbers());
                        rz1.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);
                        result.add(rz1);
                    }
                } else {
                    ReadingZone rz1 = new ReadingZone();
                    rz1.setBounds(new Constants.Rect(0.0001, 0.0001, 0.9999, 0.9999));
                    rz1.setSceneId("RZ_CREATED_FOR_FILLING_" + p.getPageNumbers());
                    rz1.setType(Constants.ReadingZoneType.ReadingZoneTypeImage);
                    result.add(rz1);
                }
            }
        } else {
            for (final RaldenorPanel zoneDefinition : zones) {
                result.add(buildZone(zoneDefinition));
            }
        }
        return result;

    }

    public static void injectZones(final AVEDocument document, final RaldenorModel raldenorData) {
        if (document == null || raldenorData == null) {
            return;
        }

        final List<RaldenorSpread> spreads = raldenorData.getSpreads();

        if (spreads != null) {
            int spreadsCount = spreads.size();

            int spreadIndex = 0;
            ReadingMotion prevRm = null;

            for (final Article article : document.getArticles()) {
                for (final Layout layout : article.getLayouts()) {
                    for (final Page page : layout.getPages()) {
                        // Reset old reading motions
                        page.setReadingMotions(null);

                        if (spreadIndex < spreadsCount) {
                            // Fill reading motions
                            ReadingMotion rm = new ReadingMotion();

                            // prevRm carries over across layouts and articles, so the chain spans
                            // the document.
                            rm.setPreviousMotion(prevRm);
                            if (prevRm != null) {
                                prevRm.setNextMotion(rm);
                            }

                            rm.setPageId(page.getPageId());

                            // Every motion gets the same fixed name.
                            rm.setName("712");
                            // The zones may be null when this spread entry is null.
                            rm.setZones(buildZones(spreads.get(spreadIndex), page, document.isRightToLeft()));

                            ArrayList<ReadingMotion> pageRMs = new ArrayList<ReadingMotion>();
                            pageRMs.add(rm);

                            page.setReadingMotions(pageRMs);

                            prevRm = rm;

                            spreadIndex++;
                        }
                    }
                }
            }
        }
    }
}
