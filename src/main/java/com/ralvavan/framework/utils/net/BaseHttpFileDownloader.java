package com.ralvavan.framework.utils.net;

import android.os.SystemClock;
import android.text.TextUtils;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import fileutils.ByteSizeFormat;
import fileutils.NotificationCleaner;

public abstract class BaseHttpFileDownloader implements IHttpDownloadUtils{

    protected AtomicBoolean canceled = new AtomicBoolean(false);
    protected AtomicBoolean unzipEnabled = new AtomicBoolean(true);

    protected float lastProgressTime = SystemClock.uptimeMillis();

    protected ZipInputStream zipStream;

    protected long downloadedBytes = 0;
    protected long fileSize = -1;
    protected CopyOnWriteArrayList<DownloadListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * The size is in bytes, while the free space is compared in megabytes. Integer division rounds
     * down, so anything under 1 MB counts as 0, and a size of -1 never throws.
     */
    private void checkDiskSpace(String destinationDirectory, int sizeToWrite) throws NotEnoughSpaceDiskException {
        float availableMo = ByteSizeFormat.getAvailableSpaceMb(destinationDirectory);
        if ((sizeToWrite / 1024 / 1024) > availableMo) {
            throw new NotEnoughSpaceDiskException();
        }
    }

    /**
     * Each byte is written without a leading zero, so a byte of 0x0A gives "a" instead of "0a" and
     * the result can be shorter than 32 characters. Returns "" if MD5 is not available.
     */
    public static String md5Hex(String url) {
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(url.getBytes());
            byte[] messageDigest = md5Digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; ++i) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, "BaseHttpFileDownloader", "Error", e);
        }

        return "";
    }

    /**
     * Start to download a file.
     * <p/>
     * Takes as first parameter the url of file to download. You cas specify a destination directory for this file in
     * the second argument. The third argument is filename used to rewrite the entry name.
     *
     * @param url
     * @param destinationDirectory
     * @param fileName
     */
    @Override
    public void download(String url, String destinationDirectory, String fileName) throws Exception {

        boolean success = false;

        // The temporary name is "." plus the MD5 of the url, so it is hidden and the same for
        // every download of that url.
        String urlSuffix = getHashSuffix(url);

        String tempFilePath = destinationDirectory + File.separator + urlSuffix;
        File tempFile = new File(tempFilePath);

        if (TextUtils.isEmpty(fileName)) {
            // With no name given, the last path segment of the url is used. A url ending in '/'
            // gives "", which is handled by the next check.
            fileName = url.substring(url.lastIndexOf('/') + 1, url.length());
        }

        if (TextUtils.isEmpty(fileName)) {
            fileName = "downloaded_file_" + System.currentTimeMillis();
        }

        String finalFilePath = destinationDirectory + File.separator + fileName;
        File finalFile = new File(finalFilePath);
        boolean finalFileExisted = finalFile.exists();

        try {
            // Only a null url returns early here. A null directory stops the download only once it
            // has been canceled.
            if (url == null || (destinationDirectory == null && isCanceled())) {
                return;
            }

            InputStream is = openStream(url);

            if (!isCanceled()) {

                notifyStart(fileSize);

                // The data is always written to the temporary hashed path. It is then moved to the
                // final path, or merged below when something already exists there.
                success = extract(is, destinationDirectory, urlSuffix);
            }

            // Content extracted under the temporary path is moved into the final location once the
            // download has succeeded. A whole rename is used when there is no final entry yet, and
            // files are moved one by one when it already exists.
            if (success && tempFile.exists()) {
                if (finalFile.exists()) {

                    NotificationCleaner tempDirectory = new NotificationCleaner(tempFile);
                    tempDirectory.scan();

                    File[] files = tempDirectory.getFiles();

                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];

                        // 0 . subdirectory if successive temp hashed name
                        String[] paths = file.getPath().split(File.separator);
                        int initialIndex = 0;
                        // Finds the first path segment starting with "." (the hashed temporary
                        // folder). The segments after it make up the path relative to the final
                        // file.
                        for (; initialIndex < paths.length; initialIndex++) {
                            if (paths[initialIndex].startsWith(".")) {
                                break;
                            } else {
                                continue;
                            }
                        }
                        if (initialIndex >= paths.length) {
                            initialIndex = 0;
                        }

                        // 1 . append subpath
                        String subPath = "";
                        // The pre-increment skips the "." segment itself. When no segment was
                        // found, index 0 is skipped.
                        while (++initialIndex < paths.length) {
                            subPath += File.separator + paths[initialIndex];
                        }

                        String finalPath = finalFile.getPath() + subPath;
                        File finalFileName = new File(finalPath);
                        // A rename fails if the parent folders are missing, so they are created
                        // and the rename is tried once more.
                        if (!file.renameTo(finalFileName)) {
                            finalFileName.getParentFile().mkdirs();
                            file.renameTo(finalFileName);
                        }
                    }
                } else {
                    tempFile.renameTo(finalFile);
                }
            }
        } catch (Exception e) {
            // Errors that happen after a cancel are dropped, so the caller returns normally with
            // success still false.
            if (!isCanceled()) {
                throw e;
            }
        } finally {

            // Whatever the outcome, the temporary copy is always removed, and a failed download
            // also deletes the final path when it did not exist before.
            if (tempFile.exists()) {
                ByteSizeFormat.delete(tempFile.getPath());
            }

            if (!success) {
                if (finalFile.exists() && !finalFileExisted) {
                    ByteSizeFormat.delete(finalFilePath);
                }
            }

            // notify the download is terminated and if it as succeed
            notifyFinish((int) downloadedBytes, (int) fileSize, success);
        }
    }

    /**
     * notify listeners that download finish
     *
     * @param downloadedBytesCount
     * @param totalByteCount
     * @param success
     */
    public void notifyFinish(int downloadedBytesCount, int totalByteCount, boolean success) {
        for (DownloadListener listener : listeners) {
            listener.onFinish(downloadedBytesCount, totalByteCount, success);
        }
    }

    /**
     * notify listeners the download is on progress
     *
     * @param downloadedBytesCount
     * @param totalByteCount
     * @param progressPercent
     */
    public void notifyProgress(int downloadedBytesCount, int totalByteCount, float progressPercent) {
        for (DownloadListener listener : listeners) {
            listener.onProgress(downloadedBytesCount, totalByteCount, progressPercent);
        }
    }

    public void notifyStart(long totalSize) {
        for (DownloadListener listener : listeners) {
            listener.onStart(totalSize);
        }
    }

    /**
     * Returns false if the download was canceled. When unzipping is off, or the stream has no zip
     * entry, the raw bytes are written to a single file named hashUrl.
     */
    public boolean extract(InputStream is, String destinationDirectory, String hashUrl) throws NotEnoughSpaceDiskException, IOException {

        checkDiskSpace(destinationDirectory, (int) fileSize);

        zipStream = null;

        try {

            ZipEntry e = null;
            if (unzipEnabled.get()) {
                BufferedInputStream bufferedStream = new BufferedInputStream(is);
                bufferedStream.mark(Integer.MAX_VALUE);
                zipStream = new ZipInputStream(bufferedStream);
                e = zipStream.getNextEntry();
                if (e == null) {
                    bufferedStream.reset();
                    is = bufferedStream;
                }
                bufferedStream.mark(0);
            }

            if (e != null) {

                String dir = destinationDirectory;
                if (!TextUtils.isEmpty(hashUrl)) {
                    dir += File.separator + hashUrl;
                }

                File d = new File(dir);
                if (!d.exists()) {
                    d.mkdirs();
                }

                while (!isCanceled() && e != null) {

                    File testPresent = new File(dir + File.separator + e.getName());
                    // refuse entries that would be written outside of the target directory
                    if (!testPresent.getCanonicalPath().startsWith(d.getCanonicalPath() + File.separator)) {
                        throw new IOException("Zip entry outside of target directory: " + e.getName());
                    }
                    // Entries that already exist are skipped, so files already on disk are never
                    // overwritten.
                    if (!testPresent.exists()) {
                        writeEntry(zipStream, dir, e.getName(), e.isDirectory(), e.getSize(), e.getCompressedSize());
                    }

                    // After a cancel, e stays the same, and the loop exits because of the cancel
                    // check.
                    if (!isCanceled()) {
                        e = zipStream.getNextEntry();
                    }
                }
            } else {
                // When getNextEntry found no entry, the stream read here is the buffered one,
                // rewound to the start of the data.
                writeStream(is, destinationDirectory, hashUrl, false);
            }

        } finally {
            ByteSizeFormat.closeQuietly(zipStream);
        }

        return !isCanceled();
    }

    /**
     * try to create a file from a ZipEntry and write inputStream.
     *
     * @param is
     * @param destinationDirectory
     * @param fileName
     * @param isDirectory
     * @param size
     * @param compressedSize
     * @throws IOException
     */
    public void writeEntry(InputStream is, String destinationDirectory, String fileName, boolean isDirectory, long size, long compressedSize) throws IOException {
        BufferedOutputStream outputStream = null;
        String finalPath = destinationDirectory + File.separator + fileName;
        try {
            File finalFile = new File(finalPath);

            // An existing directory entry is deleted first so that mkdirs returns true. If mkdirs
            // fails, the entry is reported as missing.
            if (isDirectory) {
                if (finalFile.exists()) {
                    ByteSizeFormat.delete(finalFile.getAbsolutePath());
                }
                if (!finalFile.mkdirs()) {
                    throw new FileNotFoundException("Directory not found: " + finalFile.getAbsolutePath());
                }
            } else {
                File buffer = new File(finalFile.getParent());
                if (!buffer.exists() && !buffer.mkdirs()) {
                    throw new FileNotFoundException("Directory not found: " + buffer.getAbsolutePath());
                }

            }

            if (!isDirectory) {

                byte[] data = new byte[1024 * 256];
                int count = -1;

                outputStream = new BufferedOutputStream(new FileOutputStream(finalPath));

                while (!isCanceled() && (count = is.read(data)) > -1) {
                    outputStream.write(data, 0, count);

                    // Compressed bytes are counted in proportion so that progress follows the
                    // download size. For example, 1000 read bytes with compressed/size = 400/1000
                    // adds 400.
                    downloadedBytes += size != 0 ? count * compressedSize / size : count;

                    long currentTime = SystemClock.uptimeMillis();
                    // Progress is reported at most once every 500 ms. The percent uses integer
                    // division, e.g. 512 of 2048 bytes gives 25.
                    if (lastProgressTime + 500 < currentTime) {
                        notifyProgress((int) downloadedBytes, (int) fileSize, fileSize != 0 ? (downloadedBytes * 100 / fileSize) : 0);
                        lastProgressTime = SystemClock.uptimeMillis();
                    }
                }
            }
        } finally {
            ByteSizeFormat.closeQuietly(outputStream);
        }
    }

    @Override
    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    /**
     * Add a listener on download progress
     *
     * @param listener
     */
    @Override
    public void addListener(DownloadListener listener) {
        if (listener != null)
            listeners.add(listener);
    }

    @Override
    public void removeListener(DownloadListener listener) {
        if (listener != null)
            listeners.remove(listener);
    }

    @Override
    public void cancel() {
        canceled.set(true);
    }

    public String getHashSuffix(String url){
        return "." + md5Hex(url);
    }

    @Override
    public boolean isCanceled() {
        return canceled.get();
    }

    public void setUnzipEnabled(boolean unzip) {
        unzipEnabled.set(unzip);
    }

    public void writeStream(InputStream is, String destinationDirectory, String hashUrl, boolean isDirectory) throws IOException {
        // A raw stream is counted one to one, because size and compressedSize are both fileSize.
        writeEntry(is, destinationDirectory, hashUrl, isDirectory, fileSize, fileSize);
    }
}
