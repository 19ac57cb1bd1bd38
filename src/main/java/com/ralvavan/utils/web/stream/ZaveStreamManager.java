/*
 * Streams a remote zip archive into a local destination directory, behind a process-wide instance
 * that initialize or initializePoorInstance sets and cancel clears. The constructor probes the URL
 * with a GET to learn whether the server accepts byte ranges. Unless ZaveFile reports the archive
 * as downloaded, it compares the compressed size of entries already on disk with the remote total,
 * then either prepares the destination or marks it done. Every remote lookup goes through
 * getRemoteZip, which caches one RemoteZip per URL and refreshes the archive's total size. getFile
 * streams one entry, adds each chunk to a running byte count for the global listener, and
 * broadcasts or drops I/O failures.
 */
package com.ralvavan.utils.web.stream;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvavan.framework.utils.net.BaseHttpFileDownloader;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.exception.NotInitializedException;
import com.ralvavan.utils.web.stream.model.FileHeader;
import com.ralvavan.utils.web.stream.util.ZaveStreamDownloadManager;
import com.ralvavan.utils.zave.ZaveFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import app.connection.request.RequestManager;

import httpclient.ClientBuilderConfigurator;

public class ZaveStreamManager {

    private static final String LOG_TAG = "ZaveStreamManager";

    /**
     * Local directory for the archive; its last "/" segment is the zave id, and buildTmpPath
     * derives a sibling temporary path from it.
     */
    private String _zaveDestination;
    private ZaveStreamDownloadManager _downloadManager;
    private Context _context;
    /**
     * Remote archive URL; getRemoteZip rebuilds the cached RemoteZip whenever this differs from
     * the cached zip's URL.
     */
    private String _url, _baseUrl;
    /**
     * Cached remote archive, created lazily by getRemoteZip and dropped by cancel;
     * downloadedFileCompressedSize sees nothing while it is null.
     */
    private RemoteZip _zip;
    /**
     * Set once by a network probe in the constructor; when false, remote existence and directory
     * checks return false and getRemoteFileLength reads a local file instead.
     */
    private boolean _streamable;
    private static ZaveStreamManager _instance;
    private boolean _enableManager;
    /**
     * Downloaded byte count: seeded in the constructor from compressed sizes already on disk, then
     * increased by every chunk getFile reports.
     */
    private long _totalSize;

    /**
     * Total compressed size of the archive, re-read on every getRemoteZip call and 0 before the
     * first one.
     */
    private long _zaveSize;

    private StreamGlobalProgressListener _progressListener;
    private ZaveFile _zaveFile;

    // Receives the size of each downloaded chunk of a stream
    public static interface StreamProgressListener {

        void onFileDownload(long size);
    }

    /**
     * Receives the running downloaded count and the archive total; setProgressFinish sends 1 and
     * 1.
     */
    public static interface StreamGlobalProgressListener {

        void onFileDownload(long size, long totalSize);
    }

    private ZaveStreamManager(Context context, String url, String zaveDestination, boolean enableManager) {
        _context = context.getApplicationContext();
        _zaveDestination = zaveDestination;
        _url = url;
        _baseUrl = _url;
        // The empty-URL check skips the network probe, so the instance built by
        // initializePoorInstance makes no request.
        _streamable = !url.isEmpty() && isStreamable(_url);
        _enableManager = enableManager;
        _totalSize = 0;
        _zaveSize = 0;
        _progressListener = null;

        _zaveFile = new ZaveFile(_zaveDestination, null);
        if (!_zaveFile.isDownloaded()) {
            try {
                RemoteZip remoteZip = getRemoteZip();
                if (remoteZip == null) {
                    // Returning here for an empty URL also skips initmanager.
                    return;
                }
                // getRemoteZip must run first, because this sum reads the cached _zip. Example:
                // remote total 1000 and local entries summing 1000 marks the archive downloaded; a
                // sum of 600 calls start instead.
                _totalSize = downloadedFileCompressedSize();
                if (_totalSize != remoteZip.getTotalSize()) {
                    start();
                } else {
                    _zaveFile.markAsDownloaded();
                }
            } catch (MalformedURLException | FileNotFoundException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
            // Reached even after a caught exception, but only when the archive was not already
            // marked downloaded.
            if (enableManager) {
                initmanager();
            }
        }
    }

    private void createDestinationDir() {
        File destinationDir = new File(_zaveDestination);
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }
    }

    private void createStreamableFile() {
        // Empty marker file in the destination, created once and kept if it already exists.
        File streamableFile = new File(_zaveDestination + File.separator + ".streamable");
        if (!streamableFile.exists()) {
            try {
                streamableFile.createNewFile();
            } catch (IOException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * Throws until initialize or initializePoorInstance has run, and again after cancel.
     */
    public static ZaveStreamManager getInstance() throws NotInitializedException {
        if (_instance == null) {
            throw new NotInitializedException("ZaveStreamManager isn't initialized");
        }
        return _instance;
    }

    /**
     * Unlike initialize, this keeps any existing instance. A new one has an empty URL, so
     * getRemoteZip returns null and nothing is streamed.
     */
    public static ZaveStreamManager initializePoorInstance(Context context) {
        if (_instance == null)
            _instance = new ZaveStreamManager(context, "", "", false);
        return _instance;
    }

    private void initmanager() {
        if (_enableManager) {
            // Fetches files.db synchronously through getFile before the download manager is built
            // and registered as the remote zip's observer.
            blockingDownload(_zaveDestination + "/files.db");
            try {
                _downloadManager = new ZaveStreamDownloadManager(this);
                getRemoteZip().setObserver(_downloadManager);
            } catch (MalformedURLException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
        }
    }

    /**
     * Sends a full GET but reads only headers. A non-success status throws, and isStreamable turns
     * that into false.
     */
    private static boolean isAllowingRange(String url) throws IOException {
        boolean allowedRange = false;

        OkHttpClient client = ClientBuilderConfigurator.configure(new OkHttpClient.Builder()).build();
        Request request = new Request.Builder().url(url).get().build();
        Response response = client.newCall(request).execute();
        if (!response.isSuccessful()) {
            IOUtils.closeQuietly(response);
            throw new IOException("Unexpected code " + response);
        } else {
            // A missing content-length counts as 0, which closes the response early.
            long size = Long.parseLong(response.header("content-length", "0"));
            if (size <= 0) {
                IOUtils.closeQuietly(response); // no content to display, closing the connection.
            }
        }
        // True when Accept-Ranges is "bytes", found either by header lookup or in the lower-cased
        // dump of all headers.
        allowedRange = (response.header("Accept-Ranges", "none").equals("bytes") || response.header("accept-ranges", "none").equals("bytes") || response.headers()
                .toString().toLowerCase().contains("accept-ranges: bytes"));
        IOUtils.closeQuietly(response);
        return allowedRange;
    }

    /**
     * Every I/O failure, including a non-success status, is logged and yields false.
     */
    public static boolean isStreamable(String url) {
        boolean isStreamable = false;
        try {
            isStreamable = isAllowingRange(url);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return isStreamable;
    }

    /**
     * The stream from getFile is discarded; only a File for the same path is returned.
     */
    public File blockingDownload(String url) {
        getFile(url);
        return new File(url);
    }

    /**
     * Example: destination "/data/zaves/abc" gives "/data/zaves." plus the MD5 hex of the URL. A
     * destination without a separator makes substring throw, since lastIndexOf returns -1.
     */
    public String buildTmpPath() {
        String tmpUrl = BaseHttpFileDownloader.md5Hex(_url);
        return _zaveDestination.substring(0, _zaveDestination.lastIndexOf(File.separator)) + "." + tmpUrl;
    }

    /**
     * Clears the singleton, so getInstance throws until the next initialize.
     */
    public void cancel() {
        cancelManager();
        _downloadManager = null;
        _zip = null;
        _progressListener = null;
        _instance = null;
    }

    public void cancelManager() {
        if (_downloadManager != null) {
            _downloadManager.cancel();
        }
    }

    /**
     * Lists the destination paths of non-directory remote entries that are absent locally; if the
     * archive cannot be read, the paths found so far are returned.
     */
    public List<String> checkDownloadIntegrity() {
        List<String> missingFiles = new ArrayList<String>();
        try {
            for (FileHeader header : getRemoteZip().getAllFilesHeader()) {
                if (!header.isDirectory()) {
                    File file = new File(_zaveDestination + File.separator + header.getFileName());
                    if (!file.exists()) {
                        missingFiles.add(file.getPath());
                    }
                }
            }
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return missingFiles;
    }

    /**
     * Sums compressed sizes of local-header entries whose file exists. Example: entries of 300 and
     * 700 with only the first on disk give 300; with no cached zip the result is 0.
     */
    public long downloadedFileCompressedSize() {
        long sizeDownloaded = 0;
        try {
            List<FileHeader> files = null;
            if (_zip != null && _zip.getZipModel() != null) {
                files = _zip.getZipModel().getLocalFileHeaderList();
            }
            if (files != null) {
                for (FileHeader file : files) {
                    File localFile = new File(_zaveDestination + File.separator + file.getFileName());
                    if (localFile.exists()) {
                        sizeDownloaded += file.getCompressedSize();
                    }
                }
            }
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return sizeDownloaded;
    }

    public InputStream getFile(String filename) {
        return getFile(new File(filename));
    }

    /**
     * When not streamable the argument is treated as a local path, and File.length gives 0 for a
     * missing file.
     */
    public long getRemoteFileLength(String url) {
        RemoteZip remoteZip = null;
        if (!_streamable) {
            long length = 0;
            File request = new File(url);
            length = request.length();
            return length;
        }
        try {
            remoteZip = getRemoteZip();
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return remoteZip == null ? 0 : remoteZip.fileLength(url);
    }

    /**
     * Returns null for an empty URL. Read failures are rethrown as MalformedURLException, so
     * callers catch a single type.
     */
    public RemoteZip getRemoteZip() throws MalformedURLException {
        if (TextUtils.isEmpty(_url)) {
            return null;
        }
        if (_zip == null) {
            _zip = new RemoteZip(_url, getZaveId(), _zaveDestination);
        } else if (!_zip.getUrl().equals(_url)) {
            _zip = new RemoteZip(_url, getZaveId(), _zaveDestination);
        }
        try {
            _zaveSize = _zip.getZipModel().getCompressedSizeTotal();
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            throw new MalformedURLException(e.getMessage());
        }
        return _zip;
    }

    /**
     * Example: "/data/zaves/abc" gives "abc"; split drops trailing empty strings, so "/a/b/" gives
     * "b".
     */
    public String getZaveId() {
        String[] split = _zaveDestination.split("/");
        return split[split.length - 1];
    }

    public boolean isRemoteDirectory(String url) {
        if (!_streamable) {
            return false;
        }
        RemoteZip remoteZip = null;
        try {
            remoteZip = getRemoteZip();
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return remoteZip != null && remoteZip.isDirectory(url);
    }

    /**
     * Returns the last file in the temporary directory whose path contains the argument, or null
     * if the directory is missing or nothing matches.
     */
    public String localFileExistsAsTmp(String url) {
        String res = null;
        String tmpPath = buildTmpPath();
        File d = new File(tmpPath);
        File[] files = d.listFiles();
        // the temporary directory may not exist yet
        if (files == null) {
            return res;
        }
        for (int i = 0; i < d.listFiles().length; ++i) {
            File file = d.listFiles()[i];
            if (file.getPath().contains(url) || file.getPath().equals(url)) {
                res = file.getPath();
            }
        }
        return res;
    }

    /**
     * Pushes the current counts without changing them.
     */
    public void notifyProgress() {
        if (_progressListener != null) {
            _progressListener.onFileDownload(_totalSize, _zaveSize);
        }
    }

    public boolean remoteFileExists(String url) {
        if (!_streamable) {
            return false;
        }
        RemoteZip remoteZip = null;
        try {
            remoteZip = getRemoteZip();
        } catch (MalformedURLException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return remoteZip == null ? false : remoteZip.fileExists(url);
    }

    /**
     * The listener must be non-null, because it is called at once with the current counts.
     */
    public void setGlobalProgressListener(StreamGlobalProgressListener listener) {
        _progressListener = listener;
        listener.onFileDownload(_totalSize, _zaveSize);
    }

    /**
     * Sending 1 of 1 lets a listener that divides the two values show completion.
     */
    public void setProgressFinish() {
        if (_progressListener != null) {
            _progressListener.onFileDownload(1, 1);
        }
    }

    /**
     * Has no effect when not streamable; otherwise ensures the destination directory and its
     * marker file exist.
     */
    public void start() throws MalformedURLException, FileNotFoundException {
        if (!isStreamable()) {
            return;
        }
        createDestinationDir();
        createStreamableFile();
    }

    /**
     * Returns null whenever an IOException is caught, so callers must handle a missing stream.
     */
    public InputStream getFile(File request) {
        try {
            return getRemoteZip().getStream(request, new StreamProgressListener() {

                @Override
                public void onFileDownload(long size) {
                    // Chunk sizes add to the count seeded in the constructor, so progress includes
                    // entries that were already on disk.
                    _totalSize += size;
                    if (_progressListener != null) {
                        _progressListener.onFileDownload(_totalSize, _zaveSize);
                    }
                }
            });
        } catch (SocketTimeoutException e) {
            // This catch must stay ahead of the InterruptedIOException one, since
            // SocketTimeoutException is its subclass; otherwise timeouts would be dropped silently
            // instead of broadcast.
            Intent clientError = new Intent(RequestManager.intentNameError);
            clientError.putExtra(RequestManager.intentTypeError, e);
            clientError.putExtra(RequestManager.intentVolleyError, e);
            LocalBroadcastManager.getInstance(_context).sendBroadcast(clientError);
        } catch (SocketException e) {
            // connection failures are silently ignored
        } catch (UnknownHostException e) {
            // connection failures are silently ignored
        } catch (InterruptedIOException e) {
            // connection failures are silently ignored
        } catch (IOException e) {
            // Other I/O failures are broadcast the same way, with the exception under both extras.
            Intent error = new Intent(RequestManager.intentNameError);
            error.putExtra(RequestManager.intentTypeError, e);
            error.putExtra(RequestManager.intentVolleyError, e);
            LocalBroadcastManager.getInstance(_context).sendBroadcast(error);
        }
        return null;
    }

    public boolean isStreamable() {
        return _streamable;
    }

    /**
     * Replaces any existing instance without cancelling its download manager.
     */
    public static ZaveStreamManager initialize(Context context, String url, String zaveDestination, boolean enableManager) {
        _instance = new ZaveStreamManager(context, url, zaveDestination, enableManager);
        return _instance;
    }

    public Context getContext() {
        return _context;
    }

    public ZaveStreamDownloadManager getDownloadManager() {
        return _downloadManager;
    }

    public String getUrl() {
        return _url;
    }

    public String getZaveDestination() {
        return _zaveDestination;
    }

    public void markAsDownloaded() {
        _zaveFile.markAsDownloaded();
    }

    /**
     * True if the remote archive lists the entry or the temporary directory holds a matching path.
     */
    public boolean tmpOrRemoteFileExists(String url) throws MalformedURLException {
        return remoteFileExists(url) || !TextUtils.isEmpty(localFileExistsAsTmp(url));
    }
}
