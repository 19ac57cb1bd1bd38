/*
 * Shows one string map entry as a row of two text views, filling a key view and a value view from
 * the entry on each updateModel call. A value whose key is exactly "Debug" is also limited to one
 * line that is cut off at the end.
 */
package com.ralvavan.dp.kioskwidgets.debug;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.ralvavan.utils.adapter.AFItem;

import kiosksearch.R;

import java.util.Map;

/**
 * Represents a key/value row inside the monitoring details.
 */
public class MonitoringDetailRowView extends AFItem<Map.Entry<String, String>> {

	TextView keyView;
	TextView valueView;

	public MonitoringDetailRowView(Context context) {
		super(context);
		initViews();
	}

	/**
	 * This must run before updateModel, which uses keyView and valueView; the constructor calls it
	 * once. Inflating with attachToRoot set to true adds the layout's views as children of this
	 * item.
	 */
	private void initViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.monitoring_detail_row, this, true);
		keyView = (TextView) findViewById(R.id.monitoring_detail_key);
		valueView = (TextView) findViewById(R.id.monitoring_detail_value);
	}

	@Override
	public void updateModel(Map.Entry<String, String> item) {
		keyView.setText(item.getKey());
		valueView.setText(item.getValue());
		// The match is case-sensitive, so a key such as "debug" keeps the layout's default line
		// settings.
		if (item.getKey().equals("Debug")) {
			// The "Debug" value is shown on a single ellipsized line
			valueView.setLines(1);
			valueView.setEllipsize(TextUtils.TruncateAt.END);
		}
	}
}
