/*
 * Shows one map element full screen, built from a description and a camera position passed as
 * intent extras. Activity lifecycle calls are forwarded to the map element. Leaving by back or by
 * the quit button returns the description and the map's current camera position as the result.
 */
package com.ralvavan.dp.reader.layoutelements.map;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.ralvavan.utils.exception.AQReportableActivity;

import app.map.model.MapElementDescription;
import app.map.MapLayoutElement;

public class LEMapFullScreenActivity extends AQReportableActivity
{
	private MapLayoutElement mapElement;
	private MapCameraPosition cameraPosition;
	private MapElementDescription description;

	/**
	 * Takes the live camera position from the map, not the received one, so the caller gets back
	 * where the user left the map.
	 */
	private void returnResult()
	{
		Intent result = new Intent();
		result.putExtra("ExtraDescription", description);
		result.putExtra("ExtraCameraPosition", mapElement.getCameraPosition());
		setResult(Activity.RESULT_OK, result);
	}

	@Override
	public void onBackPressed()
	{
		// The result must be set before super.onBackPressed finishes the activity, or the caller
		// would not receive it.
		returnResult();
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		// Without extras, description and cameraPosition stay null, and the map is built from a
		// null description with no initial position.
		if ((intent != null) && (intent.getExtras() != null))
		{
			description = (MapElementDescription) intent.getSerializableExtra("ExtraDescription");
			cameraPosition = (MapCameraPosition) intent.getSerializableExtra("ExtraCameraPosition");
		}

		mapElement = new MapLayoutElement(this);
		mapElement.setLayoutElementDescription(description);
		mapElement.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mapElement.setFullScreenEnable(true);
		mapElement.setBundle(savedInstanceState);
		mapElement.reloadContent();
		mapElement.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Routes the quit button through onBackPressed so it returns the same result as
				// the back key.
				onBackPressed();
			}
		});

		setContentView(mapElement);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The map element is recycled after the activity's own teardown.
		mapElement.recycle();
	}

	@Override
	public void onPause()
	{
		super.onPause();

		mapElement.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		mapElement.onResume();

		// The received position is applied on the first resume only, so later resumes keep the
		// user's pans and zooms.
		if (cameraPosition != null)
		{
			mapElement.applyCameraPosition(cameraPosition);
			cameraPosition = null;
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);
	}

}
