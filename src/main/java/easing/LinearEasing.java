/*
 * Singleton straight-line easing.
 */
package easing;

import app.easing.EasingFamily;

public class LinearEasing implements EasingFamily {

	private final static LinearEasing INSTANCE=new LinearEasing();
	
	private LinearEasing(){
		
	}
	
	public final static EasingFamily getInstance(){
		return INSTANCE;
	}
	
	@Override
	public float easeIn(float t, float b, float c, float d) {
		// All three methods compute the same value; with b=0, c=100, d=2 and t=0.5 the result is
		// 25.
		return b+c*t/d;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		return b+c*t/d;
	}
	
	@Override
	public float easeInOut(float t, float b, float c, float d) {
		return b+c*t/d;
	}

}
