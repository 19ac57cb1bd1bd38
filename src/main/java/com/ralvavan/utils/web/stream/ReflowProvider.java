/*
 * Serves files to the reflow webview by content URI, streaming each one through a pipe instead of
 * handing out the file descriptor directly. openFile treats the URI path as a file path and wraps
 * that file in a stream from InputStreamFactory. It passes the stream to
 * AESSimpleDraweeView.pipeFrom and returns the resulting ParcelFileDescriptor. Delete, insert,
 * query and update each throw UnsupportedOperationException, so the provider offers only file
 * reads.
 */
package com.ralvavan.utils.web.stream;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.crypto.AESSimpleDraweeView;
import com.ralvavan.utils.crypto.InputStreamFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * This class is a provider used to serve the files displayed by the webview of the reflow
 * through a pipe.
 */
public class ReflowProvider extends ContentProvider {

    /**
     * Not_supported_by_this_provider_message constant.
     */
    private static final String NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE = "Not supported by this provider";

    /**
     * Log tag.
     */
    private static final String LOG_TAG = "ReflowProvider";

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#delete(android.net.Uri, java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Same exception and message as insert, query and update, so any data change or query
        // through this provider fails.
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(Uri uri) {
        // Returns null for every URI, so no MIME type is advertised for served files.
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#insert(android.net.Uri, android.content.ContentValues)
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        // Nothing to prepare; returning true tells Android the provider loaded successfully.
        return true;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#openFile(android.net.Uri, java.lang.String)
     */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        // The URI path is used directly as a file-system path; the authority is ignored and the
        // requested mode is never checked.
        String path = uri.getPath();
        File fileEncrypted = new File(path);
        // Only logs whether the file exists; a missing file is not rejected here and is still
        // passed to the factory.
        Log.v("path", uri + "  --  " + fileEncrypted.exists());
        InputStream stream = InputStreamFactory.getInstance().createInputStream(fileEncrypted);
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // The stream is handed to pipeFrom with a null second argument; on IOException the
            // error is logged and null is returned instead of throwing.
            parcelFileDescriptor = AESSimpleDraweeView.pipeFrom(stream, null);
        } catch (IOException e) {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Error : ", e);
        }
        return parcelFileDescriptor;
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#query(android.net.Uri, java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }

    /*
     * (non-Javadoc)
     * 
     * @see android.content.ContentProvider#update(android.net.Uri, android.content.ContentValues, java.lang.String,
     * java.lang.String[])
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException(NOT_SUPPORTED_BY_THIS_PROVIDER_MESSAGE);
    }
}
