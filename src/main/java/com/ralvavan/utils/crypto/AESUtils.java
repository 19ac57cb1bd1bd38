package com.ralvavan.utils.crypto;

import android.util.Base64;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryption of a document's files with the key its DRM value gives (base64). A file is either
 * encrypted whole (.xml, .proj, .key) or only in a range of it (images and pdf: at most 528 bytes,
 * that is 512 bytes and one block of padding, which the cipher holds back), the rest being plain.
 */
public final class AESUtils {

    private AESUtils() {
    }

    public static byte[] base64Decode(char[] encoded) {
        return Base64.decode(new String(encoded), Base64.DEFAULT);
    }

    public static Cipher getCipherOfKey(byte[] key) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new DecryptionException("No AES cipher for this key: " + e.getMessage());
        }
    }

    public static InputStream decryptFile(String path, byte[] key) {
        return decryptFile(new File(path), key);
    }

    public static InputStream decryptFile(File file, byte[] key) {
        return decryptFile(open(file), key);
    }

    /** The whole stream is encrypted. */
    public static InputStream decryptFile(InputStream inputStream, byte[] key) {
        return new CipherInputStream(inputStream, getCipherOfKey(key));
    }

    public static InputStream decryptFile(String path, int offset, int cryptedLength, byte[] key) {
        return decryptFile(new File(path), offset, cryptedLength, key);
    }

    public static InputStream decryptFile(File file, int offset, int cryptedLength, byte[] key) {
        return decryptFile(open(file), offset, cryptedLength, key);
    }

    /**
     * Only the cryptedLength bytes from offset are encrypted (InputStreamAES decrypts them); the rest
     * is read as it is.
     */
    public static InputStream decryptFile(InputStream inputStream, int offset, int cryptedLength, byte[] key) {
        return new InputStreamAES(inputStream, offset, cryptedLength, getCipherOfKey(key));
    }

    private static InputStream open(File file) {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
