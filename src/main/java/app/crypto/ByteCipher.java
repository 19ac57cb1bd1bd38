/*
 * Declares a reversible byte transform in which decrypt undoes encrypt, and either call may throw.
 */
package app.crypto;

public interface ByteCipher {

    public byte[] encrypt(byte[] clearBytes) throws Exception;
    public byte[] decrypt(byte[] dataBytes) throws Exception;
}
