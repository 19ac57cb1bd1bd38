/*
 * Singleton quadratic easing curves over u=t/d.
 */
package easing;

import app.easing.EasingFamily;

public class QuadEasing implements EasingFamily {

	private final static QuadEasing INSTANCE=new QuadEasing();
	
	private QuadEasing(){
		
	}
	
	public final static EasingFamily getInstance(){
		return INSTANCE;
	}
	
	
	@Override
	public float easeIn(float t, float b, float c, float d) {
		// Decelerating: u=0.5 gives -100*0.5*(-1.5)=75 for c=100.
		return -c*(t/=d)*(t-2f) + b;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		float v=0;
	    if ((t/=d/2) < 1f){
	    	v=b+c/2*t*t;
	    }else{
	    	// At t=d/2, --t gives 0, the bracket is -1, and the result is b+c/2.
	    	v=(b-(c/2)*((--t)*(t-2)-1));
	    }
	    return v;
	}
	
	@Override
	public float easeInOut(float t, float b, float c, float d) {
		// Accelerating: u=0.5 gives 25 for c=100.
		return c*(t/=d)*t + b;
	}

	

}
