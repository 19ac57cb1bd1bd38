/*
 * Shows one monitored request packet as a row of text views inflated from a layout into this
 * LinearLayout. Construction inflates the layout first and then files each of the eight text views
 * under its RequestField in a map, so a field's view can be found by its key.
 */
package com.ralvavan.dp.kioskwidgets.reporting.packet;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import data.request.ItemProvider;
import data.request.RequestField;

import com.ralvavan.utils.adapter.IGenItemObserver;

import kiosksearch.R;

import java.util.HashMap;

public class MonitoredPacketRowView extends LinearLayout implements IGenItemObserver<ItemProvider>{

	private TextView dateText;
	private TextView idText;
	private TextView urlText;
	private TextView dataText;
	private TextView sourceText;
	private TextView codeText;
	private TextView targetText;
	private TextView responseText;

	
	/**
	 * Package-visible map from each RequestField to the text view that shows it, filled once by
	 * registerViews with one entry per field listed there.
	 */
	HashMap<RequestField, View> viewsByKey = new HashMap<RequestField, View>();
	
	public MonitoredPacketRowView(Context context) {
		super(context);
		inflateViews();
		// Must run after inflateViews: before inflation the text view fields are still null, and
		// the map would store null for every key.
		registerViews();
	}

	private void registerViews(){
		viewsByKey.put(RequestField.ID, idText);
		viewsByKey.put(RequestField.DATE, dateText);
		viewsByKey.put(RequestField.URL, urlText);
		viewsByKey.put(RequestField.DATA, dataText);
		viewsByKey.put(RequestField.SOURCE, sourceText);
		viewsByKey.put(RequestField.CODE, codeText);
		viewsByKey.put(RequestField.TARGET, targetText);
		viewsByKey.put(RequestField.RESPONSE, responseText);
	}
	
	private void inflateViews() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the inflated layout directly to this view, which is why the findViewById calls
		// below find the children on this.
		inflater.inflate(R.layout.monitored_packet_row, this, true);
		idText = (TextView) findViewById(R.id.packet_id);
	    dateText = (TextView) findViewById(R.id.packet_date);
	    urlText = (TextView) findViewById(R.id.packet_url);
	    dataText = (TextView) findViewById(R.id.packet_data);
	    sourceText = (TextView) findViewById(R.id.packet_source);
	    codeText = (TextView) findViewById(R.id.packet_code);
	    targetText = (TextView) findViewById(R.id.packet_target);
	    responseText = (TextView) findViewById(R.id.packet_response);
	    setBackgroundResource(R.drawable.monitored_packet_row_background);
	}

	@Override
	public void updateModel(ItemProvider model) {
		
		model.getItem();
		throw new NullPointerException();
	}
	
	
}
