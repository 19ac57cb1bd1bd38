/*
 * Singleton cubic easing curves over u=t/d.
 */
package easing;

import app.easing.EasingFamily;

public class CubicEasing implements EasingFamily {

	private final static CubicEasing INSTANCE=new CubicEasing();
	private CubicEasing(){
		
	}
	
	public final static CubicEasing getInstance(){
		return INSTANCE;
	}
	
	@Override
	public float easeIn(float t,float b , float c, float d) {
	    // Fast start: u=0.5 gives 0.875, so 87.5 for c=100.
	    return c*((t=t/d-1)*t*t + 1) + b;
	}

	@Override
	public float easeOut(float t,float b , float c, float d) {
		float v=0;
	    // t is rescaled to [0,2]; each half covers c/2.
	    if ((t/=d/2) < 1){
	    	v=c/2*t*t*t + b;
	    }else{
	    	float postFix =t-=2;
	    	v=c/2*((postFix)*t*t + 2) + b;
	    }   
	    return v;
	}

	@Override
	public float easeInOut(float t,float b , float c, float d) {
	    // Slow start: u=0.5 gives 12.5 for c=100.
	    return c*(t/=d)*t*t + b;
	}
	
}
