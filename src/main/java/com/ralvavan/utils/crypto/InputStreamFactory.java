/*
 * Opens input streams for a document's files, decrypting them with an AES key when one was given
 * and falling back to ZaveStreamManager when a file is not on disk. One shared instance holds the
 * document path, the decoded key and a map loaded from the document's trailer.key, which gives
 * per-file offset and size numbers for partly encrypted files. Calls that depend on encryption
 * only work after getInstance(documentPath, key) has run with a non-empty key. createInputStream
 * picks a plain read, whole-file decryption or decryption of at most 528 leading bytes, based on
 * the file name.
 */
package com.ralvavan.utils.crypto;

import android.net.Uri;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.ReadAndWriteInputStream;
import com.ralvavan.utils.web.stream.ZaveStreamManager;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.io.IOUtils;

public class InputStreamFactory {
    private static final String LOG_TAG = InputStreamFactory.class.getSimpleName();
    private static final String ERROR_MESSAGE = "Error : ";

    /**
     * Static, so each constructor overwrites it for every instance, and getInstance(documentPath,
     * key) reads it to decide whether to rebuild.
     */
    private static byte[] _aesKey;
    private static InputStreamFactory _sinstance = null;
    private boolean _crypted;
    private String _documentPath;
    private String _key;

    /**
     * Maps a path relative to the document folder to the integers after the first field of its
     * trailer.key line. Index 0 is used as an offset, index 1 as the encrypted length to read, and
     * index 2 as the size passed to decryption.
     */
    private Map<String, int[]> _pdfDecryptDetails;



    /**
     * With a null or empty key the instance reads files as they are. With a key it loads
     * trailer.key at once.
     */
    private InputStreamFactory(String documentPath, String key) {
        _key = key;
        _documentPath = documentPath;

        new File(_documentPath + File.separator + "trailer.key");

        try
        {
            if (key != null && !key.equals(""))
            {
                _aesKey = AESUtils.base64Decode(key.toCharArray());
                _pdfDecryptDetails = new HashMap<String, int[]>();
                _crypted = true;

                // Has to come after _crypted and the map are set, because it reads through
                // createInputStream, which checks _crypted and fills the map.
                decryptTrailerFile();
            }
            else
            {
                _aesKey = null;
                _pdfDecryptDetails = new HashMap<String, int[]>();
                _crypted = false;
            }
            // The result is not kept. If the manager throws NotInitializedException it is logged,
            // and the fields set above stay in place.
            ZaveStreamManager zaveStreamer = ZaveStreamManager.getInstance();
        }
        catch (NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }
    }

    /**
     * Creates an instance with no path and no key only when none exists yet. Otherwise it returns
     * whatever the last getInstance built.
     */
    public static InputStreamFactory getInstance() {
        if(_sinstance == null){
            _sinstance = new InputStreamFactory(null, null);
        }
        return _sinstance;
    }

    public static InputStreamFactory getInstance(String documentPath, String key){
        boolean shouldReset = _sinstance == null;

        // Java groups this as (instance exists && its path is null && path given) || (static key
        // null && key given). For example, an instance built by getInstance() with nulls is
        // replaced by getInstance("/docs/a", "k"). A later call with a different non-empty path
        // and key returns the existing instance unchanged.
        if(_sinstance != null &&
                (_sinstance._documentPath == null && !TextUtils.isEmpty(documentPath))
                || (_aesKey == null && !TextUtils.isEmpty(key))){
            shouldReset = true;
        }

        if(shouldReset){
            _sinstance = new InputStreamFactory(documentPath, key);
        }
        return _sinstance;
    }

    /**
     * Clears only the shared instance. The static _aesKey keeps its value until the next
     * constructor runs.
     */
    public static void release() {
        _sinstance = null;
    }

    public InputStream createInputStream(String pathFile) {
        return createInputStream(new File(pathFile));
    }

    /**
     * Checks the disk first and then the streamer. Returns null if the file is missing and the
     * streamer is not streamable, or if an error was logged.
     */
    public InputStream createInputStreamWithoutDecryption(File file) {
        InputStream inputStream = null;
        try {
            if (file.exists()) {
                inputStream = new FileInputStream(file);
            } else {
                ZaveStreamManager zaveStreamer = ZaveStreamManager.getInstance();

                if (zaveStreamer.isStreamable()) {
                    inputStream = zaveStreamer.getFile(file.getPath());
                }
            }
        } catch (FileNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        } catch (NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return inputStream;
    }

    public InputStream createInputStream(File file) {
        InputStream iStream = null;

        // Set per call, so one crypted document can still have some files read as they are.
        int shouldBeCrypted  = _crypted ? 1 : 0;

        if (shouldBeCrypted == 1) {
            // JSON files and previews are never read through decryption
            if (file.getAbsolutePath().endsWith(".json") || file.getAbsolutePath().contains(".previews")) {
                shouldBeCrypted = 0;
            }
        }

        try {
            if (shouldBeCrypted == 0) // read the file as it is
            {
                if (file.exists()) {
                    iStream = new FileInputStream(file);
                } else {
                    ZaveStreamManager zaveStreamer = ZaveStreamManager.getInstance();
                    if (zaveStreamer.isStreamable()) {
                        iStream = zaveStreamer.getFile(file.getPath());
                    }
                }
            } else // the document is crypted
            {
                // Files ending in .xml, .proj or .key are decrypted whole. Every other name, such
                // as an image, goes through the partial path capped at 528 bytes.
                if (file.getAbsolutePath().endsWith(".xml") ||
                        file.getAbsolutePath().endsWith(".proj") ||
                        file.getAbsolutePath().endsWith(".key"))
                {
                    iStream = createDecryptedFileInputStream(file);
                }
                else {
                    iStream = createDecryptedImageInputStream(file);
                }
            }
        } catch (FileNotFoundException e) { // FileInputStream
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        } catch (NotInitializedException e) { // ZaveStreamer
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return iStream;
    }

    public boolean isZaveCrypted(){
        return _crypted;
    }

    /**
     * Each line has the form "relative/path;n0;n1;n2". For example, "img/p1.pdf;16;512;528" stores
     * the key "img/p1.pdf" with {16, 512, 528}.
     */
    protected void decryptTrailerFile() {
        File trailerFile = new File(_documentPath + File.separator + "trailer.key");

        String currentDocumentPageLine;

        BufferedReader br = null;

        try {
            // The name ends in ".key", so when crypted the stream comes from
            // createDecryptedFileInputStream. If that stream is null, nothing is read and the map
            // stays empty.
            InputStream trailerStream = createInputStream(trailerFile);
            if (trailerStream == null) {
                return;
            }
            br = new BufferedReader(new InputStreamReader(trailerStream));

            while ((currentDocumentPageLine = br.readLine()) != null) {
                String[] splitedDocumentPageLine = currentDocumentPageLine.split(";");
                int countPointNexts = splitedDocumentPageLine.length - 1;

                int[] pointNexts = new int[countPointNexts];
                for (int i = 0; i < countPointNexts; ++i) {
                    pointNexts[i] = Integer.parseInt(splitedDocumentPageLine[i + 1]);
                }
                // Add the decrypt info of this file
                _pdfDecryptDetails.put(splitedDocumentPageLine[0], pointNexts);
            }

        } catch (IOException e) {
           Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        } catch (NumberFormatException e) {
            // A field that is not a number stops loading with DecryptionException. The message
            // carries an MD5 hash of the key string, not the key.
            throw new DecryptionException("Could not decrypt trailer.key with MD5 key: " + MD5.getHashString(this._key));
        } finally {
            IOUtils.closeQuietly(br);
        }
    }

    /**
     * Returns 0 when the document is not crypted. Returns 528 when the file has no trailer entry,
     * otherwise the third stored number.
     */
    public int getSizeCryptedOf(String filePath) {
        int sizeCrypted = 0;
        if (_crypted) {
            String relativePath = getRelativePath(filePath);
            sizeCrypted = 528;
            if (_pdfDecryptDetails.containsKey(relativePath)) {
                int[] pointNext  = _pdfDecryptDetails.get(relativePath);
                sizeCrypted = pointNext[2];
            }
        }

        return sizeCrypted;
    }

    /**
     * True only when the document is crypted and the file has its own trailer.key entry, so files
     * that only get the 528-byte default count as not crypted.
     */
    public boolean isCrypted(String filePath) {
        boolean isCrypted = false;
        if (_crypted) {
            String relativePath = getRelativePath(filePath);
            if(_pdfDecryptDetails != null && _pdfDecryptDetails.containsKey(relativePath)) {
                isCrypted = true;
            }

        }
        return isCrypted;
    }

    /**
     * Returns 0 when the document is not crypted or the file has no trailer entry.
     */
    public int getPdfOffsetCrypted(String filePath) {
        if (_crypted) {
            String relativePath = getRelativePath(filePath);

            if (_pdfDecryptDetails.containsKey(relativePath)) {
                int[] pointNext  = _pdfDecryptDetails.get(relativePath);
                return pointNext[0];
            }
        }

        return 0;
    }

    /**
     * Returns null when the document is not crypted. Otherwise it always returns a buffer, and
     * bytes that were not read, for example after a logged error, stay zero.
     */
    public byte[] getPdfDecryptedData(String pathFile) {
        if (_crypted) {
            File file = new File(pathFile);
            String relativePath = getRelativePath(pathFile);
            String uriPath = Uri.fromFile(file).getPath();

            Cipher cipher = AESUtils.getCipherOfKey(_aesKey);
            // The default for files without a trailer entry is offset 0, read length 0, and a
            // decrypt size of min(528, file length).
            int[] pointNext = new int[] {0, 0, getDecryptSize(528, pathFile)};
            if (_pdfDecryptDetails.containsKey(relativePath)) {
                pointNext = _pdfDecryptDetails.get(relativePath);
            }
            // The buffer is sized from the cipher's output size for the stored encrypted length.
            int sizeToRead = cipher.getOutputSize(pointNext[1]);
            byte[] readedData = new byte[sizeToRead];

            if (file.exists()) {
                InputStream is = null;
                try {
                    is = AESUtils.decryptFile(uriPath, pointNext[0], pointNext[2], _aesKey);
                    // The decrypted stream is advanced by the stored offset before the buffer is
                    // filled.
                    if (pointNext[0] > 0){
                        is.skip(pointNext[0]);
                    }
                    // IOUtils.read keeps reading until the buffer is full or the stream ends.
                    IOUtils.read(is, readedData, 0, sizeToRead);
                } catch (IOException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
                } finally {
                    IOUtils.closeQuietly(is);
                }
            } else {
                try {
                    ZaveStreamManager zaveStreamer = ZaveStreamManager.getInstance();
                    if (zaveStreamer.isStreamable()) {
                        InputStream is = null;
                        try {
                            is = AESUtils.decryptFile(createInputStreamWithoutDecryption(file), pointNext[0], pointNext[2], _aesKey);
                            if (pointNext[0] > 0){
                                is.skip(pointNext[0]);
                            }
                            is.read(readedData, 0, sizeToRead);
                        } catch (IOException e) {
                            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
                        } finally {
                            IOUtils.closeQuietly(is);
                        }
                    }
                } catch (NotInitializedException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
                }
            }
            return readedData;
        }

        return null;
    }

    /**
     * Decrypts the whole file with the key. Returns null when the document is not crypted or the
     * file can be found neither on disk nor through the streamer.
     */
    private InputStream createDecryptedFileInputStream(File file) {
        InputStream fileInputStream = null;
        try {
            if (_crypted) {
                if (file.exists()) {
                    fileInputStream = AESUtils.decryptFile(file, _aesKey);
                } else {
                    ZaveStreamManager zaveStreamer = ZaveStreamManager.getInstance();
                    if (zaveStreamer.isStreamable()) {
                        fileInputStream = AESUtils.decryptFile(zaveStreamer.getFile(file), _aesKey);
                    }
                }
            }
        } catch (NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return fileInputStream;
    }

    /**
     * Decrypts from offset 0 for at most 528 bytes, capped by the file's length.
     */
    private InputStream createDecryptedImageInputStream(File file) {
        InputStream fileInputStream = null;
        try {
            if (_crypted) {
                if (file.exists()) {
                    fileInputStream = AESUtils.decryptFile(file, 0, getDecryptSize(528, file), _aesKey);
                } else {
                    ZaveStreamManager zaveStreamer = ZaveStreamManager.getInstance();
                    if (zaveStreamer.isStreamable()) {
                        InputStream is = zaveStreamer.getFile(file);
                        // The streamer's stream must be a ReadAndWriteInputStream here, or this
                        // cast throws ClassCastException. Its length stands in for File.length()
                        // because the file is not on disk.
                        int fileSize = (int)((ReadAndWriteInputStream)is).getLength();

                        fileInputStream = AESUtils.decryptFile(is, 0, getDecryptSize(528, fileSize), _aesKey);
                    }
                }
            }
        } catch (NotInitializedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE, e);
        }

        return fileInputStream;
    }

    /**
     * Returns the smaller of the cap and the file length, and 0 for a missing file. For example, a
     * 300-byte file gives 300 and a 10,000-byte file gives 528.
     */
    private static int getDecryptSize(final int SIZE_AES_BLOCK, File file) {
        long fileSize = file.exists() ? file.length() : 0;
        return (int) Math.min(SIZE_AES_BLOCK, fileSize);
    }

    public static int getDecryptSize(final int SIZE_AES_BLOCK, String file) {
        File _file = new File(file);
        return getDecryptSize(SIZE_AES_BLOCK, _file);
    }

    public static int getDecryptSize(final int SIZE_AES_BLOCK, int fileSize) {
        return Math.min(SIZE_AES_BLOCK, fileSize);
    }

    /**
     * _documentPath must be set, because new File(null) throws NullPointerException. Paths are
     * made relative so they match the keys read from trailer.key.
     */
    private String getRelativePath(String filePath) {
        File file = new File(filePath);
        File fileDocument = new File(_documentPath);

        URI uri = file.toURI();
        URI uriDocument = fileDocument.toURI();

        URI relativeURI = uriDocument.relativize(uri);

        String relativePath = relativeURI.getPath();

        // We need to remove the .zavePart/<ProjectName>/ part of the relative path.
        if(relativePath.startsWith(".zavePart")){
            int firstSlashIndex = relativePath.indexOf('/');
            relativePath = relativePath.substring(firstSlashIndex + 1);

            int secondSlashIndex = relativePath.indexOf('/');
            relativePath = relativePath.substring(secondSlashIndex + 1);
        }

        return relativePath;
    }

    public String getDocumentPath(){
        return _documentPath;
    }

    /**
     * When crypted, wraps the caller's stream in whole-stream decryption. Otherwise it returns the
     * same stream object.
     */
    public InputStream createInputStream(InputStream inputStream) {
        if(_crypted){
            return AESUtils.decryptFile(inputStream, _aesKey);
        }else{
            return inputStream;
        }
    }

    public String getKey() {
        return _key;
    }

    /**
     * Returns false for a null or empty path without touching the file system.
     */
    public static boolean trailerKeyExists(final String documentPath){
        boolean answer = false;
        if(!TextUtils.isEmpty(documentPath)){
            answer = new File(documentPath + File.separator + "trailer.key").exists();
        }
        return answer;
    }
}
