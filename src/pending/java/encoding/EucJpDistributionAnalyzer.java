/*
 * Returns an index for the two bytes at offset: a lead byte of 164 with a second byte from 161 to
 * 243 gives second minus 161, so 163 gives 2; anything else gives -1.
 */
package encoding;

public class EucJpDistributionAnalyzer extends CharacterDistributionAnalyzer {
    public EucJpDistributionAnalyzer() {
    }

    @Override
    protected int charLength(byte[] bytes, int offset) {
        if ((bytes[offset] & 255) == 164) {
            int second = bytes[offset + 1] & 255;
            if (second >= 161 && second <= 243) {
                return second - 161;
            }
        }

        return -1;
    }
}
