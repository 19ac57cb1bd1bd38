/*
 * Singleton elastic easing curves: a sine oscillation around the target whose amplitude grows or
 * decays exponentially.
 */
package easing;

import app.easing.EasingFamily;

public class ElasticEasing implements EasingFamily {

	private final static ElasticEasing INSTANCE=new ElasticEasing();
	private ElasticEasing(){
		
	}
	
	public final static EasingFamily getInstance(){
		return INSTANCE;
	}
	
	@Override
	public float easeIn(float t,float b , float c, float d) {
	    // Both endpoints return exactly b and b+c; the comparisons are exact float equality.
	    if (t==0){
	    	return b;
	    }
	    if ((t/=d)==1){
	    	return b+c;
	    }
	    // The period p is 0.3*d and the phase shift s is a quarter period. The amplitude factor
	    // 2^(-10u) makes the oscillation around b+c die out.
	    float p=d*.3f;
	    float a=c;
	    float s=p/4f;

	    return (float) Math.pow(2,-10*t) * a * (float) Math.sin( (t*d-s)*(2*Math.PI)/p ) + c + b;

	}

	@Override
	public float easeOut(float t,float b , float c, float d) {
	    if (t==0){
	    	return b; 
	    }
	    // After rescaling to [0,2], a value of 2 means t equals d.
	    if ((t/=d/2)==2){
	    	return b+c; 
	    }
	    
	    // The longer period, 0.45*d, spreads the oscillation across both halves.
	    float p=d * (.3f*1.5f);
	    float a=c; 
	    float s=p/4f; 

	    if (t < 1){
	    	 return a*(float) Math.pow(2,10*(t-=1)) * (float) Math.sin( (t*d-s)*(2*Math.PI)/p ) * -.5f + b;
	    }
	    
	    return (float) Math.pow(2,-10*(t-=1)) * a * (float) Math.sin( (t*d-s)*(2*Math.PI)/p )*.5f + c + b;
	}

	@Override
	public float easeInOut(float t,float b , float c, float d) {
	    if (t==0){
	    	return b;  
	    }
	    if ((t/=d)==1){
	    	return b+c;  
	    }
	    float p=d*.3f;
	    float a=c;
	    float s=p/4; 

	    // The amplitude factor 2^(10(u-1)) grows toward the end, so the oscillation around b is
	    // largest near t=d.
	    return -(a*(float) Math.pow(2,10*(t-=1)) * (float) Math.sin( (t*d-s)*(2*Math.PI)/p )) + b;
	}
	
}
