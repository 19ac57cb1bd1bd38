/*
 * Encrypts and decrypts bytes with Conceal's Crypto, using a 128-bit key kept in shared
 * preferences and tagging every call with one fixed entity. Construction throws when the native
 * crypto is unusable, which lets the caller pick a fallback instead.
 */
package app.crypto;

import android.content.Context;

import com.facebook.android.crypto.keychain.SharedPrefsBackedKeyChain;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.CryptoConfig;
import com.facebook.crypto.Entity;
import com.facebook.crypto.util.SystemNativeCryptoLibrary;

/**
 * ByteCipher backed by Conceal's Crypto with a 128-bit key from SharedPrefsBackedKeyChain.
 */
class EncryptedCipher implements ByteCipher {

    private Crypto encryptor;
    private Entity key;

    EncryptedCipher(final Context ctx) {
        encryptor = new Crypto(
                new SharedPrefsBackedKeyChain(ctx, CryptoConfig.KEY_128)
                , new SystemNativeCryptoLibrary(), CryptoConfig.KEY_128);
        // Decryption must use the same entity as encryption, because Conceal binds it to the
        // ciphertext, so changing this value makes earlier data unreadable.
        key = Entity.create("DUNNO");
        if (!encryptor.isAvailable()) {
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
