/*
 * Hosts the reflow reader: a full-screen WebView whose page talks back through ReaderWebInterface,
 * with a loading overlay shown while the HTML engine is prepared. onCreate reads the issue,
 * template, target and engine settings from the launching Intent and builds the WebView and
 * overlay. It then either runs the unzip path (engine type 0) or loads the engine straight from
 * the app's content provider. On the unzip path, UnzipThread runs UnzipMonitor, which posts
 * ReloadReaderTask or ExitOnBackTask back to the UI thread. Once the page reports ready, loadIssue
 * calls into it, and a back press with a target id set returns that id to the caller.
 */
package com.ralvavan.dp.reader.reflow;

import view.utils.Pixels;
import view.utils.ViewUtils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralvavan.utils.Debug;
import com.ralvavan.utils.JsonExplorer;
import com.ralvavan.utils.share.DefaultShare;
import com.ralvavan.utils.share.ShareServiceFactory;
import com.ralvavan.utils.widgets.webview.WebViewHTML5Configuration;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import app.reader.reflow.ReflowLinkHandler;

public class ReflowWebViewActivity extends Activity
{
	private final static String LOG_TAG = ReflowWebViewActivity.class.getSimpleName();

	private final static String TAG = ReflowWebViewActivity.class.getSimpleName();

	/**
	 * Package-private so the unzip tasks can remove the overlay from the WebView and reload the
	 * page.
	 */
	WebView webView;
	FrameLayout loadingOverlay;
	private String targetId;
	private String sceneId;
	private String issueFilePath;
	private String templateFolderPath;
	private String enginePath;
	private String issueFolderPath;
	private String customSharePath;
	private int engineType;

	private Runnable unzipRunnable;
	UnzipThread unzipThread;
	/**
	 * Absolute engine folder under the app's files directory, ending with a slash. Set in
	 * startUnzip and read by UnzipThread and ReloadReaderTask.
	 */
	static String engineDirectory;

	private ReaderWebInterface notificationBridge;

	/**
	 * Only builds the overlay: a grey full-size frame at alpha 100 of 255, holding a centred
	 * message above a progress bar of Pixels.toPixels(55) on each side. startUnzip attaches it.
	 */
	private void showLoadingOverlay(){
		final TextView message = new TextView(this);
		message.setText("Please wait! loading contents is in progress...");
		message.setTextColor(Color.BLACK);
		message.setPadding(20, 20, 20, 20);
		message.setGravity(Gravity.CENTER);

		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		textParams.gravity = Gravity.CENTER;
		message.setLayoutParams(textParams);
		ProgressBar progressBar = new ProgressBar(this);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(Pixels.toPixels(55), Pixels.toPixels(55));
		progressParams.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(progressParams);

		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		linearLayout.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		linearLayout.addView(message);
		linearLayout.addView(progressBar);

		loadingOverlay = new FrameLayout(this);
		loadingOverlay.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY));
		loadingOverlay.setBackgroundColor(Color.argb(100, 87, 87, 87));
		loadingOverlay.addView(linearLayout);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {

		webView = new WebView(this);
		webView.clearCache(true);
		setContentView(webView);
		// The bridge is registered under the name Android, so the page calls
		// Android.handleReaderNotification or Android.handleReaderNotificationJSON.
		notificationBridge = new ReaderWebInterface(this);
		webView.addJavascriptInterface(notificationBridge, "Android");

		// Configure HTML5 compatible
		WebViewHTML5Configuration.applyHTML5Configuration(webView);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setAllowFileAccess(true);

		// Local files can be opened, but pages loaded from file URLs get no file or cross-origin
		// access.
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);

		WebView.setWebContentsDebuggingEnabled(Debug.LOGENABLED);

		webView.setWebChromeClient(new WebChromeClient() {
			// Sends page console output to logcat with its line and source; returning true marks
			// the message as handled.
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				Log.d(TAG, consoleMessage.message() + " -- From line "
						+ consoleMessage.lineNumber() + " of "
						+ consoleMessage.sourceId());
				return true;
			}
		});
	}

	/**
	 * Runs the UnzipMonitor given as its Runnable. Its AtomicBoolean is true when built, set false
	 * by startThread just before start, and set true again by markFinished. isStopped returns that
	 * value, so the monitor loop runs while it is false.
	 */
	public static class UnzipThread extends Thread {



		private Context context;
		private AtomicBoolean running;


		public void startThread() {
			running.set(false);
			start();
		}

		public boolean isStopped() {
			return running.get();
		}

		public void markFinished() {
			running.set(true);
		}

		/**
		 * Logs the engine directory and returns true, which UnzipMonitor answers by posting
		 * ReloadReaderTask.
		 */
		public boolean checkUnzipServerFiles() {
			Log.v(LOG_TAG, "checkUnzipServerFiles()");

			SharedPreferences sp = context.getSharedPreferences("ReaderReflowEnginePref", Context.MODE_PRIVATE);
			sp.getString("prefHTMLEngineVersion", "-1");
			sp.getBoolean("UnzipStarted", false);
			sp.getBoolean("UnzipEnded", false);
			sp.edit();

			File fileEngine = new File(engineDirectory);
			Log.v(LOG_TAG, "checkUnzipServerFiles(): fileEngine " + fileEngine);

			return true;
		}


		public UnzipThread(Runnable runn, Context context) {
			super(runn);
			this.context = context;
			running = new AtomicBoolean(true);
		}
	}

	/**
	 * Both preference flags are read before UnzipEnded is reset to false, and UnzipMonitor keeps
	 * the earlier values. commit writes synchronously, before the thread starts.
	 */
	private void startUnzip() {


		engineDirectory = getApplicationContext().getFilesDir() + "/htmlengine/";

		webView.addView(loadingOverlay);

		SharedPreferences sp = getSharedPreferences("ReaderReflowEnginePref", Context.MODE_PRIVATE);
		boolean unzipend = sp.getBoolean("UnzipEnded", false);
		boolean unzipstarted = sp.getBoolean("UnzipStarted", false);
		SharedPreferences.Editor editorpref = sp.edit();
		editorpref.putBoolean("UnzipEnded", false);
		editorpref.commit();
		unzipRunnable = new UnzipMonitor(this, unzipstarted, unzipend);
		unzipThread = new UnzipThread(unzipRunnable, this);
		unzipThread.startThread();


	}


	/**
	 * Called once the page reports ready. Paths and the target id are escaped so that a quote or
	 * backslash in them stays inside its JavaScript string literal.
	 */
	public void loadIssue() {
		String strcall = "AF.reader.execute('loadIssue','" + escapeJsString(issueFilePath) + "' , '" + escapeJsString(templateFolderPath) + "' , '" + escapeJsString(targetId) + "')";
		ViewUtils.runJavascript(webView, strcall);
	}

	// Escapes a value for use inside a single-quoted JavaScript string literal.
	private static String escapeJsString(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}

	/**
	 * Uses the target id last reported by the page through the bridge, not the Intent's, and
	 * returns it with RESULT_OK. Nothing is set without a bridge.
	 */
	public void setResultTarget() {
		if (notificationBridge != null) {
			targetId = notificationBridge.getTargetId();
			Intent i = new Intent();
			i.putExtra("ExtraTargetId", targetId);
			setResult(RESULT_OK, i);
		}
	}

	/**
	 * Reads subject, body, url and image from either a JSON string or a map (Gson gives maps for
	 * JSON objects). The same data goes to a custom handler as a JSON string.
	 */
	public void share(String service, Object obj) {
		String tiltle = "";
		String message = "";
		String url = "";
		String image ="";
		String param = "";
		if (obj instanceof String){
			JsonElement result1 = null;
			try{
				result1 = new JsonParser().parse((String) obj);
			}catch (Exception e){
				e.printStackTrace();
			}
			tiltle = new JsonExplorer(result1).optString("subject", "");
			message = new JsonExplorer(result1).optString("body", "");
			url = new JsonExplorer(result1).optString("url", "");
			image = new JsonExplorer(result1).optString("image", "");
			param = (String)obj;
		} else if (obj instanceof Map) {
			Map tmap = (Map) obj;
			tiltle = (tmap.containsKey("subject")) ? (String) tmap.get("subject"): "";
			message = (tmap.containsKey("body")) ? (String) tmap.get("body"): "";
			url = (tmap.containsKey("url"))? (String) tmap.get("url"): "";
			image = (tmap.containsKey("image")) ? (String) tmap.get("image"): "";
			param = new Gson().toJson(tmap);
		}

		boolean handled = false;
		// The handler class named by the ExtraCustomShare extra is built with its no-argument
		// constructor. If it returns true, built-in sharing is skipped; any exception leaves
		// handled false, so the default path runs.
		if (!TextUtils.isEmpty(customSharePath)){
			try {
				ReflowLinkHandler linkHandler = (ReflowLinkHandler) Class.forName(customSharePath).getDeclaredConstructor().newInstance();
				handled = linkHandler.handle(ReflowWebViewActivity.this, service, param);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (!handled) {
			// Built-in sharing runs only when the body, subject or url has text, and services
			// other than facebook, twitter and mail post nothing.
			if (!TextUtils.isEmpty(message) || !TextUtils.isEmpty(tiltle) || !TextUtils.isEmpty(url) || !TextUtils.isEmpty(message)) {
				DefaultShare	 mDefaultShare = new DefaultShare(this);

				String imagePath = image;
				if (service.equalsIgnoreCase("facebook")) {
					// Facebook drops the image whenever a url is given.
					if (service.equalsIgnoreCase("facebook") && !TextUtils.isEmpty(url)) {
							imagePath = "";
					}
					mDefaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.FACEBOOK);
					mDefaultShare.post(Html.fromHtml(message), Html.fromHtml(tiltle), url, Uri.parse(imagePath), null);

				} else if (service.equalsIgnoreCase("twitter")) {
					mDefaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.TWITTER);
					// Twitter gets plain text through toString, while Facebook and mail get the
					// styled Spanned.
					mDefaultShare.post(Html.fromHtml(message).toString(), Html.fromHtml(tiltle).toString(), url, Uri.parse(imagePath), null);

				} else if (service.equalsIgnoreCase("mail")) {
					mDefaultShare.addShareService(ShareServiceFactory.ShareServiceEnum.GMAIL);
					mDefaultShare.post(Html.fromHtml(message), Html.fromHtml(tiltle), url, Uri.parse(imagePath), null);

				}
			}
		}

	}
	@Override
	public void onBackPressed()
    {
    	// Unless the page has already sent exit, the page is told to run exitReader before the
    	// activity closes.
    	if(notificationBridge.getLastNotification() != null){
		    if (!notificationBridge.getLastNotification().equalsIgnoreCase("exit")){
			    exitReader();
		    }
	    }
        // Both branches close the activity; only with a target id is a result set first.
        if (targetId != null)
        {
            setResultTarget();
            super.onBackPressed();
        }
        else
        {
            super.onBackPressed();
        }
    }

	@Override
	protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
	    Log.v(LOG_TAG, "ReflowWebViewActivity onCreate() ");


	    Intent iin = getIntent();
        // Missing extras stay null, and engine type defaults to 0, which selects the unzip path.
        if(iin!=null)
        {
            targetId = iin.getStringExtra("ExtraTargetId");
            sceneId = iin.getStringExtra("ExtraSceneId");
	        issueFilePath = iin.getStringExtra("ExtraIssueFilePath");
	        issueFolderPath = iin.getStringExtra("ExtraIssueFolderPath");
	        templateFolderPath = iin.getStringExtra("ExtraTemplateFolderPath");
	        enginePath = iin.getStringExtra("EnginePath");
	        engineType = iin.getIntExtra("EngineType",0);
	        customSharePath  = iin.getStringExtra("ExtraCustomShare");
        }

	    // Order matters: startUnzip adds loadingOverlay into webView, so both must be built first.
	    setupWebView();
	    showLoadingOverlay();

	    if (engineType == 0) {
		    startUnzip();
	    } else {
		    // Any engine type other than 0 loads the page directly from the app's reflow_provider
		    // content provider at enginePath.
		    final String packageName = getApplicationContext().getPackageName();
		    webView.loadUrl("content://" + packageName + ".reflow_provider/" + enginePath);
	    }

    }

	private void exitReader() {
		String strcall = "AF.reader.execute('exitReader')";
		ViewUtils.runJavascript(webView, strcall);
	}

	/**
	 * Called from the bridge on the UI thread; onBackPressed checks it only to decide whether to
	 * set a result.
	 */
	public void setTargetId(String targetId) {
		this.targetId = targetId;
	}


}
