/*
 * Chooses the next segment index from a provider's index list and reports per index whether it has
 * reached the provider's count; the no-argument constructor uses a provider with no indices and
 * count 0.
 */
package jpeg;

import image.ImmutableQualityInfo;
import image.QualityInfo;

import java.util.Collections;
import java.util.List;

import util.Preconditions2;

public class DefaultSegmentLookup implements SegmentLookup {

   private final DefaultSegmentLookup.IndexProvider mIndexProvider;

   public DefaultSegmentLookup() {
      this(new DefaultSegmentLookup.EmptyIndexProvider());
   }

   public DefaultSegmentLookup(DefaultSegmentLookup.IndexProvider indexProvider) {
      this.mIndexProvider = Preconditions2.checkNotNull(indexProvider);
   }

   @Override
   public int nextIndex(int current) {
      // With no list, every index follows in turn; otherwise the first listed index above current
      // is returned, e.g. [2, 5, 9] from 5 gives 9 and from 9 gives Integer.MAX_VALUE.
      List<Integer> indices = this.mIndexProvider.getIndices();
      if (indices == null || indices.isEmpty()) {
         return current + 1;
      }

      for(int i = 0; i < indices.size(); ++i) {
         if (indices.get(i) > current) {
            return indices.get(i);
         }
      }

      return Integer.MAX_VALUE;
   }

   @Override
   public QualityInfo getSegment(int index) {
      return ImmutableQualityInfo.of(index, index >= this.mIndexProvider.getCount(), false);
   }


   private static class EmptyIndexProvider implements DefaultSegmentLookup.IndexProvider {

      @Override
      public List<Integer> getIndices() {
         return Collections.EMPTY_LIST;
      }

      @Override
      public int getCount() {
         return 0;
      }
   }

   public interface IndexProvider {

      List<Integer> getIndices();

      int getCount();


   }
}
