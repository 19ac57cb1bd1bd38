/*
 * Performs one blocking HTTP GET or POST and keeps the outcome as state that the getters read.
 * connect resets success and error, then calls initHttpConnection to open the connection and set
 * the timeout; for POST, that step also writes the arguments as a form-encoded body. Only if that
 * step recorded no error does connect read the status and, on 200, the UTF-8 body. Failures are
 * never thrown: each is logged and stored as one of the negative error constants in _error. Both
 * constructors call init, so _args is non-null before connect runs.
 */
package com.ralvavan.utils.web;

import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.io.IOUtils;


/**
 * A HTTP request send to the server
 */
public class HTTPRequest {
	
	private static final String LOG_TAG = "HTTPRequest";
	/**
	 * Request parameters; init replaces null with an empty map so the POST loop can iterate it,
	 * and List values are sent once per element.
	 */
	protected Map<String, ? extends Object> _args;
	protected AsyncHTTPRequest.HTTPRequestMethodType _methodType;
	protected String _url;	
	protected HttpURLConnection _connection;
	protected String _responseString;
	protected int _error;
	protected boolean _isSuccess;
	private int _responseCode;
	private String _requestData;
	/**
	 * Connect timeout in milliseconds, applied in initHttpConnection.
	 */
	public static final int REQUEST_TIME_OUT = 8000;

	
	//CONSTANTE D'ERREUR
	public static final int NO_ERROR =  0;
	/**
	 * ERROR_UNKNOW is also stored when the server answers with a status other than 200.
	 */
	public static final int ERROR_UNKNOW = -1;
	public static final int ERROR_PARAMETER_POST = -2;
	public static final int ERROR_MALFORMED_URL = -3;
	public static final int ERROR_OPEN_CONNECTION = -4;
	public static final int ERROR_CONNECTION = -5;
	public static final int ERROR_TIMEOUT = -6;

	private static final String ERROR_MESSAGE = "Error : ";
	private HostnameVerifier _hostnameVerifier;
	
	
	/**
	 * 
	 * @param url
	 * 				url of the request
	 */
	public HTTPRequest(String url){
		_url = url;
		init();
	}
	
	/**
	 * 
	 * @param url
	 * 			url of the request
	 * @param methodType
	 * 			type of thr request (POST or GET)
	 * @param args
	 * 			args of the request
	 */
	public HTTPRequest(String url, AsyncHTTPRequest.HTTPRequestMethodType methodType, Map<String, ? extends Object> args){
		_url = url;
		_methodType = methodType;
		_args = args;
		init();
	}
	
	
	/**
	 * Make the request to the server
	 */
	public void connect(){
		// Reset at the start of every call so a reused instance does not report the previous
		// attempt's success or error.
		_isSuccess = false;		
		_error = NO_ERROR;
		initHttpConnection();
		
		
		// initHttpConnection reports failures only through _error, so a non-zero value means
		// opening the connection or writing the POST body failed and nothing is read.
		if(_error == NO_ERROR){			
			InputStream responseInputStream = null;			
			try {
				_responseCode = _connection.getResponseCode();
				
				// For GET the stream is opened before the status check; HttpURLConnection throws
				// IOException here for statuses of 400 and above, which ends in the IOException
				// branch as ERROR_CONNECTION rather than ERROR_UNKNOW.
				if (_methodType != AsyncHTTPRequest.HTTPRequestMethodType.POST)
					responseInputStream = _connection.getInputStream();
				if (_responseCode == HttpURLConnection.HTTP_OK) {
					// POST opens the stream only after a 200, so any other status ends as
					// ERROR_UNKNOW.
					if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.POST) {
						responseInputStream = _connection.getInputStream();
					}
					
					BufferedInputStream responseBufferInputStream = new BufferedInputStream(responseInputStream);
					_responseString = getStringFromStream(responseBufferInputStream);
					_isSuccess = true;

				} else
					_error = ERROR_UNKNOW;
			} catch( SocketTimeoutException e){
				// This catch must come before IOException because SocketTimeoutException is a
				// subclass of it.
				_error = ERROR_TIMEOUT;
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_TIMEOUT, e);
			} catch (IOException e) {
				_error = ERROR_CONNECTION;
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_CONNECTION, e);
			} catch (Exception e) {
				_error = ERROR_CONNECTION;
				Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_CONNECTION, e);
			} finally {
				// Runs on success and failure alike; closeQuietly accepts the null stream left
				// when no stream was opened.
				_connection.disconnect();
				IOUtils.closeQuietly(responseInputStream);
			}
		}
	}
	
	
	/**
	 * Initialize the request
	 */
	public void init() {
		_responseString = null;
		_connection = null;
		_isSuccess = false;
		_error = NO_ERROR;
		_requestData = "";
		
		// Only a missing map is replaced; a map passed to the constructor is kept as given.
		if(_args == null)
			_args = new HashMap<String, Object>();
	}
	
	/**
	 * Initialize the HTTPConnection
	 */
	protected void initHttpConnection() {
		
		OutputStream outputStream = null;
		try {
			_connection = (HttpURLConnection) new URL(_url).openConnection();
			// A custom verifier only applies to HTTPS URLs; plain HTTP connections ignore it.
			if (this._hostnameVerifier != null && _connection instanceof HttpsURLConnection) {
				HttpsURLConnection urlConnection = (HttpsURLConnection)_connection;
				urlConnection.setHostnameVerifier(_hostnameVerifier);
			}
			_connection.setConnectTimeout(REQUEST_TIME_OUT);
			
			// Any method type other than POST, including the null left by the one-argument
			// constructor, is sent as GET.
			if (_methodType == AsyncHTTPRequest.HTTPRequestMethodType.POST) {
				_connection.setRequestMethod("POST");
				_connection.setDoOutput(true);
				try {
					outputStream = _connection.getOutputStream();
					StringBuilder paramString = new StringBuilder();
					for (String key : _args.keySet()) {
						
						Object arg = _args.get(key);
						// Null values are skipped entirely, key included.
						if (arg != null) {
							if (arg instanceof List<?>) {
								// list values are sent as key[]=value, once per element
								for (String argSubElement : (List<String>) arg) {
									// Every pair is prefixed with an ampersand; for example {a=[x,
									// y]} produces &a%5B%5D=x&a%5B%5D=y, and keys are appended
									// without encoding.
									paramString.append("&");
									paramString.append(key);
									paramString.append("%5B%5D");
									paramString.append("=");
									paramString.append(URLEncoder.encode(String.valueOf(argSubElement), "UTF-8"));
								}
							}
							else {
								paramString.append("&");
								paramString.append(key);
								paramString.append("=");
								paramString.append(URLEncoder.encode(String.valueOf(arg), "UTF-8"));
							}
						}
					}
					// Kept for getRequestData; it stays empty for GET because init sets it to an
					// empty string.
					_requestData = paramString.toString();
					outputStream.write(paramString.toString().getBytes());
					
				} catch (SocketTimeoutException e) {
					_error = ERROR_TIMEOUT;
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_TIMEOUT, e);
				} catch (IOException e) {
					_error = ERROR_PARAMETER_POST;
					Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_PARAMETER_POST, e);
				} finally {
					// A failure while flushing or closing also sets ERROR_PARAMETER_POST,
					// replacing any code recorded just above.
					if (outputStream != null)
						try {
							outputStream.flush();
							outputStream.close();
						} catch (Exception e) {
							_error = ERROR_PARAMETER_POST;
							Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_PARAMETER_POST, e);
						}

				}
			} else {
				_connection.setRequestMethod("GET");
			}

		} catch (MalformedURLException e) {
			// These outer catches cover opening the connection and setting the method; errors
			// while writing the body were already handled in the inner block.
			_error = ERROR_MALFORMED_URL;
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_MALFORMED_URL, e);
		} catch (IOException e2) {
			_error = ERROR_OPEN_CONNECTION;
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_OPEN_CONNECTION, e2);
		} catch (Exception e2) {
			_error = ERROR_OPEN_CONNECTION;
			Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, ERROR_MESSAGE + ERROR_OPEN_CONNECTION, e2);
		}
	}
	
	public int getError() {
		return _error;
	}
	
	public int getHttpResponseCode(){
		return _responseCode;
	}
	
	public String getURL() {
		return _url;
	}
	
	public String getMethod() {
		String method = "POST";
		// A null method type reports GET, matching initHttpConnection; every other type reports
		// POST.
		switch(_methodType == null ? AsyncHTTPRequest.HTTPRequestMethodType.GET : _methodType){
			case GET:
				method = "GET";
				break;
			default:
				break;
		}
		return method;
	}
	

	public String getRequestData() {
		return _requestData;
	}
	
	public String getResponseResult() {
		return _responseString;
	}
	
	public HttpURLConnection getURLConnection() {
		return _connection;
	}
	
	public boolean isSuccess() {
		return _isSuccess;
	}
	
	public void setHostnameVerifier(HostnameVerifier hostnameVerifier) {
		this._hostnameVerifier = hostnameVerifier;
	}
	
	/**
	 * Reads the whole stream as UTF-8, or returns null when given a null stream.
	 */
	private static String getStringFromStream(InputStream is) throws IOException {
		if(is != null) {
			return IOUtils.toString(is, "UTF-8");
		}
		return null;
	}
}
