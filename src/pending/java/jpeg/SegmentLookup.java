/*
 * Maps a current segment index to the next one and its quality.
 */
package jpeg;

import image.QualityInfo;

public interface SegmentLookup {

   int nextIndex(int currentIndex);

   QualityInfo getSegment(int index);
}
