/*
 * Callback for a view that fires action descriptions, either one at a time or as a list.
 */
package com.ralvavan.dp.reader.layoutelements;

import android.view.View;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.List;

public interface AveActionListener {
	
	public void onAction(View v, AveActionDescription aveActionDescription);

	public void onActions(View v, List<AveActionDescription> aveActionDescriptions);
	
}
