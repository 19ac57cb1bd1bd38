/*
 * Reads a ZIP archive behind a URL without downloading it whole, using HTTP Range requests through
 * one shared OkHttp client. findCentralDirectory finds the end-of-central-directory record by
 * reading ever larger chunks backwards from the end of the file. It then fetches the central
 * directory and parses it into a ZipModel, which is serialized to a cache file and memoized;
 * getZipModel is the path every lookup goes through. Caller paths are reduced to entry names by
 * buildFileName and matched against the mapped headers. Entries are then either streamed, by
 * requesting bytes from their local header onward and positioning a ZipInputStream at the first
 * entry, or extracted to disk asynchronously with results sent to ExtractCallback.
 */
package com.ralvavan.utils.web.stream;

import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.exception.ZipException;
import com.ralvavan.utils.web.stream.model.EndCentralDirRecord;
import com.ralvavan.utils.web.stream.model.FileHeader;
import com.ralvavan.utils.web.stream.model.HeaderByteReader;
import com.ralvavan.utils.web.stream.model.ZipModel;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.io.IOUtils;

import config.CellInfoRecord;
import httpclient.ClientBuilderConfigurator;

/**
 * Extends Observable, but progress goes only to the single observer set with setObserver, which
 * getStream calls directly.
 */
public class RemoteZip extends Observable {
    private static final String LOG_TAG = "RemoteZip";

    /**
     * Chunk sizes, in bytes, for the backwards search for the end record; index 0 sizes the first
     * request and each later miss steps up through the array.
     */
    int[] _fetchBytesSize = {256, 1024, 65536} ;

    private String _url;
    private String _zaveId;

    /**
     * Archive size from the HEAD request; set only when no cached model exists, and passed to
     * HeaderByteReader while parsing.
     */
    private int _fileLength = 0;

    /**
     * Cache file for the serialized ZipModel; when it exists, loading the directory makes no
     * network request.
     */
    private String _centralDirectoryPath;
    private String _zaveDestination;
    /**
     * Memo of the parsed model; assigned only by getZipModel and never cleared here.
     */
    private ZipModel _zipModel = null;

    /**
     * Called directly by getStream with false at its start and true later; it is not registered
     * with Observable's own observer list.
     */
    private Observer _obs;

    /**
     * Static, so every RemoteZip shares one client, built lazily by getOkHttpClient.
     */
    private static OkHttpClient _okHttpClient;

    public RemoteZip(String aUrl, String aZaveId, String aZaveDestination) {

        _zaveId = aZaveId;
        _url = aUrl;
        _zaveDestination = aZaveDestination;
        // The model cache sits inside the extraction folder, which saveZipModel creates when
        // missing.
        _centralDirectoryPath = aZaveDestination + "/.centralDirectory";

    }

    /**
     * Turns a local path into an entry name by keeping the segments after the first one equal to
     * _zaveId, joined with File.separator. Example with id Z: "/x/Z/a/b.txt" splits into "", "x",
     * "Z", "a", "b.txt"; index becomes 2, then 3, giving "a/b.txt". If no segment matches, index
     * stays 0 and only the first segment is dropped.
     */
    private String buildFileName(String filename) {
        String[] filePathSplitted = TextUtils.split(filename, File.separator);
        int index = 0;
        for (int i = 0; i < filePathSplitted.length; i++) {
            if (filePathSplitted[i].trim().equals(_zaveId)) {
                index = i;
                break;
            }
        }

        // Step past the matched segment, or past the first one when none matched.
        index++;
        String result = "";
        for (int i = index; i < filePathSplitted.length; i++) {
            if (!result.isEmpty()) {
                result += File.separator;
            }
            result += filePathSplitted[i];
        }
        return result;
    }

    /**
     * Resolves aPathFile to an entry, loads the model if needed, and opens a ranged stream from
     * the entry's local header offset to its end offset, wrapped with the original path. The
     * listener gets the compressed size before the stream is returned. Returns null when the entry
     * is unknown or a ZipException or FileNotFoundException occurs, which are only logged; other
     * IOExceptions reach the caller.
     */
    private ReadAndWriteInputStream callInputStream (String aPathFile, ZaveStreamManager.StreamProgressListener aListener) throws IOException {
        ReadAndWriteInputStream inputStream = null;

        try {

            String fileName = buildFileName(aPathFile);

            // Called for its side effect of filling _zipModel; the return value is not needed
            // here.
            getZipModel();

            if (_zipModel == null || _zipModel.getCentralDirectory() == null) {
                throw new ZipException("Invalid Zip");
            }

            FileHeader fileHeader = getMappedFilesHeader().get(fileName);

            if (fileHeader != null) {

                ZipInputStream stream = getStream(fileHeader.getOffsetLocalHeader(), fileHeader.getEndOffsetLocalHeader());
                inputStream = new ReadAndWriteInputStream(stream, aPathFile);

                aListener.onFileDownload(fileHeader.getCompressedSize());
            }
        } catch (ZipException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        } catch (FileNotFoundException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        return inputStream;
    }

    /**
     * Asks for the archive size with a HEAD request. A missing content-length header counts as 0
     * and, like any non-positive value, raises ZipException; a non-numeric value, or one above
     * Integer.MAX_VALUE, fails in Integer.parseInt. The response is closed on every path.
     */
    private int getContentLength() throws IOException {
        Request request = new Request.Builder().url(_url).head().build();
        Response response = null;
        try {
            response = getOkHttpClient().newCall(request).execute();
            if (!response.isSuccessful())
                throw new IOException("Unexpected code " + response);

            int contentLength = Integer.parseInt(response.header("content-length", "0"));

            if (contentLength <= 0) {
                throw new ZipException("Invalid File");
            }

            return contentLength;
        } finally {
            IOUtils.closeQuietly(response);
        }
    }

    // ************************************************* //
    // ********************* OKHTTP ******************** //
    // ************************************************* //

    public static OkHttpClient getOkHttpClient() {

        // Built once on first call and reused by every instance; in debug mode the connect, read
        // and write timeouts all come from CellInfoRecord.TIMEOUT_MS, otherwise the configurator's
        // builder is used as returned.
        if (_okHttpClient == null) {

            if (CellInfoRecord.DEBUG_MODE) {
                 _okHttpClient = ClientBuilderConfigurator.configure(new OkHttpClient().newBuilder())
                        .connectTimeout(CellInfoRecord.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .readTimeout(CellInfoRecord.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .writeTimeout(CellInfoRecord.TIMEOUT_MS, TimeUnit.MILLISECONDS)
                        .build();
            } else {
                 _okHttpClient = ClientBuilderConfigurator.configure(new OkHttpClient.Builder())
                        .build();
            }
        }


        return _okHttpClient;
    }

    /**
     * Reads the cached model back from the cache file. Returns null when the file does not exist
     * or the stored class cannot be resolved; other read failures are thrown to the caller.
     */
    private ZipModel loadZipModel() throws IOException {
        ObjectInputStream objectInStream = null;
        try {
            File index = new File(_centralDirectoryPath);
            if (index.exists()) {
                ZipModel obj = null;
                try {
                    objectInStream = new ObjectInputStream(new FileInputStream(index));
                    obj = (ZipModel) objectInStream.readObject();
                } catch (ClassNotFoundException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
                } finally {
                    IOUtils.closeQuietly(objectInStream);
                }
                return obj;
            }
            return null;

        } finally {
            IOUtils.closeQuietly(objectInStream);
        }
    }

    /**
     * Serializes the model to the cache file after creating the destination folder, so a later
     * instance with the same destination loads it instead of probing the network.
     */
    private void saveZipModel(ZipModel zipModel) throws IOException {
        ObjectOutputStream objectOutStream = null;
        try {
            File dir = new File(_zaveDestination);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            objectOutStream
                    = new ObjectOutputStream(new FileOutputStream(_centralDirectoryPath));
            objectOutStream.writeObject(zipModel);
        } finally {
            IOUtils.closeQuietly(objectOutStream);
        }
    }

    /**
     * A non-empty filePath is compared with raw entry names, not passed through buildFileName, so
     * it must match an archive name exactly; an empty or null filePath selects every entry. File
     * entries each start their own asynchronous download, so this returns before data is written;
     * failures before that, including an invalid model, go to callback.onFailure.
     */
    public void extract(String filePath, String outputDirectory, ExtractCallback callback) {
        try {
            getZipModel();

            if (_zipModel == null || _zipModel.getCentralDirectory() == null) {
                throw new ZipException("Invalid Zip");
            }

            List fileHeaders = _zipModel.getCentralDirectory()
                    .getFileHeaders();
            for (Object fileHeader1 : fileHeaders) {
                FileHeader fileHeader = (FileHeader) fileHeader1;

                if (!TextUtils.isEmpty(filePath)) {
                    if (fileHeader.getFileName().equals(filePath))
                        extract(fileHeader, outputDirectory, callback);
                } else {
                    extract(fileHeader, outputDirectory, callback);
                }
            }

        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Looks the name up both plain and with a trailing separator, the form ZIP directory entries
     * carry. Returns false when the header map is null, as after a load failure, or empty.
     */
    public boolean fileExists(String filePath) {
        String fileName = buildFileName(filePath);

        Map<String, FileHeader> allFileHeaders = getMappedFilesHeader();
        if (allFileHeaders != null && !allFileHeaders.isEmpty()) {
            Set<String> allKeys = allFileHeaders.keySet();

            return allKeys.contains(fileName) || allKeys.contains(fileName + File.separator);
        } else {
            return false;
        }
    }

    /**
     * Returns the uncompressed size, trying the name with a trailing separator as a second lookup.
     * The header map must have loaded and the entry must exist under one of the two names, since
     * both results are dereferenced directly.
     */
    public long fileLength(String filePath) {
        String fileName = buildFileName(filePath);

        Map<String, FileHeader> allFileHeaders = getMappedFilesHeader();
        FileHeader fileHeader = allFileHeaders.get(fileName);
        if (fileHeader == null) {
            fileHeader = allFileHeaders.get(fileName + File.separator);
        }
        return fileHeader.getUncompressedSize();
    }

    /**
     * Returns the cached model when present. Otherwise it probes the tail of the archive until
     * HeaderByteReader finds the end record, fetches the central directory from the offset that
     * record gives, parses every header and caches the result. When the loop ends, index i of
     * previousBytes maps to file offset start + i.
     */
    public ZipModel findCentralDirectory() throws IOException {
        ZipModel zipModel = loadZipModel();
        if (zipModel != null) {
            return zipModel;
        }

        int end = _fileLength = getContentLength();
        int start = end - _fetchBytesSize[0] - 22; // 22 is the last fields of EndCentralDirRecord

        int chunkIndex = 0;
        boolean findCentralDirectory = false;
        byte[] previousBytes = null;

        EndCentralDirRecord endCentralDirRecord = null;
        Response response = null;
        // Example for a 10000-byte archive: the first request asks for bytes 9722-10000. On a miss
        // start becomes 9721, end 9721 and start 8697, so the next request asks for 8697-9721, the
        // bytes just before the block already held.
        while (!findCentralDirectory) {

            ByteArrayOutputStream outputStream = null;
            ByteArrayInputStream inputStream = null;
            try {
                Request request = new Request.Builder()
                        .url(_url)
                        .header("Range", "bytes=" + start + "-" + end)
                        .build();

                // Network and I/O failures are not caught in this loop, so they end the search and
                // reach the caller after the response is closed.
                response = getOkHttpClient().newCall(request).execute();

                byte[] bytes = response.body().bytes();

                outputStream
                        = new ByteArrayOutputStream();

                // New bytes go first and the earlier block after them, keeping the buffer in file
                // order.
                outputStream.write(bytes);
                if (previousBytes != null) {
                    outputStream.write(previousBytes);
                }
                previousBytes = outputStream.toByteArray();
                inputStream
                        = new ByteArrayInputStream(previousBytes);

                // A missing record surfaces as a ZipException with END_RECORD_NOT_FOUND, handled
                // below.
                endCentralDirRecord = new HeaderByteReader(inputStream, previousBytes.length, _fileLength)
                        .readEndOfCentralDirectoryRecord();
                findCentralDirectory = true;
            } catch (ZipException zipException) {
                // A missing end record is the only error that widens the search; any other
                // ZipException is rethrown. The chunk size grows 256, then 1024, then 65536, and
                // stays at 65536 after that.
                if (zipException.getCode() == HeaderByteReader.END_RECORD_NOT_FOUND) {
                    if (chunkIndex < _fetchBytesSize.length - 1) {
                        ++chunkIndex;

                    }
                    //need to extend zip file end block
                    --start;
                    end = start;
                    start -= _fetchBytesSize[chunkIndex];
                } else {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", zipException);
                    throw zipException;
                }
            } finally {
                IOUtils.closeQuietly(outputStream);
                IOUtils.closeQuietly(inputStream);
                IOUtils.closeQuietly(response);
            }
        }

        // File offset of the first central directory header, as stored in the end record.
        long offsetOfStartOfCentralDir = endCentralDirRecord.getOffsetOfStartOfCentralDir();
        ByteArrayOutputStream outputStream = null;
        response = null;
        ByteArrayInputStream inputStream = null;
        try {
            outputStream = new ByteArrayOutputStream();
            // Either the directory starts before the bytes already held, so only the front part is
            // fetched and prepended, or it starts inside the buffer, so leading bytes are dropped.
            // Example: with start 9722 and offset 9800, skip is 78 and the buffer keeps its bytes
            // from index 78 on.
            if (offsetOfStartOfCentralDir < start) {
                // fetch the part of the central directory lying before the bytes already read
                Request request = new Request.Builder()
                        .url(_url)
                        .header("Range", "bytes=" + offsetOfStartOfCentralDir + "-" + (start - 1))
                        .build();
                response = getOkHttpClient().newCall(request).execute();

                outputStream.write(response.body().bytes());
                if (previousBytes != null) {
                    outputStream.write(previousBytes);
                }
            } else {
                int skip = (int) (offsetOfStartOfCentralDir - start);
                outputStream.write(previousBytes, skip, previousBytes.length - skip);
            }

            previousBytes = outputStream.toByteArray();

            inputStream = new ByteArrayInputStream(previousBytes);

            // The buffer now starts exactly at the central directory and runs to the end of the
            // file.
            zipModel = new HeaderByteReader(inputStream, previousBytes.length, _fileLength)
                    .readAllHeaders();

        } finally {
            IOUtils.closeQuietly(response);
            IOUtils.closeQuietly(inputStream);
            IOUtils.closeQuietly(outputStream);
        }
        // Saved only after readAllHeaders returns.
        saveZipModel(zipModel);

        return zipModel;
    }

    /**
     * Loads the model on a new thread and blocks until it finishes, which keeps network calls off
     * the calling thread, such as the Android main thread, while still returning synchronously. An
     * IOException is only logged and yields an empty list; an interrupted join returns without
     * waiting for the load.
     */
    public List<FileHeader> getAllFilesHeader() {
        final List<FileHeader> fileHeaders = new ArrayList<>();

        Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    fileHeaders.addAll(getZipModel().getCentralDirectory().getFileHeaders());
                } catch (IOException e) {
                    Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
                }
            }
        });
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        return fileHeaders;
    }


    /**
     * Returns null when loading the model throws IOException; callers that dereference the result
     * directly need the model to load.
     */
    public Map<String, FileHeader> getMappedFilesHeader() {
        try {
            ZipModel zipModel = getZipModel();
            return zipModel.getMappedFileHeaders();
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return null;
    }



    /**
     * Delegates by path, so the File's full path goes through buildFileName.
     */
    public ReadAndWriteInputStream getStream(File aFile, ZaveStreamManager.StreamProgressListener aListener) throws IOException {
        return getStream(aFile.getPath(), aListener);
    }

    /**
     * Sums compressed sizes over every header, in a long; returns 0 when the list is empty, as
     * after a load failure.
     */
    public long getTotalSize() {
        long res = 0;
        for (FileHeader fileHeader : getAllFilesHeader()) {
            res += fileHeader.getCompressedSize();
        }
        return res;
    }

    /**
     * First call reads the cache file or the network through findCentralDirectory; later calls
     * return the same object. A failed load leaves _zipModel null, so the next call tries again.
     */
    public ZipModel getZipModel() throws IOException {
        if (_zipModel == null) {
            _zipModel = findCentralDirectory();
        }

        return _zipModel;
    }

    /**
     * Same two-name lookup as fileLength, with the same need for the entry to exist.
     */
    public boolean isDirectory(String filePath) {
        String fileName = buildFileName(filePath);
        Map<String, FileHeader> allFileHeaders = getMappedFilesHeader();
        FileHeader fileHeader = allFileHeaders.get(fileName);
        if (fileHeader == null) {
            fileHeader = allFileHeaders.get(fileName + File.separator);
        }
        return fileHeader.isDirectory();
    }

    /**
     * Directory entries are created at once under outputDirectory with no callback. File entries
     * are fetched asynchronously: the request asks for everything from the entry's local header to
     * the end of the archive, and only the first entry of that stream is written. The callback
     * then runs on OkHttp's callback thread, not the caller's.
     */
    public void unzip(ZipModel zipModel,
                      final FileHeader fileHeader,
                      final String outputDirectory, final ExtractCallback callback) throws IOException, ZipException {

        if (fileHeader.isDirectory()) {
            String fileName = fileHeader.getFileName();
            // A directory header with an empty name creates nothing.
            if (TextUtils.isEmpty(fileName)) {
                return;
            }

            // Checked against outputDirectory before any folder is made.
            File file = resolveEntryFile(outputDirectory, fileName);

            if (!file.exists()) {
                file.mkdirs();
            }

        } else {
            Request request = new Request.Builder()
                    .url(_url)
                    .header("Range", "bytes=" + fileHeader.getOffsetLocalHeader() + "-")
                    .build();

            getOkHttpClient().newCall(request).enqueue(new Callback() {


                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d("Debug", "onFailure: " + e.getMessage());
                    if (callback != null) {
                        callback.onFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    try {
                        InputStream is = response.body().byteStream();

                        ZipInputStream zipInputStream = new ZipInputStream(is);

                        // The stream starts at the entry's local header, so the first getNextEntry
                        // yields this entry; its name comes from the local header, not from
                        // fileHeader.
                        ZipEntry zipEntry = zipInputStream.getNextEntry();

                        String fileNameUTF8Decoded = zipEntry.getName();


                        // The destination must stay inside outputDirectory before its parent
                        // folders are made; a failed mkdirs becomes FileNotFoundException and
                        // reaches onFailure.
                        File destinationParent = resolveEntryFile(outputDirectory, zipEntry.getName());
                        File targetDir = new File(destinationParent.getParent());

                        if (!targetDir.exists()) {
                            if (!targetDir.mkdirs()) {
                                throw new FileNotFoundException("Directory not found: " + targetDir.getAbsolutePath());
                            }
                        }

                        // writeFile reads until the ZipInputStream reports the end of this entry.
                        writeFile(zipInputStream, destinationParent.getPath());

                        if (callback != null) {
                            callback.onSuccess(destinationParent.getAbsolutePath());
                        }

                    } catch (Exception e) {
                        // Any failure here, including a rejected entry name, is reported through
                        // onFailure instead of being thrown to OkHttp.
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    } finally {
                        // SystemClock.currentThreadTimeMillis counts this thread's running time,
                        // not wall time; the close duration is logged with the entry name.
                        long now = SystemClock.currentThreadTimeMillis();
                        IOUtils.closeQuietly(response);
                        long diffMillis = SystemClock.currentThreadTimeMillis() - now;
                        Log.d("Debug", "Close: " + fileHeader.getFileName() + " " + diffMillis);
                    }

                }
            });
        }
    }

    /**
     * Throws ZipException unless the canonical target equals the canonical base or lies beneath
     * it. The separator appended to the prefix keeps sibling folders out: with base /data/out, a
     * target of /data/outer/x fails the check against /data/out/, and an entry such as ../x
     * resolving to /data/x fails as well.
     */
    private static File resolveEntryFile(String outputDirectory, String entryName) throws IOException {
        File target = new File(outputDirectory + "/" + entryName);
        String basePath = new File(outputDirectory + "/").getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new ZipException("Invalid entry name: " + entryName);
        }
        return target;
    }

    /**
     * Copies the stream to name + "_tmp" in 4096-byte reads, then renames it to name, so the final
     * name appears only after the copy completes. On failure the temporary file stays and the
     * exception reaches the caller. The input stream is left open.
     */
    public void writeFile(InputStream in, String name) throws IOException {
        File fileToWrite = new File(name + "_tmp");
        BufferedOutputStream fos = null;
        try {

            final byte[] buff = new byte[4096];
            fos = new BufferedOutputStream(new FileOutputStream(fileToWrite));
            int count = 0;
            while ((count = in.read(buff)) > -1) {
                fos.write(buff, 0, count);
            }
            fileToWrite.renameTo(new File(name));

        } finally {
            IOUtils.closeQuietly(fos);
        }
    }

    /**
     * Synchronous stream to get a file
     */
    public ReadAndWriteInputStream getStream(String aPathFile, ZaveStreamManager.StreamProgressListener aListener) throws IOException {

        // On the Android main thread the lookup runs on a StreamThread that this method joins, so
        // network work leaves the main thread while the call still blocks, and a null result
        // becomes IOException. On other threads the observer gets true before the work and
        // callInputStream runs directly, so its null result is returned as is.
        if (_obs != null) _obs.update(this, false);

        if(Looper.myLooper() == Looper.getMainLooper()) {
            StreamThread t = new StreamThread(aPathFile, aListener);
            t.start();
            try {
                t.join();
            } catch (InterruptedException e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
            }
            if (_obs != null) _obs.update(this, true);
            // Reading the field after join sees the thread's write, since join orders the thread's
            // actions before its return.
            ReadAndWriteInputStream result = t.getInputStream();
            if (result == null) {
                throw new IOException("Stream remote zip request error");
            } else {
                return result;
            }

        } else {
            if (_obs != null) _obs.update(this, true);
        }

        return callInputStream(aPathFile, aListener);
    }

    /**
     * Runs callInputStream off the main thread and keeps its result; an IOException is swallowed
     * and leaves the result null, which getStream turns into its own IOException.
     */
    private class StreamThread extends Thread {
        private String _pathFile;
        private ReadAndWriteInputStream _inputStream = null;
        private ZaveStreamManager.StreamProgressListener _listener;

        public StreamThread(String aPathFile, ZaveStreamManager.StreamProgressListener aListener) {
            _pathFile = aPathFile;
            _listener = aListener;
        }

        @Override
        public void run() {
            try {
                _inputStream = callInputStream(_pathFile, _listener);
            } catch (IOException e) {
                _inputStream = null;
            }
        }

        public ReadAndWriteInputStream getInputStream() {
            return _inputStream;
        }
    }

    /**
     * Failures raised synchronously by unzip, such as an entry name outside outputDirectory, go to
     * callback.onFailure.
     */
    public void extract(FileHeader fileHeader, String outputDirectory, ExtractCallback callback) {
        try {
            unzip(_zipModel, fileHeader, outputDirectory, callback);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(e);
            }
        }
    }

    /**
     * Opens a ranged GET over bytes start to end, inclusive under HTTP Range rules, or from start
     * to the end of the file when end is 0 or negative, and advances to the first entry so reads
     * return its data. Closing the returned stream closes the response body. In debug mode an
     * error may be simulated and a delay follows the request; an interrupted delay is logged and
     * null is returned, since the stream is not built yet.
     */
    public ZipInputStream getStream(long start, long end) throws IOException {
        if (CellInfoRecord.DEBUG_MODE && CellInfoRecord.shouldSimulateError()) {
            throw new IOException("Emulated random error form debugActivity");
        }
        // Example: start 100 and end 499 give bytes=100-499, while end 0 gives bytes=100-.
        String sEnd = "";
        if (end > 0) {
            sEnd = end + sEnd;
        }
        Request request = new Request.Builder()
                .url(_url)
                .header("Range", "bytes=" + start + "-" + sEnd)
                .build();

        Response response = null;
        ZipInputStream zipInputStream = null;
        try {


            response = getOkHttpClient().newCall(request).execute();
            if (CellInfoRecord.DEBUG_MODE) {
                Thread.sleep(CellInfoRecord.DELAY_MS);
            }
            zipInputStream = new ZipInputStream(response.body().byteStream());

            ZipEntry zipEntry = zipInputStream.getNextEntry();
        } catch (InterruptedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        return zipInputStream;
    }

    /**
     * Same as the offset overload, but the range runs from the first header's local offset to the
     * second header's local offset, inclusive, or to the end of the file when endFileHeader is
     * null.
     */
    public ZipInputStream getStream(FileHeader startFileHeader, FileHeader endFileHeader) throws IOException {
        if (CellInfoRecord.DEBUG_MODE && CellInfoRecord.shouldSimulateError()) {
            throw new IOException("Emulated random error form debugActivity");
        }
        String end = "";
        if (endFileHeader != null) {
            end = endFileHeader.getOffsetLocalHeader() + end;
        }
        Request request = new Request.Builder()
                .url(_url)
                .header("Range", "bytes=" + startFileHeader.getOffsetLocalHeader() + "-" + end)
                .build();

        Response response = null;
        ZipInputStream zipInputStream = null;
        try {


            response = getOkHttpClient().newCall(request).execute();
            if (CellInfoRecord.DEBUG_MODE) {
                Thread.sleep(CellInfoRecord.DELAY_MS);
            }
            zipInputStream = new ZipInputStream(response.body().byteStream());

            ZipEntry zipEntry = zipInputStream.getNextEntry();
        } catch (InterruptedException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }

        return zipInputStream;
    }

    /**
     * The cast picks the String overload of extract, where null selects every entry.
     */
    public void extractAll(String outputDirectory, ExtractCallback callback) {
        extract((String) null, outputDirectory, callback);
    }


    public String getUrl() {
        return _url;
    }

    /**
     * Replaces any earlier observer; null turns the getStream notifications off.
     */
    public void setObserver(Observer obs) {
        _obs = obs;
    }

    /**
     * onSuccess fires once for each file entry written, with its absolute path, on OkHttp's
     * callback thread; directory entries produce no call. onFailure may come from the calling
     * thread or from that thread.
     */
    public interface ExtractCallback {
        void onSuccess(String filePathLoaded);

        void onFailure(Exception e);
    }
}
