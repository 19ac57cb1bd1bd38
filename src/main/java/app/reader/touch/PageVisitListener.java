/*
 * Declares one callback reporting a reading zone, its frame and visible percentage.
 */
package app.reader.touch;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.ReadingZone;

public interface PageVisitListener {
    void onPageVisit(ReadingZone zone, Constants.Rect frame, double visiblePercentage);
}
