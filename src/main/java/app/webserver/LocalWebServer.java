/*
 * Serves HTTP requests on port 1510 with NanoHTTPD and passes each one to a listener held in a
 * static field. The listener may claim a request; otherwise PUT and POST bodies are parsed into a
 * map. That map goes with the stored document id, channel and file name to a quiz listener, and
 * its values go to onRequestSaved. Every request gets the same HTML greeting, except when body
 * parsing fails.
 */
package app.webserver;

import android.content.Context;

import com.ralvavan.utils.web.server.QuizzWebServerControllerListener;
import com.ralvavan.utils.web.server.WebServerControllerListener;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LocalWebServer extends NanoHTTPD {

	/**
	 * Static, so setListener on any instance replaces the listener seen by all instances.
	 */
	private static WebServerControllerListener listener;
	
	private Context context;
	private String documentId;
	private String fileName;
	private String channelName;

	public LocalWebServer(Context context) {
		 super(1510);
		 this.context = context;
	}

	@Override
	public Response serve(IHTTPSession session) {
		String msg = "<html><body><h1>Hello server</h1>\n";
		if (listener != null) {
			// A true result means the listener answered the request itself, so body parsing and
			// the later callbacks are skipped.
			boolean customUrl = listener.onRequestReceived(session);
			// the listener handled the request itself
			if (customUrl) {
				return newFixedLengthResponse(msg);
			}
		}
		
		Map<String, String> params = new HashMap<String, String>();
		NanoHTTPD.Method method = session.getMethod();

		if (NanoHTTPD.Method.PUT.equals(method) || NanoHTTPD.Method.POST.equals(method)) {
			try {
				// Only PUT and POST bodies are parsed; for other methods the map stays empty and
				// onRequestSaved receives an empty list.
				session.parseBody(params);
			} catch (IOException ioe) {
				return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, "text/plain", "SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
			} catch (ResponseException re) {
				return newFixedLengthResponse(re.getStatus(), "text/plain", re.getMessage());
			}
		}
		
		if (listener != null && listener instanceof QuizzWebServerControllerListener) {
			QuizzWebServerControllerListener quizzWebListener =  (QuizzWebServerControllerListener) listener;
			// The document id, channel and file name are null unless their setters were called
			// first.
			quizzWebListener.onRequestReceived(documentId, channelName, fileName, params);
		}
		
		if(listener != null){
			// Only the values are passed on; the keys are dropped and HashMap gives no fixed
			// order.
			ArrayList<String> parameters = new ArrayList<String>(params.values());
			listener.onRequestSaved(parameters);
		}
		return newFixedLengthResponse(msg);
	}

	public void setDocumentId(String qzgID) {
		documentId = qzgID;
	}

	public void setFileName(String qzgFileName) {
		this.fileName = qzgFileName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public void setListener(WebServerControllerListener listener) {
		LocalWebServer.listener = listener;
	}
}
