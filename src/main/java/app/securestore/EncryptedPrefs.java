package app.securestore;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jp.co.valvilio.sdtd.user.internal.ReportLogger;

/**
 * Key-value store on top of SharedPreferences which keeps both keys and values encrypted.
 * Entries are stored under a hash of the key, as "encryptedKey//encryptedValue", where each
 * encrypted part is "iv/data/signature" in Base64.
 */
public final class EncryptedPrefs {
    private static final Logger log = new Logger("EncryptedDataStore");

    private final Context context;
    private static CipherProvider cipherProvider = new LegacyCipherProvider();

    private final SharedPreferences prefs;
    private final String storeName;
    private static int base64Flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

    interface CipherProvider {
        Cipher createEncryptCipher(String storeName) throws GeneralSecurityException;
        Cipher createDecryptCipher(String storeName, byte[] iv) throws GeneralSecurityException;
        Mac createMac() throws GeneralSecurityException;
        String getName();
    }



    public EncryptedPrefs(@NonNull Context context, @NonNull String storeName) {
        // Append cipher provider to the preferences name so we don't use the same for differing ciphers
        String prefsName = storeName + "_" + cipherProvider.getName();

        this.storeName = storeName;
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.context = context;
    }


    @NonNull
    String decrypt(@NonNull String input) throws GeneralSecurityException {
        String[] parts = input.split("/", -1);
        byte[] iv = Base64.decode(parts[0], base64Flags);
        byte[] encryptedData = Base64.decode(parts[1], base64Flags);
        byte[] signature = Base64.decode(parts[2], base64Flags);

        boolean is_signature_valid = verifySignature(
            encryptedData,
            iv,
            signature
        );

        if (!is_signature_valid) {
            throw new GeneralSecurityException("Signature does not match");
        }

        Cipher cipher = cipherProvider.createDecryptCipher(storeName, iv);

        return new String(cipher.doFinal(encryptedData), Charset.forName("UTF-8"));
    }

    @NonNull
    String encrypt(@NonNull String input) throws GeneralSecurityException {
        Cipher cipher = cipherProvider.createEncryptCipher(storeName);

        byte[] encryptedData = cipher.doFinal(input.getBytes(Charset.forName("UTF-8")));
        byte[] iv = cipher.getIV();
        byte[] signature = hmac(encryptedData, iv);

        String ivString = Base64.encodeToString(iv, base64Flags);
        String encryptedString = Base64.encodeToString(encryptedData, base64Flags);
        String signatureString = Base64.encodeToString(signature, base64Flags);

        return ivString + "/" + encryptedString + "/" + signatureString;
    }

    /**
     * Get a value from this store
     * @param key the key to get
     * @param defaultValue a default value
     * @return the decrypted value stored for the given key, or {@code defaultValue} if there is
     * none or it could not be decrypted.
     */
    @Nullable
    public String get(@NonNull String key, @Nullable String defaultValue) {
        try {
            String hashedKey = hashKey(key);
            String value = prefs.getString(hashedKey, null);
            if (value != null) {
                String decryptedValue = value.split("//", -1)[1];

                return decrypt(decryptedValue);
            }
        } catch (GeneralSecurityException e) {
            log.error("Could not retrieve value for key =", key, e);
            ReportLogger.reportSadParrot(context, "store.get()", null, e);
        }

        return defaultValue;
    }

    /**
     * Get all unencrypted keys used in this store
     * @return decrypted keys
     */
    public Set<String> keys() {
        Map<String, ?> allMap = prefs.getAll();
        Collection<?> allValues = allMap.values();

        Set<String> set = new HashSet<>();

        for (Object dataValue: allValues) {
            String tuple = (String) dataValue;

            try {
                String key = tuple.split("//", -1)[0];

                // Add unencrypted key to set
                set.add(decrypt(key));
            } catch (GeneralSecurityException e) {
                log.error("Could not decrypt key for tuple =", tuple, e);
                ReportLogger.reportSadParrot(context, "store.getAll()", null, e);
            }
        }

        return set;
    }

    String hashKey(@NonNull String input) {
        try {
            final MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] hashbytes = digest.digest(input.getBytes(Charset.forName("UTF-8")));
            return String.format("%064x", new BigInteger(1, hashbytes));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Could not hash key", e);
        }
    }


    /**
     * Store a string encrypted under the given key.
     * @param key the key to use
     * @param value the value to store, may be {@code null} to remove an entry
     * @return indicating success or failure
     */
    public boolean put(@NonNull String key, @Nullable String value) {
        try {
            String hashedKey = hashKey(key);

            if (value == null) {
                prefs.edit().remove(hashedKey).apply();
            } else {
                String encriptedKey = encrypt(key);
                String encriptedValue = encrypt(value);
                String finalStored = encriptedKey + "//" + encriptedValue;

                prefs.edit().putString(hashedKey, finalStored).apply();
            }

            return true;
        } catch (GeneralSecurityException e) {
            log.error("Could not store value for key =", key, e);
            ReportLogger.reportSadParrot(context, "store.put()", null, e);
            return false;
        }
    }

    byte[] hmac(byte[] input, byte[] iv) throws GeneralSecurityException {
        Mac hmac = cipherProvider.createMac();

        hmac.update(iv);

        return hmac.doFinal(input);
    }

    public void clear2() {
        SharedPreferences.Editor prefsEditor = prefs.edit();
        prefsEditor.clear().apply();
    }

    boolean verifySignature(@NonNull byte[] input,
                            @NonNull byte[] iv,
                            @NonNull byte[] signature)
    throws GeneralSecurityException {
        byte[] generatedDigest = hmac(input, iv);

        return Arrays.equals(generatedDigest, signature);
    }


    /**
     * Uses a fixed AES key for encryption and for the HMAC-SHA256 signature.
     */
    public static class LegacyCipherProvider implements CipherProvider {
        private static final SecretKeySpec key = new SecretKeySpec(
                new byte[] {
                }, "AES");

        @Override
        public Cipher createEncryptCipher(String storeName) throws GeneralSecurityException {
            // Initialisation vector, required by AES/CBC algorithm
            byte[] iv = new byte[16];
            SecureRandom random = new SecureRandom();
            random.nextBytes(iv);

            // Full init of cipher
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));

            return cipher;
        }

        @Override
        public Cipher createDecryptCipher(String storeName, byte[] iv) throws GeneralSecurityException{
            final Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher;
        }

        @Override
        public Mac createMac() throws GeneralSecurityException {
            Mac hmac = Mac.getInstance("HmacSHA256");
            SecretKeySpec hmacKey = new SecretKeySpec(key.getEncoded(), "HmacSHA256");
            hmac.init(hmacKey);

            return hmac;
        }

        @Override
        public String getName() {
            return "legacy";
        }
    }

}
