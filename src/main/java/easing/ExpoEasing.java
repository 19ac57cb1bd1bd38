/*
 * Singleton exponential easing curves using powers of 2.
 */
package easing;

import app.easing.EasingFamily;

public class ExpoEasing implements EasingFamily {

	private final static ExpoEasing INSTANCE=new ExpoEasing();
	private ExpoEasing(){
		
	}
	
	public final static EasingFamily getInstance(){
		return INSTANCE;
	}
	
	@Override
	public float easeIn(float t,float b , float c, float d) {
	    // At t=d the formula alone gives b+0.99902*c, so the end value b+c is returned directly.
	    return (t==d) ? b+c : b + c * (float) (-Math.pow(2, -10 * t/d ) + 1);
	}

	@Override
	public float easeOut(float t,float b , float c, float d) {
	    // Both endpoints are pinned, since the power terms never reach exactly 0 or c.
	    if (t==0){
	    	return b;
	    }
	    if (t==d){
	    	return b+c;
	    }
		float v=0;
	    if (((t/=d/2) < 1)){
	    	v=c/2 * (float) Math.pow(2, 10 * (t - 1)) + b;
	    }else{
	    	v=c/2 * (float) (-Math.pow(2, -10 * --t) + 2) + b;
	    }   
	    return v;

	}

	@Override
	public float easeInOut(float t,float b , float c, float d) {
		float v=0;
	    // Without this check, t=0 would give c*2^-10, about 0.000977*c above b.
	    if (t==0){
	    	v=b;  
	    }else{
	    	v=c * (float) Math.pow(2, 10 * (t/d - 1)) + b;
	    }
	    return v;
	}
	
}
