package com.ralvavan.utils.animation;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class Animations
{
	private static AnimationSet _appearAfterWaitingAnimationSet = null;
	
	/**
	 * Cette méthode permet de générer un animationSet standart d'appartion(alpha de 0 à 1)
	 * @return AnimationSet
	 */	
	public static AnimationSet getAppearAfterWaitingAnimationSet()
	{
		// The set is built once and cached, so every caller gets the same instance; a listener set
		// on it by hide() replaces the previous caller's listener.
		if(_appearAfterWaitingAnimationSet == null)
		{
			// Passing true makes the added animations share this set's interpolator.
			_appearAfterWaitingAnimationSet = new AnimationSet(true);
			Animation alphaAnimation = getInAlphaAnimation();
			_appearAfterWaitingAnimationSet.addAnimation(alphaAnimation);
		}
		return _appearAfterWaitingAnimationSet;
	}
	
	/**
	 * Cette méthode permet de générer une animation standart d'appartion(alpha de 0 à 1)
	 * @return Animation
	 */
	public static Animation getInAlphaAnimation()
	{  
		Animation fadeOut = new AlphaAnimation(0.0f, 1.0f);  
		fadeOut.setDuration(375);
		// Fill-after keeps the view at full opacity once the fade ends instead of snapping back.
		fadeOut.setFillAfter(true);
		return fadeOut;
	}
	
	/**
	 * Cette méthode permet de générer une animation standart de scale en ouverture 
	 * @return Animation
	 */
	public static Animation getInScaleAnimation()
	{  
		// Shrinks from full size to 40 percent around the centre of the parent, since both pivots
		// are 0.5 relative to the parent.
		Animation scaleOut = new ScaleAnimation(1.0f,0.4f, 1.0f, 0.4f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		scaleOut.setDuration(150);
		scaleOut.setInterpolator(new AccelerateInterpolator());
		scaleOut.setFillAfter(true);
		return scaleOut;
	}
	
	/**
	 * Cette méthode permet de générer une animation standart de disparition
	 * @return Animation
	 */	
	public static Animation getOutAlphaAnimation()
	{  
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);  
		fadeOut.setDuration(375);
		fadeOut.setFillAfter(true);
		return fadeOut;
	}
	
	/**
	 * Cette méthode permet de générer une animation standart de scale en fermeture 
	 * @return Animation
	 */	
	public static Animation getOutScaleAnimation()
	{  
		// Reverse of getInScaleAnimation: grows from 40 percent back to full size around the
		// parent's centre.
		Animation scaleOut = new ScaleAnimation(0.4f,1.0f, 0.4f, 1.0f, ScaleAnimation.RELATIVE_TO_PARENT, 0.5f,ScaleAnimation.RELATIVE_TO_PARENT, 0.5f);
		scaleOut.setDuration(150);
		scaleOut.setInterpolator(new AccelerateInterpolator());
		scaleOut.setFillAfter(true);
		return scaleOut;
	}
	
	/**
	 * Cette méthode joue l'animation donnée sur une vue puis la rend invisible à la fin
	 * @param view
	 * @param animationSet
	 */
	public static void hide(final View view, AnimationSet animationSet)
	{
		// This replaces any listener already on the set, including one installed by an earlier
		// call with the same cached set.
		animationSet.setAnimationListener(new Animation.AnimationListener()
		{
			
			@Override
			public void onAnimationStart(Animation animation)
			{	
				;
			}
			
			@Override
			public void onAnimationRepeat(Animation animation)
			{
				;				
			}
			
			@Override
			public void onAnimationEnd(Animation animation)
			{
				// The view becomes INVISIBLE, not GONE, so it keeps its place in the layout.
				view.setVisibility(View.INVISIBLE);
			}
		});
		
		view.startAnimation(animationSet);
	}

	public static Animation inFromBottomAnimation()
	{
		// Starts one parent height below and slides up to its own position; no fill-after, so
		// nothing is held after the end.
		Animation inFromBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromBottom.setDuration(375);
		inFromBottom.setInterpolator(new AccelerateInterpolator());
		return inFromBottom;
	}

	/**
	 * Cette méthode permet de générer une animation standart d'apparition à partir de la gauche
	 * @return Animation
	 */
	public static Animation inFromLeftAnimation()
	{
		// Starts one parent width to the left and slides to its own position.
		Animation inFromLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, -1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromLeft.setDuration(375);
		inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}

	/**
	 * Cette méthode permet de générer une animation standart d'apparition à partir de la droite
	 * @return Animation
	 */
	public static Animation inFromRightAnimation()
	{
		// Starts one parent width to the right and slides to its own position.
		Animation inFromRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 1.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		inFromRight.setDuration(375);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}

	public static Animation outToBottomAnimation()
	{
		// Slides from its own position down by one parent height.
		Animation outtoBottom = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f);
		outtoBottom.setDuration(375);
		outtoBottom.setInterpolator(new AccelerateInterpolator());
		return outtoBottom;
	}

	/**
	 * Cette méthode permet de générer une animation standart de disparition vers la gauche
	 * @return Animation
	 */
	public static Animation outToLeftAnimation()
	{
		// Slides from its own position left by one parent width.
		Animation outtoLeft = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		outtoLeft.setDuration(375);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	
	/**
	 * animationLength is in pixels; the view moves up by that amount, for example 120 ends 120 px
	 * above its start.
	 */
	public static Animation outToLimitTopAnimation(float animationLength)
	{
		Animation outtoTopLimit = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE, -animationLength);
		
		outtoTopLimit.setDuration(500);
		outtoTopLimit.setInterpolator(new AccelerateDecelerateInterpolator());
        
		return outtoTopLimit;
	}

	/**
	 * Cette méthode permet de générer une animation standart de disparition vers la droite
	 * @return Animation
	 */
	public static Animation outToRightAnimation()
	{
		// Slides from its own position right by one parent width.
		Animation outtoRight = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		outtoRight.setDuration(375);
		outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
}
