/*
 * Takes a photo with a camera view, then hands it to a clipping view, switching between the two
 * inside a ViewSwitcher that fades them. Intent extras supply the horizontal and vertical paths
 * and ratios for the clipping view. A picture from the camera callbacks or an activity result
 * switches to the clipping view and lets orientation follow the sensor. Cancelling or pressing
 * back returns to the camera locked in landscape, and the activity finishes once the image is
 * reported saved.
 */
package com.ralvavan.dp.reader.layoutelements.cameracapture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.widgets.CameraView;

import java.io.File;

public class CameraCaptureActivity extends Activity implements CameraView.OnCameraViewListener, ClippingImageView.OnClippingImageViewListener
{

	/**
	 * Child index 0 is treated as the camera and index 1 as the clipping view by isCameraShowing
	 * and the switch calls.
	 */
	private ViewSwitcher viewSwitcher;
	private CameraCaptureView cameraView;
	private ClippingImageView clippingImageView;

	private AlphaAnimation fadeOutAnimation;
	private AlphaAnimation fadeInAnimation;

	private String verticalImagePath;
	private String horizontalImagePath;
	/**
	 * When false, the camera view is added first, so it takes index 0.
	 */
	private boolean callScreenShot;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		this.horizontalImagePath = this.getIntent().getStringExtra("horizontalLayoutElementImagePath");
		this.verticalImagePath = this.getIntent().getStringExtra("VerticalLayoutElementImagePath");
		this.callScreenShot = this.getIntent().getBooleanExtra("callScreenShot", false);
		// Missing ratio extras default to 0.0f and are passed to ClippingImageView as they are.
		float verticalRatio = this.getIntent().getFloatExtra("LayoutElementVRatio", 0.0f);
		float horizontalRatio = this.getIntent().getFloatExtra("LayoutElementHRatio", 0.0f);

		// Landscape is locked while the camera shows and is unlocked only when a picture moves to
		// the clipping view.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		initAnimations();
		viewSwitcher = new ViewSwitcher(this);
		viewSwitcher.setBackgroundColor(Color.BLACK);

		cameraView = new CameraCaptureView(this);
		cameraView.setOnCameraViewListener(this);

		clippingImageView = new ClippingImageView(this, verticalRatio, horizontalRatio);
		clippingImageView.setHFilePath(horizontalImagePath);
		clippingImageView.setVFilePath(verticalImagePath);
		clippingImageView.setOnClippingImageViewListener(this);

		if (!callScreenShot)
			viewSwitcher.addView(cameraView);
		else if (callScreenShot)
		{
			String filepath = null;

			if (!TextUtils.isEmpty(filepath))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				Uri uri = Uri.fromFile(new File((filepath)));
				clippingImageView.setImageUri(uri);
			}

		}

		viewSwitcher.addView(clippingImageView);
		viewSwitcher.setDisplayedChild(0);

		// These are set after the first child is chosen, so the initial display runs without a
		// fade.
		viewSwitcher.setInAnimation(fadeInAnimation);
		viewSwitcher.setOutAnimation(fadeOutAnimation);

		setContentView(viewSwitcher);
	}

	protected void initAnimations()
	{
		// Both fades last 500 ms: the fade-out accelerates and the fade-in decelerates.
		fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setDuration(500);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());

		fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setDuration(500);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Only a successful result for request code 801 that carries data is shown, and any other
		// result leaves the current view as it is.
		if (resultCode == RESULT_OK && requestCode == 801)
		{
			if (data == null)
			{
				return;
			}
			Uri selectedImage = data.getData();
			clippingImageView.setImageUri(selectedImage);
			showClippingView();

		}
	}

	@Override
	public void onBackPressed()
	{
		// On the clipping view, back discards the picture and returns to the camera instead of
		// closing the activity.
		if (!isCameraShowing())
		{
			onCancel();
		}
		else
			super.onBackPressed();
	}

	@Override
	public void onCancel()
	{
		if (!isCameraShowing())
		{
			// Clears the current picture with an empty path and no bitmap before switching back.
			clippingImageView.setPicture("", null);
			viewSwitcher.setDisplayedChild(0);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
	}

	@Override
	public void onPictureTaken(String picturePath)
	{
		// A null path, or the path already loaded, is ignored, so the same picture is not loaded
		// twice.
		if (picturePath == null || picturePath.equals(clippingImageView.getPicturePath()))
			return;
		Uri uri = Uri.fromFile(new File((picturePath)));
		clippingImageView.setImageUri(uri);
		showClippingView();
	}

	@Override
	public void onPictureTaken(String picturePath, Bitmap bitmap)
	{
		// A missing bitmap is ignored and the current view stays shown.
		if (bitmap == null)
			return;

		clippingImageView.setPicture(picturePath, bitmap);
		showClippingView();

	}

	private void showClippingView()
	{
		// Switches only from index 0, but orientation is unlocked on every call.
		if (isCameraShowing())
			viewSwitcher.setDisplayedChild(1);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onVideoRecorded(String videoPath)
	{
	}

	@Override
	public void onImageSaved(final String saveImagePath)
	{
		// The saved path is not used here, and the activity simply closes.
		finish();
	}

	public boolean isCameraShowing()
	{
		return viewSwitcher.getDisplayedChild() == 0;
	}

}
