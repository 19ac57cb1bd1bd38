/*
 * Creates an ImageSource from an EncodedImage, an int position, quality info and options.
 */
package jpeg;

import decode.DecodeOptions;
import image.EncodedImage;
import image.ImageSource;
import image.QualityInfo;

public interface DecoderFactory {

   ImageSource createDecoder(EncodedImage bytesRef, int ptr, QualityInfo quality, DecodeOptions options);
}
