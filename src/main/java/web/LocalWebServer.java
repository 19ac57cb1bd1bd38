package web;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import fi.iki.elonen.NanoHTTPD;

/**
 * Serves the files of an unpacked book folder to the book's web view: "/" answers with the entry
 * page, any other path with the file under the root folder. Written from its caller,
 * OpenBookActivity, on the served NanoHTTPD.
 */
public class LocalWebServer extends NanoHTTPD {

    private static final String TAG = "LocalWebServer";

    private final File root;
    private final String entryPage;
    private final boolean quiet;

    /**
     * @param entryPage the page answered at "/", relative to the root folder
     * @param quiet     when true, requests are not logged
     */
    public LocalWebServer(Context context, String host, int port, File root, String entryPage, boolean quiet) {
        super(host, port);
        this.root = root;
        this.entryPage = entryPage;
        this.quiet = quiet;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (!quiet) {
            Log.d(TAG, session.getMethod() + " " + uri);
        }
        File file = new File(root, "/".equals(uri) ? entryPage : uri);
        if (!file.isFile() || !isUnderRoot(file)) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try {
            return newFixedLengthResponse(Response.Status.OK, getMimeTypeForFile(file.getName()),
                    new FileInputStream(file), file.length());
        } catch (IOException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private boolean isUnderRoot(File file) {
        try {
            String base = root.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
