package com.ralvavan.utils.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.ralvavan.utils.greendroid.ImageProcessor;

/**
 * Switches between a default image at child 0 and an asynchronously loaded image at child 1,
 * fading between them.
 */
public class AsyncAnimImageView extends ViewSwitcher implements AsyncImageView.OnImageViewLoadListener {

	protected ImageProcessor _imageProcessor;

	protected Animation _inAnimation;
	protected Animation _outAnimation;
	protected ImageView _defaultImageView;
	protected AsyncImageView _asyncImageView;

	protected AsyncImageView.OnImageViewLoadListener _listener;

	public AsyncAnimImageView(Context context) {
		super(context);

		init();
	}

	public AsyncAnimImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	private void init() {
		_inAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_in);
		_outAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

		// Animations are set before the children are added.
		setAnimations();

		buildUI();
	}

	protected void buildUI() {
		_defaultImageView = new ImageView(getContext());
		_defaultImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_defaultImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

		_asyncImageView = new AsyncImageView(getContext());
		_asyncImageView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		_asyncImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_asyncImageView.setOnImageViewLoadListener(this);

		// Child order matters: index 0 is the default image and index 1 the async image, as used
		// by the show methods.
		this.addView(_defaultImageView);
		this.addView(_asyncImageView);
	}

	public void removeAnimations() {
		setInAnimation(null);
		setOutAnimation(null);
	}

	public void setAnimations() {
		setInAnimation(_inAnimation);
		setOutAnimation(_outAnimation);
	}

	public void setDefaultImageDrawable(Drawable defaultRessource) {
		_defaultImageView.setImageDrawable(defaultRessource);
		_asyncImageView.setDefaultImageDrawable(defaultRessource);
	}

	public void setDefaultImageResource(int defaultRessource) {
		_defaultImageView.setImageResource(defaultRessource);
		_asyncImageView.setDefaultImageResource(defaultRessource);
	}

	public void setUrl(String url) {
		_asyncImageView.setUrl(url);
	}

	public void showAsyncImageViewWithoutAnimation() {
		stopAnimations();
		removeAnimations();

		// Transition initiale
		this.setDisplayedChild(1);

		setAnimations();
	}

	public void showDefaultImageWithoutAnimation() {
		stopAnimations();
		removeAnimations();

		// Transition initiale
		this.setDisplayedChild(0);

		setAnimations();
	}

	public void stopAnimations() {
		_defaultImageView.clearAnimation();
		_asyncImageView.clearAnimation();
	}

	public void setUrl(String url, String url49) {
		_asyncImageView.setUrl(url, url49);
	}

	public void setDefaultImageResource(int resourceId, ImageProcessor imageProcessor) {
		Bitmap image = BitmapFactory.decodeResource(getContext().getResources(), resourceId);
		if (image != null) {
			// Only a decoded bitmap is processed; a null result from decodeResource is passed on
			// as null to both views.
			image = imageProcessor.processImage(image);
		}

		_defaultImageView.setImageBitmap(image);
		_asyncImageView.setDefaultImageBitmap(image);
		_asyncImageView.setImageProcessor(imageProcessor);
	}

	public void setUrl(String url, String filename, boolean keepCache) {
		_asyncImageView.setUrl(url, filename, keepCache);
	}

	public AsyncImageView getAsyncImageView() {
		return _asyncImageView;
	}

	public ImageView getDefaultImageView() {
		return _defaultImageView;
	}

	public void setOnImageViewLoadListener(AsyncImageView.OnImageViewLoadListener listener) {
		_listener = listener;
	}

	public void onLoadingStarted(AsyncImageView imageView) {

		if (_listener != null) {
			_listener.onLoadingStarted(imageView);
		}
	}

	public void onLoadingEnded(AsyncImageView imageView, Bitmap loadedImage) {
		// The async image is shown only when a bitmap arrived; on a null result the default image
		// stays visible.
		if (loadedImage != null) {
			this.showAsyncImageView();
		}
		if (_listener != null) {
			_listener.onLoadingEnded(imageView, loadedImage);
		}
	}

	public void onLoadingFailed(AsyncImageView imageView, Throwable ex) {

		if (_listener != null) {
			_listener.onLoadingFailed(imageView, ex);
		}
	}

	@Override
	public void onImageAlreadyLoaded(AsyncImageView imageView) {
		// An image already loaded is shown without the fade, since there was no loading phase to
		// transition from.
		this.showAsyncImageViewWithoutAnimation();
		if (_listener != null) {
			_listener.onImageAlreadyLoaded(imageView);
		}
	}

	public void showAsyncImageView() {
		this.setDisplayedChild(1);
	}

	public void showDefaultImageView() {
		this.setDisplayedChild(0);
	}
	
}
