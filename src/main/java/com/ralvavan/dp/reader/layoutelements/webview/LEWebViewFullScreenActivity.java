/*
 * Full-screen activity that shows a web page whose address arrives in the WebLink intent extra,
 * and finishes at once when the address is missing. The screen is a dimmed frame holding a
 * centered progress spinner and a removable linear layout that wraps the web view; that layout is
 * only attached once the page finishes or the spinner is repositioned. Link clicks stay inside the
 * web view and bring the spinner back. A runnable posted ten seconds after the first load moves
 * the spinner to a compact top position and shows the page beneath it.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import app.reader.stats.ResourceIds;

import com.ralvavan.utils.SafeHandler;
import com.ralvavan.utils.exception.AQReportableActivity;
import com.ralvavan.utils.widgets.OnAnimationEndListener;
import com.ralvavan.utils.widgets.RemoveableLinearLayout;

import view.utils.Pixels;

public class LEWebViewFullScreenActivity extends AQReportableActivity implements OnAnimationEndListener
{
	/**
	 * Key of the intent extra that carries the address to open.
	 */
	public static String WEB_LINK_EXTRA = "WebLink";
	/**
	 * Static, so all instances of this activity share one handler; pending callbacks are removed
	 * by runnable identity.
	 */
	private static final Handler handler = SafeHandler.getInstance().createHandler();

	private WebView webView;
	private String url;
	/**
	 * Address of the latest load this activity requested. onPageFinished compares against it
	 * ignoring case, so a finish reported for a different address leaves the spinner in place.
	 */
	private String currentUrl;
	private FrameLayout container;
	private ProgressBar progressBar;
	private RemoveableLinearLayout removeableLayout;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		url = null;

		Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			url = extras.getString(WEB_LINK_EXTRA);
			currentUrl = url;
		}

		if ((url != null))
		{
			initViews();
		}
		else
		{
			finish();
		}
	}

	@Override
	protected void onDestroy()
	{
		if (webView != null)
		{
			// The client is detached first so no callbacks reach the activity during teardown, and
			// the view is removed from its parent before it is destroyed.
			webView.setWebViewClient(null);
			webView.stopLoading();
			removeableLayout.removeView(webView);
			webView.destroy();
		}

		super.onDestroy();
	}

	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
		overridePendingTransition(0, android.R.anim.fade_out);
	}

	protected void initViews()
	{
		container = new FrameLayout(this);
		ViewGroup.LayoutParams containerLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		container.setLayoutParams(containerLayoutParams);
		// Alpha 96 of 255 gives a dimmed black backdrop until onFinishedAppear switches it to
		// white.
		container.setBackgroundColor(Color.argb(96, 0, 0, 0));

		removeableLayout = new RemoveableLinearLayout(this);
		removeableLayout.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		removeableLayout.setOnAnimationEnd(this);

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Logger.attach(webView);

		//Add possibility to zoom into web content
		webView.getSettings().setBuiltInZoomControls(true);

		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every navigation is loaded in this web view, and returning true marks the load
				// as handled, so links never leave the activity.
				showProgressBar();
				currentUrl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				if ((currentUrl.equalsIgnoreCase(url)))
				{
					handler.removeCallbacks(hideProgressRunnable);
					hideProgressBar();
				}
			}
		});

		webView.setWebChromeClient(new WebChromeClient());

		removeableLayout.addView(webView);

		progressBar = new ProgressBar(this);
		// Starts centered in the frame; showProgressBar later replaces these params with a
		// top-centered position.
		progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		progressBar.setBackgroundResource(ResourceIds.progressBackground);

		int padding = Pixels.toDp(8);
		progressBar.setPadding(padding, padding, padding, padding);
		progressBar.setIndeterminate(true);
		container.addView(progressBar);
		setContentView(container);

		// Only remote pdf, doc or ppt addresses are wrapped in an embedded online document viewer
		// address; the endings are matched case-sensitively, so ".PDF" is loaded as given.
		if (url.endsWith(".pdf") || url.endsWith(".doc") || url.endsWith(".ppt"))
		{
			if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("ftp://"))
			{
				url = "https://docs.google.com/viewer?embedded=true&url=" + url;
			}
		}
		// currentUrl must equal the possibly wrapped address, or onPageFinished would not remove
		// the spinner for the first page.
		currentUrl = url;
		webView.loadUrl(url);

		// The old callback is removed first so only one stays pending; after 10000 ms it runs
		// showProgressBar, which attaches the web layout even if the page has not finished.
		handler.removeCallbacks(hideProgressRunnable);
		handler.postDelayed(hideProgressRunnable, 10000);
	}

	/**
	 * Calls showProgressBar, bringing the web layout into view with the spinner drawn over it.
	 */
	Runnable hideProgressRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			showProgressBar();
		}
	};

	/**
	 * Removes the spinner and attaches the web layout; the getParent check keeps the layout from
	 * being added twice.
	 */
	public void hideProgressBar()
	{
		container.removeView(progressBar);
		if (removeableLayout.getParent() == null)
		{
			container.addView(removeableLayout);
		}
	}

	/**
	 * Moves the spinner to the top center, pulled up by its padding. The web layout is inserted at
	 * index 0 so it draws underneath, and the spinner is appended last so it draws on top; each
	 * add is skipped when that view is already attached.
	 */
	public void showProgressBar()
	{
		int padding = Pixels.toDp(8);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
		params.setMargins(0, -padding, 0, 0);

		progressBar.setLayoutParams(params);
		progressBar.setPadding(padding, padding, padding, padding);

		if (removeableLayout.getParent() == null)
		{
			container.addView(removeableLayout, 0);
		}

		if (progressBar.getParent() == null)
		{
			container.addView(progressBar, container.getChildCount());
		}
	}

	@SuppressLint("NewApi")
	private void pauseWebView()
	{
		webView.onPause();
	}

	@SuppressLint("NewApi")
	private void resumeWebView()
	{
		webView.onResume();
	}

	@Override
	protected void onPause()
	{
		// The web view is paused before the superclass pause, and in onResume it is resumed before
		// the superclass resume.
		pauseWebView();
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		resumeWebView();
		super.onResume();
	}

	@Override
	public void onFinishedAppear(View view)
	{
		// When the removable layout's appear animation ends, the dimmed backdrop becomes opaque
		// white.
		container.setBackgroundColor(Color.WHITE);
	}

	@Override
	public void onFinishedDisappear(View view)
	{
	}
}
