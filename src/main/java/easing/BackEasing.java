/*
 * Singleton back-style easing curves over time t in [0,d], start b and change c, with overshoot
 * constant 1.70158.
 */
package easing;

import app.easing.EasingFamily;

public class BackEasing implements EasingFamily {

	private final static BackEasing INSTANCE=new BackEasing();
	private BackEasing(){
		
	}
	
	public final static BackEasing getInstance(){
		return INSTANCE;
	}
	
	@Override
	public float easeIn(float t,float b , float c, float d) {
        // Overshoots past b+c: with c=100, d=1 and t=0.5 the result is about 108.77, and it
        // settles at b+c when t=d.
        float s = 1.70158f;
        return c*((t=t/d-1)*t*((s+1)*t + s) + 1) + b;
	}

	@Override
	public float easeOut(float t,float b , float c, float d) {
        float s = 1.70158f;
        float v=0;
        if (((t/=d/2) < 1)){
        	v=c/2*(t*t*(((s*=(1.525f))+1)*t - s)) + b;
        }else{
        	v= c/2*((t-=2)*t*(((s*=(1.525f))+1)*t + s) + 2) + b;
        }
        return v;
	}

	@Override
	public float easeInOut(float t,float b , float c, float d) {
	    float s = 1.70158f;
	    // First dips below b: t=0.5, d=1, c=100 gives about -8.77.
	    return c*(t/=d)*t*((s+1)*t - s) + b;
	}
	
}
