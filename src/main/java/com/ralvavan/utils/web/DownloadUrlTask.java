/*
 * Downloads one URL to a file path as a Task and turns downloader events into SimpleProgress
 * updates. The constructor picks a downloader: the one passed in, else an instance of a class
 * named in a string resource, else HttpDownloadUtils. It then registers a listener that publishes
 * start, progress and finish steps. process checks the network against the allowed connection
 * types, runs the download, turns HTTP errors into a message exception and returns the destination
 * path. cancel stops both the task and the downloader.
 */
package com.ralvavan.utils.web;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.exceptions.NoActiveNetworkException;
import com.ralvavan.exceptions.NoNetworkException;
import com.ralvavan.framework.utils.net.HttpDownloadUtils;
import com.ralvavan.framework.utils.net.IHttpDownloadUtils;
import com.ralvavan.framework.utils.net.exceptions.HttpException;
import com.ralvavan.tasks.Debug;
import com.ralvavan.tasks.SimpleProgress;
import com.ralvavan.tasks.Task;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;
import com.ralvavan.utils.net.ConnectionType;
import com.ralvavan.utils.net.NetworkUtils;

import java.io.File;
import java.net.MalformedURLException;
import java.util.EnumSet;

import app.res.StringResources;

import format.ByteSizeFormat;

public class DownloadUrlTask extends Task<String, SimpleProgress, String>
{

    private static final String LOG_TAG = "DownloadUrlTask";

    protected IHttpDownloadUtils _defaultHttpDownloader;

    /**
     * Shared by all instances and resolved from the resource. When the name is empty or the class
     * is missing it stays null, so the lookup runs again on the next construction.
     */
    protected static Class _defaultHttpDownloaderClass;

    protected String _url;
    protected String _destPath;
    protected Context _context;

    /**
     * Allowed connection types. process intersects them with the available ones and fails when
     * none remain.
     */
    protected EnumSet<ConnectionType> _type = EnumSet.of(ConnectionType.WIFI,
            ConnectionType.MOBILE, ConnectionType.ETHERNET,
            ConnectionType.WIMAX);

    public DownloadUrlTask(Context context, String url, String destPath)
            throws MalformedURLException
    {
        this(context, url, destPath, (IHttpDownloadUtils) null);
    }

    private IHttpDownloadUtils createHttpDownloader(Context context)
    {
        if (_defaultHttpDownloaderClass == null)
        {
            try
            {
                String className = context
                        .getString(StringResources.httpDownloaderClassName);
                if (!TextUtils.isEmpty(className))
                {
                    _defaultHttpDownloaderClass = Class.forName(className);
                }
            }
            catch (ClassNotFoundException e)
            {
                Logger.getInstance().log(LoggerInterface.Priority.ERROR,
                        LOG_TAG, "Error", e);
            }

        }

        IHttpDownloadUtils httpDownloader = null;

        try
        {
            // newInstance needs an accessible no-argument constructor, and its failures are logged
            // and fall through to the default below. A class that does not implement
            // IHttpDownloadUtils fails the cast with a ClassCastException instead.
            if (_defaultHttpDownloaderClass != null)
            {
                httpDownloader = (IHttpDownloadUtils) _defaultHttpDownloaderClass
                        .newInstance();
            }
        }
        catch (InstantiationException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR,
                    LOG_TAG, "Error", e);
        }
        catch (IllegalAccessException e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR,
                    LOG_TAG, "Error", e);
        }

        if (httpDownloader == null)
        {
            httpDownloader = new HttpDownloadUtils();
        }

        return httpDownloader;
    }

    @Override
    public void cancel(boolean mayInterruptIfRunning)
    {
        // The downloader is cancelled as well, so the running download itself is told to stop, not
        // just the task.
        super.cancel(mayInterruptIfRunning);
        if (_defaultHttpDownloader != null)
            _defaultHttpDownloader.cancel();
    }

    public void setFileSize(long size)
    {
        if (_defaultHttpDownloader != null)
        {
            _defaultHttpDownloader.setFileSize(size);
        }
    }

    public DownloadUrlTask(Context context, String url, String destPath,
                           EnumSet<ConnectionType> type) throws MalformedURLException
    {
        // Chains through the three- and four-argument constructors, so the downloader and its
        // listener are set up before the allowed types replace the default set.
        this(context, url, destPath);
        _type = type;
    }

    public DownloadUrlTask(Context context, String url, String destPath,
            IHttpDownloadUtils httpDownloader) throws MalformedURLException
    {

        if (httpDownloader == null)
        {
            httpDownloader = createHttpDownloader(context);
        }

        _defaultHttpDownloader = httpDownloader;
        _url = url;
        _destPath = destPath;
        // The application context is kept, so the task holds no shorter-lived context such as an
        // activity. The downloader above was created from the context passed in.
        _context = context.getApplicationContext();

        _defaultHttpDownloader
                .addListener(new IHttpDownloadUtils.DownloadListener()
                {
                    @Override
                    public void onFinish(int totalLength, int time,
                            boolean isSuccess)
                    {
                        _isIndeterminateProgress = false;

                        // The 100% step is published only when neither the downloader nor the task
                        // was cancelled. The listener then removes itself, so a later download on
                        // the same downloader no longer reports through this task.
                        if (!_defaultHttpDownloader.isCanceled()
                                && !isCancelled())
                        {
                            publishProgress(new SimpleProgress(_context
                                    .getString(StringResources.downloadFinishedMessage),
                                    "", 100));
                        }
                        _defaultHttpDownloader.removeListener(this);
                    }

                    @Override
                    public void onProgress(int currentLength, int fileSize,
                            float percentage)
                    {
                        // Detail text reads current / total through ByteSizeFormat, and the
                        // percentage is truncated, so 42.9 is published as 42.
                        publishProgress(new SimpleProgress(_context
                                .getString(StringResources.downloadProgressTitle),
                                ByteSizeFormat.format(currentLength) + " / "
                                        + ByteSizeFormat.format(fileSize),
                                (int) percentage));
                    }

                    @Override
                    public void onStart(long size)
                    {

                        // A size of -1 marks an unknown length and makes the progress
                        // indeterminate; any other size makes it determinate.
                        if ((size == -1))
                        {
                            _isIndeterminateProgress = true;
                        }
                        else
                        {
                            _isIndeterminateProgress = false;
                        }

                        publishProgress(new SimpleProgress(
                                _context.getString(StringResources.downloadProgressTitle), "", 0));
                    }
                });
    }

    @Override
    protected String process(String arg0) throws Exception
    {

        long start = SystemClock.uptimeMillis();
        EnumSet<ConnectionType> availableConnections = NetworkUtils
                .getAvailableConnection(_context);

        // With no connection at all this throws NoNetworkException. If some connections exist but
        // none is allowed, NoActiveNetworkException follows, for example when only WIFI is
        // available and _type holds just MOBILE.
        if (availableConnections.size() == 0)
        {
            throw new NoNetworkException(_context);
        }
        // retainAll changes the returned set in place, keeping only the available types that are
        // also allowed.
        availableConnections.retainAll(_type);
        if (availableConnections.size() == 0)
        {
            throw new NoActiveNetworkException(_context);
        }

        String returnStr = _destPath;
        // Recorded before the download starts, because afterwards the file may exist either way.
        boolean destExisted = new File(_destPath).exists();
        try
        {
            File destFile = new File(_destPath);

            _defaultHttpDownloader.download(_url,
                    destFile.getParent(), destFile.getName());
        }
        catch (HttpException e)
        {
            String message = _context
                    .getString(StringResources.downloadErrorMessage);
            // Status codes 300 through 600 inclusive are added to the message. For example, 404
            // gives the error text plus a line reading HTTP Response Error : 404, and other codes
            // leave only the base text. Exceptions other than HttpException pass through
            // unchanged.
            int statusCode = e.getStatus();
            if (statusCode >= 300 && statusCode <= 600)
            {
                message += "\nHTTP Response Error : " + statusCode;
            }
            throw new Exception(message);
        }
        finally
        {
            // A cancelled download leaves no partial file behind, and keeps what was there before
            if (this.isCancelled() && !destExisted)
            {
                File destFile = new File(_destPath);
                destFile.delete();
            }
            _isIndeterminateProgress = false;
        }

        long end = SystemClock.uptimeMillis();

        if (Debug.LOGENABLED)
        {
            // Elapsed uptime in seconds; for example, 2500 ms logs 2.5.
            Log.e(LOG_TAG, "Time : " + (end - start) / 1000f);
        }

        return returnStr;
    }

    public String getUrl()
    {
        return _url;
    }

    @Override
    public String toString()
    {

        return "[downloadUrlTask url:" + _url + " destPath:" + _destPath
                + " id:" + getId() + " + tag:" + getTag() + "]";
    }

}
