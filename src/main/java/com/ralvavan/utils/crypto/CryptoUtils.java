package com.ralvavan.utils.crypto;

import android.util.Base64;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CryptoUtils {

    /**
     * Encodes the string with BASE64 encoding.
     *
     * @param string string to encode
     * @return encoded string
     */
    public static String base64Encode(String string) {
        byte[] data = null;
        try {
            data = string.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "CryptoUtils", "Error", e);
        }
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    public static String convertToHex(byte[] data) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            int halfbyte = (data[i] >>> 4) & 0x0F;
            int two_halfs = 0;
            do {
                if ((0 <= halfbyte) && (halfbyte <= 9)) {
                    buf.append((char) ('0' + halfbyte));
                } else {
                    buf.append((char) ('a' + (halfbyte - 10)));
                }
                halfbyte = data[i] & 0x0F;
            } while (two_halfs++ < 1);
        }
        return buf.toString();
    }

    /**
     * MD5 Processing.
     *
     * @param text bytes to hash
     * @return Array of char
     */
    public static char[] md5(byte[] text) {
        MessageDigest algorithm = null;
        // MD5 Hash
        try {
            algorithm = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            android.util.Log.e("MD5 Processing", e.toString());
        }
        algorithm.update(text);
        byte digest[] = algorithm.digest();
        return convertToHex(digest).toCharArray();
    }

    /**
     * MD5 Processing.
     *
     * @param text bytes to hash
     * @param offset start offset in the array
     * @param len number of bytes to hash
     * @return Array of char
     */
    public static char[] md5(byte[] text, int offset, int len) {
        MessageDigest algorithm = null;
        // MD5 Hash
        try {
            algorithm = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            android.util.Log.e("MD5 Processing", e.toString());
        }
        algorithm.update(text, offset, len);
        byte digest[] = algorithm.digest();
        return convertToHex(digest).toCharArray();
    }

    /**
     * MD5 Processing.
     *
     * @param text String
     * @return Array of char
     */
    public static char[] md5(String text) {
        MessageDigest algorithm = null;
        // MD5 Hash
        try {
            algorithm = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e) {
            android.util.Log.e("MD5 Processing", e.toString());
        }
        algorithm.update(text.getBytes());
        byte digest[] = algorithm.digest();
        return convertToHex(digest).toCharArray();
    }
}
