package com.ralvavan.utils.crypto;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.web.stream.ReadAndWriteInputStream;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;

import org.apache.commons.io.IOUtils;

/**
 * Extend of {@link SimpleDraweeView} to decode AES content.
 *
 */
public class AESSimpleDraweeView extends SimpleDraweeView {
    private static final String LOG_TAG = "AESSimpleDraweeView";

    /**
     * Built once in init, and only when storage is encrypted; computeImageURI puts the file path
     * after it.
     */
    protected String _contentPrefix;
    protected ControllerListener _controllerListener;
    /**
     * The key is URL-encoded so characters such as '+', '/' and '=' survive the query string; if
     * encoding throws, the error is logged and the field stays null.
     */
    protected String _urlEncodedKey;

    public AESSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
        init();
    }

    public AESSimpleDraweeView(Context context) {
        super(context);
        init();
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AESSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor calls this, and the null check on _contentPrefix makes later calls do
     * nothing once the prefix is set.
     */
    public void init() {
        if (_contentPrefix == null && InputStreamFactory.getInstance().isZaveCrypted()) {
            _contentPrefix = "content://" + getContext().getApplicationContext().getPackageName() + ".resources_provider/resources/";
            try {
                _urlEncodedKey = URLEncoder.encode(InputStreamFactory.getInstance().getKey(), "UTF-8");
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "An error occurred", e);
            }
        }

    }

    @Override
    public void setImageURI(Uri uri, Object callerContext) {
        // A Uri with a null or empty path is ignored, so the current controller and image stay in
        // place.
        if (!TextUtils.isEmpty(uri.getPath())) {
            try {
                // Any exception from building the controller is logged and not rethrown to the
                // caller.
                setController(getDraweeController(computeImageURI(uri), callerContext, _controllerListener));
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "An error occurred", e);
            }
        }
    }

    protected Uri computeImageURI(Uri uri) {
        if (!TextUtils.isEmpty(uri.getPath()) && InputStreamFactory.getInstance().isZaveCrypted()) {
            return Uri.parse(_contentPrefix + uri.getPath() + "?key=" + _urlEncodedKey);
        } else {
            return uri;
        }
    }

    protected DraweeController getDraweeController(Uri imageUri, Object callerContext, ControllerListener controllerListener) {
        // Passing the current controller lets Fresco reuse it instead of building a new one.
        return Fresco.newDraweeControllerBuilder()
                .setControllerListener(controllerListener)
                .setCallerContext(callerContext)
                .setUri(imageUri)
                .setOldController(getController())
                .build();
    }

    /**
     * Sets the listener that will be notified for events that occur after submitting the image.
     */
    public void setListener(ControllerListener controllerListener) {
        // Only controllers built by later setImageURI calls pick up this listener.
        _controllerListener = controllerListener;
    }

    public static class ZaveResourcesProvider extends ContentProvider {
        private static final int IMAGE_PATH = 1;

        private String _providerName;
        private final UriMatcher _uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        /** {@inheritDoc} */
        @Override
        public boolean onCreate() {
            // Must equal the host used in the view's _contentPrefix, or the Uris it builds won't
            // reach this provider.
            _providerName = getContext().getApplicationContext().getPackageName() + ".resources_provider";
            _uriMatcher.addURI(_providerName, "resources/*", IMAGE_PATH);

            return true;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Only read mode is served; any other mode gets null instead of a descriptor.
            if (mode.equals("r")) {
                try {
                    // For a Uri path "/resources//data/img.png", cutting off the 11 characters of
                    // "/resources/" leaves "/data/img.png".
                    String path = uri.getPath().substring("/resources/".length());
                    // getQueryParameter undoes the URL encoding done in init, and the result is
                    // then Base64-decoded into raw key bytes.
                    byte[] bytesKey = Base64.decode(uri.getQueryParameter("key").getBytes(), Base64.NO_WRAP);
                    File file = new File(path);

                    InputStream inputStream;
                    // An empty key means the file is streamed as read, without decryption.
                    if (bytesKey.length == 0) {
                        inputStream = InputStreamFactory.getInstance().createInputStream(file);
                    } else {
                        InputStream rawInputStream = InputStreamFactory.getInstance().createInputStream(file);
                        // The length given to getDecryptSize is the stream's own length for
                        // ReadAndWriteInputStream, otherwise whatever available() reports.
                        inputStream = AESUtils.decryptFile(rawInputStream,
                                0,
                                    InputStreamFactory.getDecryptSize(528,
                                            rawInputStream instanceof ReadAndWriteInputStream ? (int) (((ReadAndWriteInputStream) rawInputStream).getLength()) : rawInputStream.available()),
                                bytesKey);
                    }
                    // The caller gets the pipe at once, while the bytes are copied, and decrypted
                    // if a key was given, on the transfer thread.
                    return pipeFrom(inputStream, null);
                } catch (IOException e) {
                    // IOExceptions become FileNotFoundException, the only checked exception
                    // openFile may throw.
                    Log.e(getClass().getSimpleName(), "Exception opening pipe", e);
                    throw new FileNotFoundException("Could not open pipe for: "
                            + uri.toString());
                }
            } else {
                return null;
            }
        }

        @Override
        public int delete(Uri url, String where, String[] args) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public String getType(Uri url) {

            String returnValue = "";
            switch (_uriMatcher.match(url)) {
                case IMAGE_PATH:
                    returnValue = "vnd.android.cursor.item/vnd.com.ralvavan.resources_provider.resource";
                    break;
                default:
                    returnValue = "";
                    break;
            }
            return returnValue;
        }

        @Override
        public Uri insert(Uri url, ContentValues initialValues) {
            throw new UnsupportedOperationException("read only");
        }

        @Override
        public Cursor query(Uri url, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            throw new UnsupportedOperationException("not implemented, meant to be used by Fresco only");
        }

        @Override
        public int update(Uri url, ContentValues values, String where, String[] whereArgs) {
            throw new UnsupportedOperationException("read only");
        }
    }

    static class TransferThread extends Thread {
        final InputStream _in;
        final OutputStream _out;
        final IThreadListener _listener;

        TransferThread(InputStream in, OutputStream out, IThreadListener listener) {
            super("ParcelFileDescriptor Transfer Thread");
            _in = in;
            _out = out;
            _listener = listener;
            // As a daemon, the thread won't keep the process alive if a reader stops draining the
            // pipe.
            setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[4096];
            int len;

            try {
                if (_in != null && _out != null) {
                    // Copying stops as soon as read returns 0 or -1.
                    while ((len = _in.read(buf)) > 0) {
                        _out.write(buf, 0, len);
                    }
                    _out.flush();
                }
            } catch (Exception e) {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "TransferThread - writing failed", e);
            } finally {
                IOUtils.closeQuietly(_in);
                // Closing the write end is what lets the reader of the pipe see end of data.
                IOUtils.closeQuietly(_out);
            }

            // The listener runs after both streams are closed, whether or not the copy failed.
            if (_listener != null) {
                _listener.onThreadFinished(this);
            }
        }
    }

    public interface IThreadListener {
        void onThreadFinished(TransferThread t);
    }


    public static ParcelFileDescriptor pipeFrom(InputStream inputStream, IThreadListener threadListener) throws IOException {
        ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
        ParcelFileDescriptor result = pipe[0];
        // AutoCloseOutputStream closes pipe[1] when the stream is closed, so TransferThread's
        // close releases the descriptor.
        ParcelFileDescriptor.AutoCloseOutputStream f = new ParcelFileDescriptor.AutoCloseOutputStream(pipe[1]);
        new TransferThread(inputStream, f, threadListener).start();
        return (result);
    }
}
