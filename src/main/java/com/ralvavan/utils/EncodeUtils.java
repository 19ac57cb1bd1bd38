/*
 * Computes the MD5 digest of a string or a byte array and returns it as lowercase hexadecimal, two
 * characters per byte, giving 32 characters in all.
 */
package com.ralvavan.utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Utility class to hash string and byte data
 */
public class EncodeUtils
{
    public static final String md5(String pStringData)
    {
        // getBytes() uses the platform default charset, so non-ASCII text is hashed in whatever
        // encoding that charset produces.
        return md5(pStringData.getBytes());
    }
    
    public static final String md5(byte[] data)
    {
        String password = "";
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(data);
            byte[] digest = md.digest();
            StringBuffer result = new StringBuffer();
            for (int i = 0; i < digest.length; i++)
            {
                // Masking with 0xFF maps a signed byte to 0–255, e.g. byte -1 becomes 255 and
                // prints as ff; byte 10 prints as a and the loop below pads it to 0a.
                password = Integer.toHexString(0xFF & digest[i]);
                while (password.length() < 2)
                    password = "0" + password;
                result.append(password);
            }
            password = result.toString();
        }
        catch (NoSuchAlgorithmException ex)
        {
            Log.e("EncodeUtils", "Error when create MD5 password : " + ex.getMessage());
        }
        // On NoSuchAlgorithmException the result stays the initial empty string.
        return password;
    }
}
