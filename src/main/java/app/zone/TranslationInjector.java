/*
 * Copies translated bubble texts onto the reading zones of a document. It first checks that the
 * translation and raldenor models share an issue id and have the same number of spreads. It then
 * walks pages in article, layout, page order and pairs the n-th page with the n-th translation
 * spread. Each zone of that page's first reading motion gets a ShotInfo for each of its annotation
 * ids that has a translated bubble.
 */
package app.zone;

import android.util.Log;

import com.ralvavan.dp.reader.model.AVEDocument;
import com.ralvavan.dp.reader.model.Article;
import com.ralvavan.dp.reader.model.Layout;
import com.ralvavan.dp.reader.model.Page;
import com.ralvavan.dp.reader.model.ReadingMotion;
import com.ralvavan.dp.reader.model.ReadingZone;

import app.keyvalue.ShotInfo;
import raldenor.RaldenorModel;
import raldenor.RaldenorSpread;
import app.translation.TranslationBubble;
import app.translation.TranslationModel;
import app.translation.TranslationSpread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TranslationInjector {

    public static void inject(final AVEDocument document, final String lang, TranslationModel translations, RaldenorModel panelings) {
        // An empty language or missing raldenor ends here without a log; a null translation model
        // is not checked and would fail on the next line.
        if (lang == null || lang.length() <= 0 || panelings == null) return;

        // Mixing models from two issues would attach text to the wrong bubbles, so the mismatch is
        // logged and nothing is changed.
        if (!translations.getCloudIssueId().equals(panelings.getCloudIssueId())) {
            Log.e("TranslationInjector", "inject::using models from different issues. Issues are " + translations.getCloudIssueId() + " | " + panelings.getCloudIssueId());
            return;
        }

        final List<TranslationSpread> tSpreads = translations.getSpreads();
        final List<RaldenorSpread> panelSpreads = panelings.getSpreads();

        // If either spread list is null the method ends silently; differing counts are logged.
        if (tSpreads != null && panelSpreads != null) {
            if (tSpreads.size() != panelSpreads.size()) {
                Log.e("TranslationInjector", "inject::Invalid models : different spreads count.");
                return;
            }
        } else {
            return;
        }

        // The document is checked only here, after the model checks.
        if (tSpreads != null && panelSpreads != null && document != null) {
            int iSpread = 0;
            int nbSpreads = tSpreads.size();

            for (final Article article : document.getArticles()) {
                for (final Layout layout : article.getLayouts()) {
                    for (final Page page : layout.getPages()) {
                        // Pages beyond the spread count keep whatever shot infos they had.
                        if (iSpread < nbSpreads) {
                            final List<ReadingMotion> rms = page.getReadingMotions();
                            final Map<String, TranslationBubble> tBubbles = tSpreads.get(iSpread).getBubbles();

                            if (rms != null && !rms.isEmpty()) {
                                if (tBubbles != null && !tBubbles.isEmpty()) {
                                    // Only the first reading motion is used; injectZones in
                                    // ZoneBuilder gives each page exactly one.
                                    final List<ReadingZone> zones = rms.get(0).getZones();
                                    if (zones != null && !zones.isEmpty()) {
                                        for (final ReadingZone rz : zones) {
                                            // A fresh map per zone replaces the zone's previous
                                            // shot infos. A zone with no annotations or no
                                            // matching bubbles gets an empty map.
                                            Map<String, ShotInfo> shotsInfos = new HashMap<>();

                                            final List<String> bIds = rz.getAnnotations();
                                            if (bIds != null && !bIds.isEmpty()) {
                                                for (final String id : bIds) {
                                                    final TranslationBubble tBubble = tBubbles.get(id);

                                                    if (tBubble != null)
                                                        shotsInfos.put(id, convertTranslation(tBubble));
                                                }
                                            }

                                            rz.setShotInfos(shotsInfos);
                                        }
                                    }
                                }
                            }

                            // The index advances for every page within the count, even when the
                            // page has no motions or the spread has no bubbles, so pages and
                            // spreads stay aligned by position.
                            iSpread++;
                        }
                    }
                }
            }
        }

    }

    /**
     * Only the bubble's id and text are carried over.
     */
    private static ShotInfo convertTranslation(TranslationBubble tb) {
        return new ShotInfo(tb.getId(), tb.getText());
    }
}
