/*
 * Web layout element whose text size changes with zoom actions and is remembered per element id.
 * Non-persistent elements keep the scale in a static in-memory map, and persistent ones keep it in
 * the layout element state store. The scale is restored on layout update and applied through a
 * page script call after each change and each page load.
 */
package com.ralvavan.dp.reader.layoutelements.webview;

import android.content.Context;
import java.util.HashMap;
import android.webkit.WebView;

import actions.GenericAction;

import com.ralvavan.dp.reader.layoutelements.LayoutElementStateStore;

import view.utils.ViewUtils;

public class ResizableWebView extends WebLayoutElement
{
	public final String channelName = "LETextResizable.class-channel";

	public static HashMap<String, Float> textScales = new HashMap<String, Float>();

	public float textScale;

	public ResizableWebView(Context context)
	{
		super(context);
		textScale = 1f;
	}

	/**
	 * Calls the page's setSize script function with the scale, for example setSize(1.2), then
	 * saves it; nothing happens while there is no web view.
	 */
	private void setTextSize(float textSize)
	{
		if (webView != null)
		{
			ViewUtils.runJavascript(webView, "setSize(" + textSize + ")");
			saveTextScale();
		}
	}

	@Override
	protected void onLayoutUpdated()
	{
		super.onLayoutUpdated();

		if(!getLayoutElementDescription().isPersistent())
		{
			// The static map lasts only as long as the process; persistent elements read from the
			// store and use the current scale as the default.
			Float scale = textScales.get(getLayoutElementDescription().getId());
			if (scale != null)
			{
				textScale = scale;
			}
		}
		else
		{
			textScale = LayoutElementStateStore.getInstance().getLayoutElementValue(channelName + getLayoutElementDescription().getId(), "scale", textScale).floatValue();
		}

		// Posted to the view's queue, so the script call runs after the layout update instead of
		// during it.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				setTextSize(textScale);
			}
		});
	}

	@Override
	public void handleGenericAction(GenericAction action)
	{
		super.handleGenericAction(action);

		if (action.getName().equals("action.zoomInText"))
		{
			// Steps of 0.1 can overshoot the bounds: 2.95 passes the check and becomes 3.05, and
			// on the way down 0.15 becomes 0.05, after which zoom out stops.
			if (textScale < 3f)
			{
				textScale += 0.1;
				setTextSize(textScale);
			}
		}
		else if (action.getName().equals("action.zoomOutText"))
		{
			if (textScale > 0.1)
			{
				textScale -= 0.1;
				setTextSize(textScale);
			}
		}
	}

	@Override
	protected void onPageLoaded(WebView view, String url)
	{
		super.onPageLoaded(view, url);
		setTextSize(textScale);
	}

	protected void saveTextScale()
	{
		if(getLayoutElementDescription().isPersistent())
		{
			LayoutElementStateStore.getInstance().setLayoutElementValue(channelName + getLayoutElementDescription().getId(), "scale", textScale);
		}
		else
		{
			textScales.put(getLayoutElementDescription().getId(), textScale);
		}
	}

	@Override
	protected boolean persistVisibility()
	{
		return super.persistVisibility();
	}

	@Override
	public void executeActionFromJs(String actions)
	{
		super.executeActionFromJs(actions);
	}
}
