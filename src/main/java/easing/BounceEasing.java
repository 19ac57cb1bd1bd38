/*
 * Singleton bounce easing curves built from four parabolic segments over u=t/d.
 */
package easing;

import app.easing.EasingFamily;

public class BounceEasing implements EasingFamily {

	private final static BounceEasing INSTANCE=new BounceEasing();
	private BounceEasing(){
		
	}
	
	public final static BounceEasing getInstance(){
		return INSTANCE;
	}

	@Override
	public float easeOut(float t, float b, float c, float d) {
		// Each half replays a full curve at double speed, scaled to c/2. At t=d/2 the second
		// branch gives easeIn(0)=0, so the result is c/2+b.
		if (t < d/2){
			return easeInOut(t*2,0,c,d)*.5f + b;
		}else{
			return easeIn(t*2-d,0,c,d)*.5f + c*.5f + b;
		}
	}

	@Override
	public float easeIn(float t,float b , float c, float d) {
	    float v=0;
	    // 7.5625 is 2.75 squared, so the first parabola reaches b+c at u=1/2.75. At u=1 the last
	    // segment gives 0.015625+0.984375=1, which is b+c.
	    if ((t/=d) < (1.f/2.75f)){
	    	 v=c*(7.5625f*t*t) + b;
	    }else if (t < (2.f/2.75f)){
	    	float postFix =t-=(1.5f/2.75f);
	        v= c*(7.5625f*(postFix)*t + .75f) + b;
	    }else if (t < (2.5f/2.75f)){
	    	float postFix =t-=(2.25f/2.75f);
	        v= c*(7.5625f*(postFix)*t + .9375f) + b;
	    }else{
	    	t-=(2.625f/2.75f);
	    	v= c*(7.5625f*t*t + .984375f) + b;
	    }
	    return v;
	}

	
	@Override
	public float easeInOut(float t,float b , float c, float d) {
	    // Mirrors easeIn in time and value; t=0 gives b+c-easeIn(d)=b.
	    return c - easeIn(d-t, 0, c, d) + b;
	}
	
}
