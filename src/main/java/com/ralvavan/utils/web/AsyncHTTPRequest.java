/*
 * Runs one HTTPRequest off the main thread and reports the outcome to listeners. doInBackground
 * builds and connects the request. onPostExecute, back on the main thread, picks success or
 * failure from isSuccess and passes the tag and request first to the single listener, then to each
 * added listener in order. Listeners and the tag are read only at that point, so they can still be
 * set until the task completes. getURLRequest only builds a URL string from the arguments and
 * sends nothing.
 */
package com.ralvavan.utils.web;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * Perform a http async request
 *
 */
public class AsyncHTTPRequest extends AsyncTask<Void, Void, HTTPRequest>
{

	public interface AsyncHTTPRequestListener
	{
		void onHTTPRequestFailed(Object tag, HTTPRequest httpRequest);
		void onHTTPRequestSucceed(Object tag, HTTPRequest httpRequest);
	}

	protected boolean _isHTTPS;
	protected AsyncHTTPRequestListener _asyncHTTPRequestListener;
	/**
	 * Created on the first add and stays null until then.
	 */
	protected List<AsyncHTTPRequestListener> _asyncHTTPRequestListeners;
	protected Object _tag;
	protected String _url;
	protected HTTPRequestMethodType _methodType;
	protected Map<String, ? extends Object> _args;

	public AsyncHTTPRequest(final String url, final HTTPRequestMethodType methodType, final Map<String, ? extends Object> args, Object tag)
	{
		this(url, methodType, args, tag, false);
	}

	public AsyncHTTPRequest(final String url, final HTTPRequestMethodType methodType, final Map<String, ? extends Object> args, Object tag, final boolean isHTTPS)
	{
		_url = url;
		_methodType = methodType;
		_args = args;
		_tag = tag;
		_isHTTPS = isHTTPS;
	}

	@Override
	protected HTTPRequest doInBackground(Void... arg0)
	{
		HTTPRequest httpRequest = new HTTPRequest(_url, _methodType, _args);

		// For HTTPS the request gets a verifier that passes every check on to the platform's
		// default hostname verifier.
		if (_isHTTPS)
		{
			httpRequest.setHostnameVerifier(new HostnameVerifier()
			{

				@Override
				public boolean verify(String hostname, SSLSession session)
				{
					return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
				}
			});
		}

		httpRequest.connect();

		return httpRequest;
	}

	@Override
	protected void onPostExecute(HTTPRequest result)
	{
		super.onPostExecute(result);

		// doInBackground returns the request it built whatever the outcome, and isSuccess alone
		// decides which path runs.
		if (result.isSuccess())
		{
			performHTTPRequestSucceed(_tag, result);
		}
		else
		{
			performHTTPRequestFailed(_tag, result);
		}
	}

	public String getURLRequest()
	{
		String url = _url;

		if (_args != null && !_args.isEmpty())
		{
			url += "?";

			// Counts the pairs already appended so that & goes only between pairs, never before
			// the first one.
			int argumentsIndex = 0;

			for (String key : _args.keySet())
			{
				if (argumentsIndex != 0)
				{
					url += "&";

				}

				url += key + "=" + _args.get(key);
				++argumentsIndex;
			}
		}

		return url;
	}

	public AsyncHTTPRequestListener getAsyncHTTPRequestListener()
	{
		return _asyncHTTPRequestListener;
	}

	public Object getTag()
	{
		return _tag;
	}

	public void setAsyncHTTPRequestListener(AsyncHTTPRequestListener asyncHTTPRequestListener)
	{
		_asyncHTTPRequestListener = asyncHTTPRequestListener;
	}

	public void setTag(Object tag)
	{
		_tag = tag;
	}

	/**
	 * Null is ignored and duplicates are kept, so a listener added twice is called twice for each
	 * outcome.
	 */
	public void addAsyncHTTPRequestListener(AsyncHTTPRequestListener asyncHTTPRequestListener)
	{
		if (asyncHTTPRequestListener != null)
		{
			if (_asyncHTTPRequestListeners == null)
			{
				_asyncHTTPRequestListeners = new ArrayList<AsyncHTTPRequestListener>();
			}
			_asyncHTTPRequestListeners.add(asyncHTTPRequestListener);
		}
	}

	public void removeAsyncHTTPRequestListener(AsyncHTTPRequestListener asyncHTTPRequestListener)
	{
		if (asyncHTTPRequestListener != null && _asyncHTTPRequestListeners != null)
		{
			// List.remove drops only the first matching entry.
			_asyncHTTPRequestListeners.remove(asyncHTTPRequestListener);
		}
	}

	public void performHTTPRequestFailed(Object tag, HTTPRequest httpRequest)
	{
		if (_asyncHTTPRequestListener != null)
		{
			_asyncHTTPRequestListener.onHTTPRequestFailed(tag, httpRequest);
		}

		// Callbacks must not add or remove listeners, since changing the list during this loop
		// makes its iterator throw.
		if (_asyncHTTPRequestListeners != null && !_asyncHTTPRequestListeners.isEmpty())
		{
			for (AsyncHTTPRequestListener listener : _asyncHTTPRequestListeners)
			{
				listener.onHTTPRequestFailed(tag, httpRequest);
			}
		}
	}

	public void performHTTPRequestSucceed(Object tag, HTTPRequest httpRequest)
	{
		if (_asyncHTTPRequestListener != null)
		{
			_asyncHTTPRequestListener.onHTTPRequestSucceed(tag, httpRequest);
		}

		if (_asyncHTTPRequestListeners != null && !_asyncHTTPRequestListeners.isEmpty())
		{
			for (AsyncHTTPRequestListener listener : _asyncHTTPRequestListeners)
			{
				listener.onHTTPRequestSucceed(tag, httpRequest);
			}
		}
	}

    public enum HTTPRequestMethodType
    {
        GET, POST
    }
}
