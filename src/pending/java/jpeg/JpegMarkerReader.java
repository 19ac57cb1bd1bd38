/*
 * Scans a JPEG byte stream for its markers, possibly over several passes as the EncodedImage
 * grows, counting segments started by each start-of-scan and end-of-image marker. parseNext
 * reopens the input through a pooled buffer, skips bytes consumed by earlier calls and resumes the
 * state machine in parseStream, whose state, byte count and last byte persist in fields between
 * calls. State 6 is terminal: a stream not starting with FF D8, or any byte read after
 * end-of-image, stops all further parsing.
 */
package jpeg;

import image.EncodedImage;
import memory.ByteArrayPool;
import memory.PooledBufferedInputStream;
import app.util2.StreamUtils;

import java.io.IOException;
import java.io.InputStream;

import util.Closeables;
import util.Preconditions2;
import util.Throwables;

public class JpegMarkerReader {

   private final ByteArrayPool boundedPool;
   private int bytesRead;
   private int firstSegmentOffset;
   private boolean endOfImage;
   private int state;
   private int segmentCount;
   private int currentSegment;
   private int lastByte;

   public JpegMarkerReader(ByteArrayPool pooledByteStreams) {
      this.boundedPool = Preconditions2.checkNotNull(pooledByteStreams);
      this.bytesRead = 0;
      this.lastByte = 0;
      this.segmentCount = 0;
      this.firstSegmentOffset = 0;
      this.currentSegment = 0;
      this.state = 0;
   }

   /**
    * Returns true only when this pass recorded a new segment and did not reach state 6; running
    * out of bytes just pauses until the next call.
    */
   private boolean parseStream(InputStream is) {
      int previousSegment = this.currentSegment;

      int next;
      do {
         if (this.state == 6) {
            break;
         }

         try {
            next = is.read();
            if (next == -1) {
               break;
            }

            ++this.bytesRead;
            // The byte after an end-of-image marker ends parsing for good and reports no new
            // segment.
            if (this.endOfImage) {
               this.state = 6;
               this.endOfImage = false;
               return false;
            }

            switch (this.state) {
               case 0:
                  if (next == 255) {
                     this.state = 1;
                  } else {
                     this.state = 6;
                  }
                  break;
               case 1:
                  if (next == 216) {
                     this.state = 2;
                  } else {
                     this.state = 6;
                  }
                  break;
               case 2:
                  if (next == 255) {
                     this.state = 3;
                  }
                  break;
               case 3:
                  // Repeated FF bytes are fill, and FF 00 is a stuffed data byte, so neither
                  // starts a marker.
                  if (next == 255) {
                     this.state = 3;
                  } else if (next == 0) {
                     this.state = 2;
                  } else if (next == 217) {
                     this.endOfImage = true;
                     this.recordSegment(this.bytesRead - 2);
                     this.state = 2;
                  } else {
                     if (next == 218) {
                        // The position recorded is that of the FF byte, two back from the marker
                        // code just counted.
                        this.recordSegment(this.bytesRead - 2);
                     }

                     if (hasSegmentLength(next)) {
                        this.state = 4;
                     } else {
                        this.state = 2;
                     }
                  }
                  break;
               case 4:
                  this.state = 5;
                  break;
               case 5:
                  // The two-byte big-endian length counts itself, so bytes 00 10 skip 14 more
                  // bytes.
                  int length = (this.lastByte << 8) + next - 2;
                  StreamUtils.skipFully(is, length);
                  this.bytesRead += length;
                  this.state = 2;
                  break;
               default:
                  Preconditions2.checkState(false);
            }

            this.lastByte = next;
         } catch (IOException e) {
            Throwables.propagate(e);
            break;
         }
      } while(this.state != 6);

      return this.state != 6 && this.currentSegment != previousSegment;
   }

   /**
    * Every call advances the segment counter, but firstSegmentOffset is updated only from the
    * second call on.
    */
   private void recordSegment(int position) {
      if (this.segmentCount > 0) {
         this.firstSegmentOffset = position;
      }

      this.currentSegment = this.segmentCount++;
   }

   public boolean parseNext(EncodedImage input) {
      if (this.state == 6) {
         return false;
      } else if (input.getSize() <= this.bytesRead) {
         return false;
      } else {
         PooledBufferedInputStream bis = new PooledBufferedInputStream(input.getInputStream(), this.boundedPool.get(16384), this.boundedPool);

         boolean result;
         try {
            // bytesRead already includes bytes skipped through length fields, so skipping it
            // resumes where the previous pass stopped.
            StreamUtils.skipFully(bis, this.bytesRead);
            result = this.parseStream(bis);
         } catch (IOException e) {
            Throwables.propagate(e);
            return false;
         } finally {
            Closeables.closeQuietly(bis);
         }

         return result;
      }
   }

   private static boolean hasSegmentLength(int marker) {
      // Standalone markers 01, RST0 to RST7 (208 to 215), SOI and EOI carry no length field.
      return (marker != 1)
              && (marker < 208 || marker > 215)
              && (marker != 217 && marker != 216);
   }

   public int getFirstSegmentOffset() {
      return this.firstSegmentOffset;
   }

   public int getCurrentSegment() {
      return this.currentSegment;
   }

   public boolean isEndOfImage() {
      return this.endOfImage;
   }
}
