package app.crypto;

import android.content.Context;

import padding.Padding;
import keychain.KeyStoreProvider;
import cipher.CipherKey;
import cipher.Crypter;
import cipher.KeySize;

/**
 * ByteCipher backed by Crypter with a 128-bit key from KeyStoreProvider.
 */
class EncryptedCipher implements ByteCipher {

    private Crypter encryptor;
    private CipherKey key;

    EncryptedCipher(final Context ctx) {
        encryptor = new Crypter(
                new KeyStoreProvider(ctx, KeySize.KEY_128)
                , new Padding(), KeySize.KEY_128);
        key = CipherKey.create("DUNNO");
        // Throws when unsupported so SecurePrefs.init falls back to PlainCipher.
        if (!encryptor.isSupported()) {
            throw new RuntimeException("Crypto not supported");
        }
    }

    @Override
    public byte[] encrypt(final byte[] clearBytes) throws Exception {
        return encryptor.encrypt(clearBytes, key);
    }

    @Override
    public byte[] decrypt(final byte[] dataBytes) throws Exception {
        return encryptor.decrypt(dataBytes, key);
    }
}
