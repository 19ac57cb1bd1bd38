package com.ralvavan.dp.reader.layoutelements.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.geo.maps.MapActivity;
import com.ralvavan.dp.reader.model.layoutelements.description.LayoutElementDescription;

/**
 * Shows one map layout element full screen, reading its serialized description from the launching
 * intent. While the activity is alive, it installs itself as the process-wide uncaught exception
 * handler, which closes the activity on a crash and then passes the error to the handler it
 * replaced; onDestroy puts that handler back. The map view pauses and resumes along with the
 * activity, and its quit button behaves like the back key.
 */
public class LEMapFullScreenAmazonActivity extends MapActivity implements Thread.UncaughtExceptionHandler {

    private LayoutElementDescription layoutElementDescription;
    private MapLayoutView mapView;
    private Thread.UncaughtExceptionHandler defaultExceptionHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The previous handler is kept so that crashes still reach it and so it can be restored in
        // onDestroy.
        defaultExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);

        Intent intent = getIntent();
        if (intent != null) {
            if (intent.getExtras() != null) {
                // Without extras, the description stays null and is passed to the map view as
                // null.
                layoutElementDescription = (LayoutElementDescription) intent.getSerializableExtra("ExtraDescription");
            }
        }

        mapView = new MapLayoutView(this);
        mapView.setLayoutElementDescription(layoutElementDescription);
        mapView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mapView.setFullScreenEnable(true);
        mapView.initMap();

        mapView.getQuitFullScreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        setContentView(mapView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Puts back the handler that was replaced in onCreate, so crashes after this activity is
        // gone no longer call finish on it.
        Thread.setDefaultUncaughtExceptionHandler(defaultExceptionHandler);
    }

	@Override
	public void onResume() {
		super.onResume();
		this.mapView.resumeMap();
	}

	@Override
	public void onPause() {
		super.onPause();
        this.mapView.pauseMap();
	}

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        Log.d("UncaughtExceptionHandler", "Exciting on uncaught exception in thread " + thread.getId() + " : " + ex.getMessage() + ", the associated activity will be closed");
        ex.printStackTrace();
        finish();
        // Delegates after finishing so that the usual crash handling still runs.
        defaultExceptionHandler.uncaughtException(thread, ex);
    }
}
