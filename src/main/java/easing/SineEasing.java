/*
 * Singleton sine and cosine easing curves over u=t/d.
 */
package easing;

import app.easing.EasingFamily;

public class SineEasing implements EasingFamily {

	private final static SineEasing INSTANCE=new SineEasing();
	
	private SineEasing(){
		
	}
	
	public final static EasingFamily getInstance(){
		return INSTANCE;
	}
	
	@Override
	public float easeIn(float t,float b , float c, float d) {
	    // Quarter sine wave: u=0.5 gives about 70.71 for c=100.
	    return c*(float) Math.sin(t/d * (Math.PI/2)) + b;
	}

	
	@Override
	public float easeOut(float t,float b , float c, float d) {
	    // Half cosine wave: u=0.5 gives exactly c/2.
	    return -c/2 * (float) (Math.cos(Math.PI*t/d) - 1) + b;
	}

	@Override
	public float easeInOut(float t,float b , float c, float d) {
	    // Quarter cosine wave: u=0.5 gives c*(1-0.7071), about 29.29.
	    return -c * (float) Math.cos(t/d * (Math.PI/2)) + c + b;
	}
	
}
