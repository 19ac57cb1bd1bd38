/*
 * Loads a certificate configuration from a file, a packaged resource or a raw resource, and
 * decrypts byte arrays with AES using a key taken from DPConnect. loadCertificate opens a stream
 * through openCertificateStream, hands it to a CertificateLoader, decodes the resulting
 * ConfigData, and throws CertificateNotFoundException when no configuration comes back.
 * decryptToString builds a 32-byte key and leaves the cipher work to runAesCipher.
 */
package app.connection;

import android.content.Context;

import com.ralvavan.dp.connection.exception.CertificateNotFoundException;
import com.ralvavan.dp.connection.utils.DPConnect;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.ResourceUtils;
import com.ralvavan.utils.types.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import app.kiosk.config.ConfigData;

import app.res.ResourceIds;

import certificate.CertificateLoader;

public final class CertificateUtils {
    private CertificateUtils() {
    }

    // Opens the given certificate file, or the packaged one when no path is given;
    // falls back to the bundled raw resource.
    private static InputStream openCertificateStream(Context context, String certificatePath) {
        InputStream certificatInputStream = null;
        if (certificatePath != null) {
            File customCertificate = new File(certificatePath);
            // A path to a file that does not exist leaves the stream null, so the raw resource
            // below is used instead of failing.
            if (customCertificate.exists()) {
                try {
                    certificatInputStream = new FileInputStream(customCertificate);
                } catch (FileNotFoundException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, "CertificateUtils", "Error", e);
                    certificatInputStream = null;
                }
            }
        } else {
            certificatInputStream = ResourceUtils.getInputStream(context, CertificateUtils.class, "com/ralvavan/dp/connection/resources/certificat.aveapp");
        }
        if (certificatInputStream == null) {
            certificatInputStream = context.getResources().openRawResource(ResourceIds.styleDialogId);
        }
        return certificatInputStream;
    }

    public static ConfigData loadCertificate(Context context, String certificatePath) throws CertificateNotFoundException {
        InputStream certificatInputStream = openCertificateStream(context, certificatePath);
        if (certificatInputStream != null) {
            CertificateLoader certificateLoader = new CertificateLoader();
            certificateLoader.load(certificatInputStream);
            ConfigData config = certificateLoader.getConfigData();
            if (config != null) {
                // decodeAll runs once here, before the config leaves this method.
                config.decodeAll();
                return config;
            }
        }
        // The message depends on whether a path was given: with none it names the packaged
        // resource, otherwise the requested path.
        if (certificatePath == null) {
            throw new CertificateNotFoundException("Can't find file : certificat.aveapp in package \"com/ralvavan/dp/connection/resources/certificat.aveapp\", please download the certificate file from www.certificates.example");
        }
        throw new CertificateNotFoundException("Can't find file : " + certificatePath + ", please download the certificate file from www.certificates.example");
    }

    public static String decryptToString(byte[] encryptedDataBytes) {
        // The key buffer is fixed at 32 bytes, so the spec below is always a 256-bit AES key
        // whatever the length of the key string.
        byte[] cckeyBytes = new byte[32];
        StringUtils.strcpy(cckeyBytes, DPConnect.nGetCCKey().getBytes(), 32);
        // Mode 2 is Cipher.DECRYPT_MODE. With no padding the input length must be a multiple of
        // 16: 32 bytes decrypt to 32 bytes, while 20 bytes make doFinal throw and the result is
        // null.
        byte[] decryptedBytes = runAesCipher(2, encryptedDataBytes, new SecretKeySpec(cckeyBytes, 0, 32, "AES"));
        // trim strips leading and trailing characters up to the space character, including any
        // zero bytes in the decrypted text.
        return decryptedBytes == null ? null : new String(decryptedBytes).trim();
    }

    /**
     * Every exception from cipher lookup, init or doFinal is logged and reported as a null result.
     */
    private static byte[] runAesCipher(int opmode, byte[] dataBytes, SecretKey secretKey) {
        byte[] dataResult = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(opmode, secretKey);
            return cipher.doFinal(dataBytes);
        } catch (Exception e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "CertificateUtils", "Error", e);
            return dataResult;
        }
    }
}
