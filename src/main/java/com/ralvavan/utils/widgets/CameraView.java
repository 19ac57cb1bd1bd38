package com.ralvavan.utils.widgets;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.WindowManager;
import android.widget.Toast;

import com.ralvavan.utils.DeviceUtils;
import com.ralvavan.utils.Logger;
import com.ralvavan.utils.LoggerInterface.Priority;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import app.res.StringResources;

/**
 * Base class to create your own camera view. This view allow to preview camera, change camera, take photo...
 */
@SuppressLint("NewApi")
public class CameraView extends TextureView {
	/**
	 * Log tag passed to Logger when camera setup or picture saving fails.
	 */
	protected static final String TAG = "CameraView";
	public static final int MEDIA_TYPE_IMAGE = 1;
	public static final int MEDIA_TYPE_VIDEO = 2;

	public interface OnCameraViewListener {

		public void onPictureTaken(String pFilePath);

		public void onPictureTaken(String pFilePath, Bitmap pPictureBitmap);

		public void onVideoRecorded(String pVideoUri);
	}

	public enum CameraType {
		/**
		 * Front camera (Usually same side as display)
		 */
		CAMERA_TYPE_FRONT(Camera.CameraInfo.CAMERA_FACING_FRONT),
		/**
		 * Back camera (Usually opposite side of display)
		 */
		CAMERA_TYPE_BACK(Camera.CameraInfo.CAMERA_FACING_BACK);

		/**
		 * Facing constant from Camera.CameraInfo that this type matches against CameraInfo.facing.
		 */
		int _cameraFacingType;

		/**
		 * Used to find type of camera
		 * 
		 * @param pFacingType
		 *            - Facing Type of the camera
		 */
		public static CameraType getTypeOfCamera(int pFacingType) {
			// Any facing value other than back maps to front, including values the enum does not
			// list.
			if (pFacingType == CAMERA_TYPE_BACK.getCameraFacingType()) {
				return CAMERA_TYPE_BACK;
			}
			return CAMERA_TYPE_FRONT;
		}

		private CameraType(int pCameraFacingType) {
			_cameraFacingType = pCameraFacingType;
		}

		/**
		 * Facing type of the camera
		 */
		public int getCameraFacingType() {
			return _cameraFacingType;
		}
	}

	protected Camera _camera;
	private int _initialRotate;
	protected CameraType _currentCameraType = CameraType.CAMERA_TYPE_FRONT;
	protected int _lastOrientation = -1;
	protected String _resultFilePath = null;
	public static final int MAX_IMAGE_SIZE = 2048;
	protected TextureView.SurfaceTextureListener _surfaceTextureListener;
	protected OrientationEventListener _orientationEventListener;
	protected int _lastOrientationRotation;
	protected boolean _isTextureAvailable;

	/**
	 * Check if the device have a camera
	 */
	private boolean checkCameraHardware(Context context) {
		PackageManager packageManager = context.getPackageManager();
		int hasPermission = packageManager.checkPermission(Manifest.permission.CAMERA, context.getPackageName());
		// True when a camera exists and either the camera feature is declared or the CAMERA
		// permission is granted; a zero camera count always gives false.
		return ((packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA) || hasPermission == PackageManager.PERMISSION_GRANTED) && Camera.getNumberOfCameras() > 0);
	}

	/**
	 * Get Camera instance
	 */
	public static Camera getCameraIndex(CameraType pCameraType) {
		// Opens the first camera whose facing matches; a camera that fails to open is skipped and
		// the search goes on, and null comes back when none opens.
		int numberOfCameras = Camera.getNumberOfCameras();

		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == pCameraType.getCameraFacingType()) {

				try {
					return Camera.open(i);
				} catch (Exception e) {
				}

			}
		}

		return null;
	}

	/**
	 * Used to get path of an image or video saved in the phone
	 *
	 * @param pType
	 *            - MEDIA_TYPE_IMAGE = 1 and MEDIA_TYPE_VIDEO = 2
	 * @return - The file
	 */
	@SuppressLint("SimpleDateFormat")
	public static File getOutputMediaFile(int pType) {
		// Returns null when the directory cannot be created or the type is neither
		// MEDIA_TYPE_IMAGE nor MEDIA_TYPE_VIDEO; the file itself is not created here.
		File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyCameraApp");

		// Create the storage directory if it does not exist
		if (!mediaStorageDir.exists()) {
			if (!mediaStorageDir.mkdirs()) {
				Log.d("MyCameraApp", "failed to create directory");
				return null;
			}
		}

		// Create a media file name
		String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
		File mediaFile;
		if (pType == MEDIA_TYPE_IMAGE) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
		} else if (pType == MEDIA_TYPE_VIDEO) {
			mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
		} else {
			return null;
		}

		return mediaFile;
	}

	public CameraView(Context context) {
		super(context);
		initComponent();
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initComponent();
	}

	public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initComponent();
	}

	private void initComponent() {
		// Installs the internal listener; a listener passed later is stored and called back from
		// it rather than replacing it.
		setSurfaceTextureListener(null);
		// getContext() must be an Activity or this cast throws. A requested orientation cannot
		// equal both constants at once, so this condition is always true and the listener is
		// always set up.
		if (((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
				|| ((Activity) getContext()).getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
			int screenWidth = DeviceUtils.getDisplaySize(getContext()).x;
			int screenHeight = DeviceUtils.getDisplaySize(getContext()).y;
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			int screenOrientation = windowManager.getDefaultDisplay().getRotation();

			// Rotation values 0 and 2 are the natural orientations and 1 and 3 the turned ones. A
			// display wider than tall at natural rotation, or taller than wide when turned, gives
			// 0; otherwise -90. Only applyOrientationTransformationToSavePicture reads this value.
			if ((screenWidth > screenHeight && screenOrientation % 2 == 0) || (screenWidth < screenHeight && screenOrientation % 2 != 0)) {
				_initialRotate = 0;
			} else {
				_initialRotate = -90;
			}

			_orientationEventListener = new OrientationEventListener(getContext()) {

				@Override
				public void onOrientationChanged(int orientation) {
					// The raw sensor angle is kept for the save-picture rotation.
					// applyCameraRotation below reads the display rotation instead and does work
					// only when that changes.
					_lastOrientationRotation = orientation;
					applyCameraRotation();
				}
			};

			_orientationEventListener.enable();
		}
	}

	/**
	 * Open camera type
	 */
	private void openCameraType(CameraType pType) {
		// _camera becomes null when no camera of that facing opens (busy or failing); the preview
		// then stays empty instead of initCamera using the null camera.
		_camera = getCameraIndex(pType);
		_currentCameraType = pType;
		if (_camera != null) {
			initCamera();
		}
	}

	/**
	 * Stop and release the camera
	 */
	private void stopCamera() {
		// The field keeps pointing at the released camera, so later calls on _camera before
		// another open act on a released object.
		if (_camera != null) {
			_camera.stopPreview();
			_camera.release();
		}
	}

	/**
	 * Used to rotate picture of camera to display in good orientation
	 */
	public void applyCameraRotation() {
		int rotation = ((Activity) getContext()).getWindowManager().getDefaultDisplay().getRotation();

		// -1 never equals a Surface rotation, so resetting _lastOrientation to -1 forces the next
		// call to apply.
		if (_lastOrientation != rotation) {

			_lastOrientation = rotation;

			CameraInfo cameraInfo = new CameraInfo();
			// This lookup's result is unused; applyOrientationTransformation reads the camera info
			// itself.
			Camera.getCameraInfo(getCameraIndex(), cameraInfo);

			int degrees = 0;
			switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
			}

			int result = applyOrientationTransformation(degrees);

			if (_camera != null) {
				_camera.setDisplayOrientation(result);
			}
		}
	}

	public int applyOrientationTransformation(int screenRotation) {
		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(getCameraIndex(), cameraInfo);
		// Snaps any angle to the nearest multiple of 90, e.g. 100 becomes 90 and 316 becomes 360.
		int screenRound = Math.round((screenRotation / 90f)) * 90;
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// A front camera is mirrored, so the angle is negated. Example: orientation 270 with
			// screen 90 gives (360 - 0) % 360 = 0.
			return (360 - (cameraInfo.orientation + screenRound) % 360) % 360;
		}
		// Example for a back camera: orientation 90 with screen 0 gives 90, and with screen 270
		// gives (90 - 270 + 360) % 360 = 180.
		return (cameraInfo.orientation - screenRound + 360) % 360;
	}

	/**
	 * Takes the raw sensor angle from the orientation listener, which may be -1 when the device
	 * lies flat; that rounds to 0.
	 */
	public int applyOrientationTransformationToSavePicture(int screenRotation) {
		CameraInfo cameraInfo = new CameraInfo();
		Camera.getCameraInfo(getCameraIndex(), cameraInfo);
		int screenRound = Math.round((screenRotation / 90f)) * 90;
		// The branch depends on both the facing and _initialRotate, so the same angles can give
		// different results than the preview transform.
		if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT && _initialRotate == 0) {
			return (360 - (cameraInfo.orientation + screenRound) % 360) % 360;
		} else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK && _initialRotate != 0) {
			// Example: a back camera with orientation 90 at screen 90 gives 180 here, but 0 in the
			// preview transform.
			return (cameraInfo.orientation + screenRound) % 360;
		}
		return (cameraInfo.orientation - screenRound + 360) % 360;
	}

	public Bitmap decodeWithMaxSize(byte[] jpegData) {
		// Get original dimensions
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
		final int originalWidth = options.outWidth;
		final int originalHeight = options.outHeight;

		// Determine how much to scale down the image
		final int originalSize = Math.max(originalWidth, originalHeight);
		// inSampleSize is only a hint to the decoder; rounding means the result can still exceed
		// MAX_IMAGE_SIZE. Example: 5000 px gives round(2.44) = 2, so the output is about 2500 px.
		final int sampleSize = MAX_IMAGE_SIZE < originalSize ? Math.round((float) originalSize / (float) MAX_IMAGE_SIZE) : 1;

		// Decode with inSampleSize
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
	}

	public Point getBestBitmapSize(int pBitmapWidth, int pBitmapHeight) {
		Point point = new Point(pBitmapWidth, pBitmapHeight);

		// Scales the longer side down to MAX_IMAGE_SIZE and keeps the aspect ratio. Example:
		// 4000x3000 becomes 2048x1536; sizes within the limit are returned as they are.
		if (pBitmapWidth > CameraView.MAX_IMAGE_SIZE || pBitmapHeight > CameraView.MAX_IMAGE_SIZE) {
			if (pBitmapWidth > pBitmapHeight) {
				point.set(CameraView.MAX_IMAGE_SIZE, (int) (pBitmapHeight * ((float) CameraView.MAX_IMAGE_SIZE / (float) pBitmapWidth)));
			} else {
				point.set((int) (pBitmapWidth * ((float) CameraView.MAX_IMAGE_SIZE / (float) pBitmapHeight)), CameraView.MAX_IMAGE_SIZE);
			}
		}
		return point;
	}

	/**
	 * Used to find the greatest size on list
	 *
	 * @param pSizeList
	 *            - Initial size list
	 * @return - the greatest size available in the list
	 */
	public Camera.Size getGreatestSize(List<Camera.Size> pSizeList) {
		Camera.Size greatestSize = null;
		if (pSizeList != null && !pSizeList.isEmpty()) {
			greatestSize = pSizeList.get(0);
			for (Camera.Size size : pSizeList) {
				// Compares width first and uses height only to break ties. Returns null for a null
				// or empty list.
				if (size.width > greatestSize.width || (size.width == greatestSize.width && size.height > greatestSize.height)) {
					greatestSize = size;
				}
			}
		}
		return greatestSize;
	}

	/**
	 *
	 * @param pAdaptCameraSizeToWidth
	 *            - True if wants to the camera update container width, False
	 *            otherwise
	 * @return - Perfect size of camera in order to adapt the size on camera
	 */
	public Point getPerfectSizeLayout(Point pContainerLayoutSize, CameraType pCameraType, boolean pAdaptCameraSizeToWidth) {
		// The Point passed in is changed in place and returned. A null Point or zero height
		// returns the input with no change.
		if (pContainerLayoutSize != null && pContainerLayoutSize.y > 0) {
			// When the type differs, a second camera is opened here and never released. It is also
			// null when no camera of that type opens, and the size is then left as it is.
			Camera cameraNew = pCameraType == _currentCameraType ? _camera : CameraView.getCameraIndex(pCameraType);
			List<Camera.Size> cameraList = cameraNew != null ? cameraNew.getParameters().getSupportedPreviewSizes() : null;
			if (cameraList != null && !cameraList.isEmpty()) {
				Camera.Size cameraSize = getGreatestSize(cameraList);
				float cameraRatio = (float) cameraSize.width / (float) cameraSize.height;

				float containerRatio = (float) pContainerLayoutSize.x / (float) pContainerLayoutSize.y;

				// Ratios are compared after rounding to two decimals, so 1.777 and 1.78 count as
				// equal and leave the size as it is.
				if (Math.round(cameraRatio * 100) / 100f != Math.round(containerRatio * 100) / 100f) {
					if (pAdaptCameraSizeToWidth) { // Keep the width
						if (Math.round(cameraRatio * 100) / 100f >= Math.round(containerRatio * 100) / 100f) {
							// Example: camera 4:3 (1.33) with a 1000x1000 container widens it to
							// 1333x1000.
							pContainerLayoutSize.x = (int) (pContainerLayoutSize.y * cameraRatio);
						} else {
							pContainerLayoutSize.y = (int) (pContainerLayoutSize.x / cameraRatio);
						}
					} else { // Keep the height
						if (Math.round(cameraRatio * 100) / 100f >= Math.round(containerRatio * 100) / 100f) {
							pContainerLayoutSize.y = (int) (pContainerLayoutSize.x / cameraRatio);
						} else {
							pContainerLayoutSize.x = (int) (pContainerLayoutSize.y * cameraRatio);
						}
					}
				}
			}
		}
		return pContainerLayoutSize;
	}

	public void initCamera() {

		try {
			_camera.setPreviewTexture(getSurfaceTexture());
			Camera.Parameters params = _camera.getParameters();

			// get the largest available preview size supported by this device
			Camera.Size previewSize = getGreatestSize(params.getSupportedPreviewSizes());

			// get the largest available picture size supported by this device
			Camera.Size pictureSize = getGreatestSize(params.getSupportedPictureSizes());

			// previewSize or pictureSize is null when the camera lists no sizes; the resulting
			// exception is not an IOException and escapes this method.
			params.setPreviewSize(previewSize.width, previewSize.height);
			params.setPictureSize(pictureSize.width, pictureSize.height);

			_camera.setParameters(params);
			_camera.startPreview();
			// Forces applyCameraRotation to set the orientation for the newly opened camera.
			_lastOrientation = -1;
			applyCameraRotation();

		} catch (IOException e) {
			Logger.getInstance().log(Priority.ERROR, TAG, "Error", e);
		}

	}

	@Override
	public void setSurfaceTextureListener(TextureView.SurfaceTextureListener listener) {
		// The internal listener must stay installed, since it opens and releases the camera.
		super.setSurfaceTextureListener(_internalSurfaceTextureListener);
		_surfaceTextureListener = listener;
	}

	/**
	 * Start preview of camera again
	 */
	public void startCameraPreview() {
		if (_camera != null) {
			_camera.startPreview();
		}
	}

	/**
	 * Used to switch between all declared camera
	 */
	public void switchBetweenCamera() {
		if (checkCameraHardware(getContext())) {
			if (Camera.getNumberOfCameras() > 1) {
				stopCamera();
				switch (_currentCameraType) {
				case CAMERA_TYPE_BACK:
					openCameraType(CameraType.CAMERA_TYPE_FRONT);
					break;
				case CAMERA_TYPE_FRONT:
					openCameraType(CameraType.CAMERA_TYPE_BACK);
					break;

				}
			} else {
				Toast.makeText(getContext(), StringResources.onlyOneCamera, Toast.LENGTH_SHORT).show();
			}

		} else {
			Toast.makeText(getContext(), StringResources.noCameraAvailable, Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Take a photo and save it on result file path parameter If you put an empty or null string so the image will be saved in sdCard folder
	 * (Environment.getExternalStoragePublicDirectory())
	 *
	 * @param pFilePath
	 *            - Path where you want to save the image
	 */
	public void takePicture(String pFilePath, OnCameraViewListener pOnCameraViewListener) {
		// Throws when no camera is open, for example before the texture becomes available.
		_camera.takePicture(null, null, createPictureCallBack(pFilePath, pOnCameraViewListener, false));
	}

	/**
	 * Take a photo and save it on result file path parameter If you put an empty or null string so the image will be saved in sdCard folder
	 * (Environment.getExternalStoragePublicDirectory())
	 *
	 * @param pFilePath
	 *            - Path where you want to save the image
	 * @param pAfterTakePictureStartPreview
	 *            - Refresh camera preview after take picture, otherwise the camera will be disabled after the first take
	 */
	public void takePicture(String pFilePath, OnCameraViewListener pOnCameraViewListener, boolean pAfterTakePictureStartPreview) {
		// No picture is taken when the camera did not open.
		if (_camera != null) {
			_camera.takePicture(null, null, createPictureCallBack(pFilePath, pOnCameraViewListener, pAfterTakePictureStartPreview));
		}
	}

	public void takePicture(Camera.PictureCallback pPictureCallback) {
		_camera.takePicture(null, null, pPictureCallback);
	}

	public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback postview) {
		_camera.takePicture(shutter, raw, postview);
	}

	/**
	 * Returns index 0 when no camera matches the current type.
	 */
	private int getCameraIndex() {
		int numberOfCameras = Camera.getNumberOfCameras();

		CameraInfo cameraInfo = new CameraInfo();
		for (int i = 0; i < numberOfCameras; i++) {
			Camera.getCameraInfo(i, cameraInfo);

			if (cameraInfo.facing == _currentCameraType.getCameraFacingType()) {
				return i;
			}
		}
		return 0;
	}

	private Camera.PictureCallback createPictureCallBack(final String pFilePath, final OnCameraViewListener pOnCameraViewListener,
			final boolean pAfterTakePictureStartPreview) {
		return new Camera.PictureCallback() {

			@Override
			public void onPictureTaken(byte[] data, Camera camera) {

				try {
					String tempPath;
					if (!TextUtils.isEmpty(pFilePath)) {
						tempPath = pFilePath;
					} else {
						// getOutputMediaFile can return null here; the exception is caught below
						// and the listener is not called.
						tempPath = CameraView.getOutputMediaFile(MEDIA_TYPE_IMAGE).getAbsolutePath();
					}

					if (!TextUtils.isEmpty(tempPath)) {
						File pictureFile = new File(tempPath);
						if (!pictureFile.exists()) {
							File folderPath = new File(pictureFile.getParent());
							if (!folderPath.exists()) {
								folderPath.mkdirs();
							}
							pictureFile.createNewFile();

						}

						FileOutputStream fos = new FileOutputStream(pictureFile);

						// A requested orientation cannot equal both constants, so this test is
						// never true and the image is always decoded and rotated.
						if (((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
								&& ((Activity) getContext()).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
							fos.write(data);
						} else {
							Bitmap bitmap = decodeWithMaxSize(data);
							final Matrix matrix = new Matrix();

							matrix.postRotate(applyOrientationTransformationToSavePicture(_lastOrientationRotation));

							if (bitmap.getWidth() > CameraView.MAX_IMAGE_SIZE || bitmap.getHeight() > CameraView.MAX_IMAGE_SIZE) {
								// Uses the smaller of the two ratios, so the longer side is brought
								// to the limit and the shorter one stays within it.
								float scale = Math.min((float) CameraView.MAX_IMAGE_SIZE / (float) bitmap.getWidth(), (float) CameraView.MAX_IMAGE_SIZE
										/ (float) bitmap.getHeight());

								matrix.postScale(scale, scale);
							}

							// The whole picture is taken; the matrix scales it down to MAX_IMAGE_SIZE.
							bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);

							if (pOnCameraViewListener != null) {
								// The listener gets the bitmap before it is written; the file is
								// incomplete at this point.
								pOnCameraViewListener.onPictureTaken(tempPath, bitmap);
							}

							bitmap.compress(Bitmap.CompressFormat.JPEG, 85, fos);
						}

						fos.flush();
						// An exception thrown between opening and close leaves the stream open.
						fos.close();
					}

					if (pAfterTakePictureStartPreview) {
						camera.startPreview();
					}

					if (pOnCameraViewListener != null) {
						pOnCameraViewListener.onPictureTaken(tempPath);
					}
				} catch (Exception e) {
					Logger.getInstance().log(Priority.ERROR, TAG, "Error", e);
				}
				Logger.getInstance().log(Priority.DEBUG, TAG, "onPictureTaken - jpeg");
			}
		};
	}

	public CameraType getCameraType() {
		return _currentCameraType;
	}

	public boolean isTextureAvailable() {
		return _isTextureAvailable;
	}

	/**
	 * Set the default camera type.
	 */
	public void setCurrentCameraType(CameraType pCameraType) {
		_currentCameraType = pCameraType;
	}

	private SurfaceTextureListener _internalSurfaceTextureListener = new TextureView.SurfaceTextureListener() {

		@Override
		public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
			// With a single camera, use whatever type that camera is
			if (Camera.getNumberOfCameras() > 1) {
				openCameraType(_currentCameraType);

			} else {
				CameraInfo cameraInfo = new CameraInfo();
				Camera.getCameraInfo(0, cameraInfo);
				_currentCameraType = CameraType.getTypeOfCamera(cameraInfo.facing);
				openCameraType(_currentCameraType);
			}
			if (_surfaceTextureListener != null) {
				_surfaceTextureListener.onSurfaceTextureAvailable(surface, width, height);
			}
			_isTextureAvailable = true;
		}

		@Override
		public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
			stopCamera();
			// The orientation listener is only disabled here and is re-enabled nowhere, so
			// rotation stops updating after the texture is recreated.
			_orientationEventListener.disable();
			if (_surfaceTextureListener != null) {
				_surfaceTextureListener.onSurfaceTextureDestroyed(surface);
			}
			_isTextureAvailable = false;
			// Returning true lets TextureView release the SurfaceTexture.
			return true;
		}

		@Override
		public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
			applyCameraRotation();
			if (_surfaceTextureListener != null) {
				_surfaceTextureListener.onSurfaceTextureSizeChanged(surface, width, height);
			}
		}

		@Override
		public void onSurfaceTextureUpdated(SurfaceTexture surface) {
			if (_surfaceTextureListener != null) {
				_surfaceTextureListener.onSurfaceTextureUpdated(surface);
			}
		}
	};

}
