/*
 * Returns an index for the two bytes at offset: a lead byte of 130 with a second byte from 159 to
 * 241 gives second minus 159, so 160 gives 1; anything else gives -1.
 */
package encoding;

public class ShiftJisDistributionAnalyzer extends CharacterDistributionAnalyzer {
    public ShiftJisDistributionAnalyzer() {
    }

    @Override
    protected int charLength(byte[] bytes, int offset) {
        if ((bytes[offset] & 255) == 130) {
            int second = bytes[offset + 1] & 255;
            if (second >= 159 && second <= 241) {
                return second - 159;
            }
        }

        return -1;
    }
}
