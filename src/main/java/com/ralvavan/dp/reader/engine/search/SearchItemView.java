/*
 * Shows one SearchResult as a list row built from an inflated layout with a thumbnail, a page
 * label and a snippet. updateModel fills the label from the PAGE_LABEL format and displayPage,
 * renders the snippet's HTML, and shows the preview image only when a preview path exists.
 */
package com.ralvavan.dp.reader.engine.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;
import com.ralvavan.utils.os.Task;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;

import app.reader.stats.LayoutIds;
import app.reader.stats.StringRes;
import app.reader.stats.ViewIds;
import androidx.annotation.ColorInt;

public class SearchItemView extends AFItem<SearchResult> {
	
	SimpleDraweeView thumbnail;

	TextView pageView;
	TextView snippetView;
	private LinearLayout root;

	Task<String, Bitmap> thumbnailTask = null;
	public SearchItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		root = (LinearLayout) inflater.inflate(
				LayoutIds.SEARCH_ITEM, null);
		addView(root);
		thumbnail = (SimpleDraweeView) root.findViewById(ViewIds.THUMBNAIL);
		snippetView = (TextView) root.findViewById(ViewIds.SNIPPET);
		pageView = (TextView) root.findViewById(ViewIds.PAGE_VIEW);
		// White is the default until setTextColors is called.
		pageView.setTextColor(Color.WHITE);
		snippetView.setTextColor(Color.WHITE);
	}

	public void setTextColors(@ColorInt int primaryColor, @ColorInt int secondaryColor){
		pageView.setTextColor(primaryColor);
		snippetView.setTextColor(primaryColor);
	}

	@Override
	public void updateModel(SearchResult result) {
		pageView.setText(String.format(getResources().getString(StringRes.PAGE_LABEL), result.displayPage));
		// The regex replaces each CRLF pair with a space before the HTML markup is parsed.
		snippetView.setText(Html.fromHtml(result.snippet.replaceAll("\\r\\n", " ")));
		
		// A null or empty path hides the thumbnail.
		if(TextUtils.isEmpty(result.previewPath)) {
			thumbnail.setVisibility(View.GONE);
		} else {
			thumbnail.setVisibility(View.VISIBLE);
		}
		
		if (result.previewPath != null) {
			// Loads the preview from a local file URI.
			thumbnail.setImageURI(Uri.fromFile(new File(result.previewPath)));
		}

	}
}
