/*
 * Passes bytes through unchanged in both directions and returns the very array it was given.
 */
package app.crypto;

class PlainCipher implements ByteCipher {

    @Override
    public byte[] encrypt(final byte[] clearBytes) throws Exception {
        return clearBytes;
    }

    @Override
    public byte[] decrypt(final byte[] dataBytes) throws Exception {
        return dataBytes;
    }
}
