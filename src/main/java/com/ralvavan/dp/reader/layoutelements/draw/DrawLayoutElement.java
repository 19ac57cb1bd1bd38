/*
 * Layout element that displays an image from its ColorChannelDescription, fitted and centered, and
 * reports the color under a touch. loadElement creates a BitmapWrapper for the image file and
 * marks the element Loading. onValidBitmap shows the bitmap and marks it Loaded, while
 * onInvalidBitmap only clears the image. The pause, resume, reset, unload and destroy hooks
 * delegate to that wrapper, so loadElement must run before any of them.
 */
package com.ralvavan.dp.reader.layoutelements.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ralvavan.dp.reader.engine.SizeListener;
import com.ralvavan.dp.reader.layoutelements.LayoutElement;
import com.ralvavan.dp.reader.layoutelements.LayoutElementEventWellListener;
import com.ralvavan.dp.reader.model.Status;
import com.ralvavan.dp.reader.model.layoutelements.ColorChannelDescription;
import com.ralvavan.utils.media.BitmapWrapper;

import app.events.DispatchListenersManager;
import app.events.ListenerDispatch3;

public class DrawLayoutElement extends LayoutElement<ColorChannelDescription> implements BitmapWrapper.BitmapWrapperListener {

	private BitmapWrapper bitmapWrapper;

	private ImageView imageView;

	private LEDrawTapListener eventWellListener;

	public DrawLayoutElement(Context context) {
		super(context);

		initImageView();

		eventWellListener = new LEDrawTapListener(this);

	}

	private void initImageView() {
		imageView = new ImageView(getContext());
		imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		addView(imageView);
	}

	@Override
	public void loadElement() {
		setLoadContentState(Status.LoadState.Loading);

		bitmapWrapper = new BitmapWrapper(getContext(), description.getImage().getAbsoluteFilePath(), this);
		bitmapWrapper.preload();
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onValidBitmap(BitmapWrapper bitmapWrapper, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
		setLoadContentState(Status.LoadState.Loaded);
	}

	@Override
	public void onInvalidBitmap(BitmapWrapper bitmapWrapper, Throwable throwable) {
		// The load state is left unchanged here, so a failed load stays in Loading.
		imageView.setImageResource(android.R.color.transparent);
	}

	/**
	 * Inverting the image matrix turns view coordinates into bitmap coordinates. Example: a
	 * 100x100 bitmap in a 200x400 view is scaled by 2 and shifted down 100, so a touch at (50,150)
	 * maps to pixel (25,25).
	 */
	public void onPixelTouched(int x, int y) {
		// Touches before the bitmap has loaded are ignored.
		if (bitmapWrapper.loaded()) {
			Matrix invertMatrix = new Matrix();
			imageView.getImageMatrix().invert(invertMatrix);

			float[] points = new float[] { x, y };

			invertMatrix.mapPoints(points);

			// Touches in the letterbox area of FIT_CENTER map outside the bitmap and are
			// ignored.
			Bitmap bitmap = bitmapWrapper.get();
			if (points[0] < 0 || points[1] < 0 || points[0] >= bitmap.getWidth() || points[1] >= bitmap.getHeight()) {
				return;
			}
			// getPixel returns ARGB, whose alpha runs 0 to 255; only an alpha of 10 or more passes
			// the check below.
			int pixel = bitmap.getPixel((int) points[0], (int) points[1]);

			// ignore nearly transparent pixels
			if (Color.alpha(pixel) > 9) {
				// The element's color channel and the touched ARGB pixel become the two
				// onSizeChanged arguments.
				DispatchListenersManager.getInstance().dispatch3(new ListenerDispatch3<SizeListener, Integer, Integer>(SizeListener.class) {

					@Override
					public void dispatch(SizeListener listener, Integer p1, Integer p2) {
						listener.onSizeChanged(p1, p2);
					}
				}, description.getColorChannel(), pixel);
			}
		}
	}

	@Override
	public void pauseElement() {
		// These calls assume loadElement already created bitmapWrapper.
		bitmapWrapper.pause();
	}

	@Override
	public void onResume() {
		bitmapWrapper.resume();
	}

	@Override
	public void destroyElement() {
		bitmapWrapper.destroy();
	}

	@Override
	public void onStart() {

	}

	@Override
	public void resetState() {
		// Resetting reloads the bitmap through the wrapper.
		bitmapWrapper.load();
	}

	@Override
	public void unloadElement() {
		bitmapWrapper.unload();
	}

	@Override
	public LayoutElementEventWellListener<?> getEventWellListener() {
		return eventWellListener;
	}
}
