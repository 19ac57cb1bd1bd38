package com.ralvavan.utils.animation;

import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ralvavan.utils.SafeHandler;

/**
 * Fades one view in and out, and queues a request that arrives during an opposite fade so it runs
 * after the current one ends.
 */
public class FadeAnimator implements Animation.AnimationListener
{
	private View _toAnim;

	/* animation */
	private Animation _animVisibilityIn;
	private Animation _animVisibilityOut;

	private Interpolator _apparitionInterpolator;
	private Interpolator _fadeInterpolator;

	/* On doit attendre la fin de lanimation précédente avant d'en lancer une autre */
	private boolean _needStartAnimationIn = false;
	private boolean _needStartAnimationOut = false;
	private boolean _isAnimationRunning = false;
	private boolean _isAnimationInRunning = false;
	private boolean _isAnimationOutRunning = false;
	
	private OnAnimatorListener _listener;
	
	/**
	 * animation de controle pour ne pas activer deux animation dans le meme temps
	 */
	Runnable _makeVisibleRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			// The flag must be cleared first, since makeViewVisible refuses to start while it is
			// set.
			_needStartAnimationIn = false;
			makeViewVisible();
		}
	};
	
	Runnable _makeInvisibleRunnable = new Runnable()
	{
		
		@Override
		public void run()
		{
			// Cleared first for the same reason: makeViewInvisible refuses to start while it is
			// set.
			_needStartAnimationOut = false;
			makeViewInvisible();
		}
	};

	private Handler _handler;
	private int _fadeInDuration = 350;
	private int _fadeOutDuration = 350;
	private int _durationBetweenAnnaimation = 500;
	
	/**
	 * Le view de l'utilisateur si visible ou non à notre connaissance qu'on s'en serve ou pas
	 */
	boolean _isVisible;

	public FadeAnimator (View view)
	{
		_toAnim = view;
		_handler = SafeHandler.getInstance().createHandler();
		
		/* interpolator en fonction de la direction du mouvement*/
		_fadeInterpolator = new AccelerateInterpolator();
		_apparitionInterpolator = new DecelerateInterpolator();
		
		buildAnimations();
	}
	
	protected void buildAnimations()
	{
		/****************
		 *  OUT
		 ****************/
		
		_animVisibilityOut = new AlphaAnimation(1.0f, 0.0f);
		_animVisibilityOut.setDuration(_fadeOutDuration);
		_animVisibilityOut.setInterpolator(_fadeInterpolator);
		_animVisibilityOut.setFillAfter(true);
		// Both animations report to this object, and onAnimationEnd tells them apart by identity.
		_animVisibilityOut.setAnimationListener(this);
		
		/****************
		 *  IN
		 ****************/
		_animVisibilityIn = new AlphaAnimation(0.0f, 1.0f);
		_animVisibilityIn.setDuration(_fadeInDuration);
		_animVisibilityIn.setInterpolator(_apparitionInterpolator);
		_animVisibilityIn.setFillAfter(true);
		_animVisibilityIn.setAnimationListener(this);
	}

	/**
	 * Methode qui permet de forcer et de démarrer une animation pour rendre invisible la vue
	 */
	public void forceMakeViewInvisible()
	{
		// Does not check running or queued state and does not change the direction flags; the
		// view is marked hidden, so that a later makeViewVisible shows it again.
		if (_toAnim.isShown())
		{
			_isAnimationRunning = true;
			_isVisible = false;
			_toAnim.startAnimation(_animVisibilityOut);
		}
	}
	
	/**
	 * Methode qui permet de forcer et de démarrer une animation pour rendre visible la vue
	 */
	public void forceMakeViewVisible()
	{
		if (!_toAnim.isShown())
		{
			_isAnimationRunning = true;
			_isVisible = true;
			_toAnim.setVisibility(View.VISIBLE);
			_toAnim.startAnimation(_animVisibilityIn);
		}
	}

	/**
	 * Methode qui permet de démarrer une animation pour rendre invisible la vue
	 */
	public void makeViewInvisible()
	{
		// isShown also depends on ancestors, so a view inside a hidden parent is not faded.
		if (!_isAnimationRunning && !_needStartAnimationOut && _toAnim.isShown() && _isVisible)
		{
			_isAnimationRunning = true;
			_isAnimationOutRunning = true;
			_isVisible = false;
			_toAnim.startAnimation(_animVisibilityOut);
		}
	}

	/**
	 * Methode qui va attendre qu'une animation soit fini pour rendre invisible notre vue
	 * comportement différent de la méthode makeViewInvisible qui elle force la transition
	 * Attention à ce que cette methode soit appelé 
	 */
	public void makeViewInvisibleAfterAnimation()
	{
		// A fade in is running, so the request is queued and any queued fade in is dropped;
		// nothing happens while a fade out is already running.
		if (_isAnimationRunning && !_isAnimationOutRunning)
		{
			_needStartAnimationOut = true;
			_needStartAnimationIn = false;
		}
		else if (!_isAnimationOutRunning)
		{
			makeViewInvisible();
		}
	}

	/**
	 * Methode qui permet de démarrer une animation pour rendre visible la vue
	 */
	public void makeViewVisible()
	{
		if (!_isAnimationRunning && !_needStartAnimationIn && !_toAnim.isShown() && !_isVisible)
		{
			_isAnimationRunning = true;
			_isAnimationInRunning = true;
			_isVisible = true;
			_toAnim.setVisibility(View.VISIBLE);
			_toAnim.startAnimation(_animVisibilityIn);
		}
	}
	
	/**
	 * Methode qui va attendre qu'une animation soit fini pour rendre visible notre vue
	 * comportement différent de la méthode makeViewVisible qui elle force la transition
	 * Attention à ce que cette methode soit appelé 
	 */
	public void makeViewVisibleAfterAnimation()
	{
		// Mirror of makeViewInvisibleAfterAnimation: queues behind a running fade out and cancels
		// a queued fade out.
		if (_isAnimationRunning && !_isAnimationInRunning)
		{
			_needStartAnimationIn = true;
			_needStartAnimationOut = false;
		}
		else if (!_isAnimationInRunning)
		{
			makeViewVisible();
		}
	}
	
	/**
	 * LISTENER d'animation
	 */
	@Override
	public void onAnimationEnd(Animation animation)
	{
		// Any animation that is not the fade out, including one a caller attached through this
		// listener, is treated as the end of a fade in.
		if ( _animVisibilityOut == animation)
		{
			if (_listener != null)
			{
				_listener.onFadeOutEnd();
			}
			// Visibility is set after the listener call, so the listener still sees the view as
			// visible.
			_toAnim.setVisibility(View.INVISIBLE);
			_toAnim.clearAnimation();
			_toAnim.setAnimation(null);
			_isAnimationOutRunning = false;
		}
		else
		{
			if (_listener != null)
			{
				_listener.onFadeInEnd();
			}
			
			_toAnim.clearAnimation();
			_toAnim.setAnimation(null);
			_isAnimationInRunning = false;
		}
		// Must be reset before the retries are posted, since they only start when nothing is
		// running.
		_isAnimationRunning = false;

		//On vérifie si une animation est programmé pour s'afficher apres la fin de ce processu
		if (_needStartAnimationIn)
		{
			_handler.removeCallbacks(_makeVisibleRunnable);
			// Removing first keeps a single pending retry; it runs _durationBetweenAnnaimation ms
			// later, 500 by default.
			_handler.postDelayed(_makeVisibleRunnable, _durationBetweenAnnaimation);
		}
		if (_needStartAnimationOut)
		{
			_handler.removeCallbacks(_makeInvisibleRunnable);
			_handler.postDelayed(_makeInvisibleRunnable, _durationBetweenAnnaimation);
		}
	}
	
	/**
	 * Clears only the flags; pending runnables, _isVisible and any running animation are left as
	 * they are.
	 */
	public void reinitAnimation()
	{
		_needStartAnimationIn = false;
		_needStartAnimationOut = false;
		_isAnimationRunning = false;
		_isAnimationInRunning = false;
		_isAnimationOutRunning = false;
	}
	
	/**
	 * Pour couper les animations programmées
	 */
	public void removeAnimation()
	{
		_needStartAnimationOut = false;
		_needStartAnimationIn = false;
		_handler.removeCallbacks(_makeVisibleRunnable);
		_handler.removeCallbacks(_makeInvisibleRunnable);
	}
	
	@Override
	public void onAnimationRepeat(Animation animation)
	{
	}
	
	@Override
	public void onAnimationStart(Animation animation)
	{
	}

	/************************************************************************/
	/* GETTER SETTER */
	/************************************************************************/
	
	/**
	 * Change la valeur de la duré d'apparition
	 * @param fadeDuration valeur en ms
	 */
	public void setFadeInDuration(int fadeDuration)
	{
		_fadeInDuration = fadeDuration;
		// Updates the existing animation so the new duration also applies to later fades.
		_animVisibilityIn.setDuration(_fadeInDuration);
	}
	
	/**
	 * Change la valeur de la duré de disparition
	 * @param fadeDuration valeur en ms
	 */
	public void setFadeOutDuration(int fadeDuration)
	{
		_fadeOutDuration = fadeDuration;
		_animVisibilityOut.setDuration(_fadeOutDuration);
	}

	/**
	 * @return the durationBetweenAnnaimation
	 */
	public int getDurationBetweenAnnaimation()
	{
		return _durationBetweenAnnaimation;
	}

	/**
	 * @return the fadeInDuration
	 */
	public int getFadeInDuration()
	{
		return _fadeInDuration;
	}

	/**
	 * @return the fadeOutDuration
	 */
	public int getFadeOutDuration()
	{
		return _fadeOutDuration;
	}

	/**
	 * @return the listener
	 */
	public OnAnimatorListener getListener()
	{
		return _listener;
	}

	/**
	 * @param durationBetweenAnnaimation
	 *            the durationBetweenAnnaimation to set
	 */
	public void setDurationBetweenAnnaimation(int durationBetweenAnnaimation)
	{
		// Takes effect for the next retry posted; one already posted keeps its delay.
		_durationBetweenAnnaimation = durationBetweenAnnaimation;
	}

	/**
	 * @param listener
	 *            the listener to set
	 */
	public void setListener(OnAnimatorListener listener)
	{
		_listener = listener;
	}

	/**
	 * LISTENER
	 *
	 */
	public interface OnAnimatorListener
	{
		public void onFadeInEnd();
		public void onFadeOutEnd();
	}
}
