package com.ralvavan.utils.transition;

import android.util.Log;

public class BDTransitionEasing
{
    
    /**
     * Logger TAG.
     */
    public static final String TAG = "Easing";
    
    /**
     * Mutable static flag read on every call; when true, each call logs the name of the chosen
     * curve.
     */
    public static boolean DEBUG_MODE = false;
    
    /**
     * Constants kept in double precision; the float casts at the call sites reduce the final
     * results to float.
     */
    public static final double M_E = 2.718281828459045235360287471352662497757247093699959574966967627724;
    
    public static final double M_LOG2E = 1.442695040888963407359924681001892137426645954152985934135449406931; //log_2 e
    
    public static final double M_LOG10E = 0.434294481903251827651128918916605082294397005803666566114453783165; //log_10 e
    
    public static final double M_LN2 = 0.693147180559945309417232121458176568075500134360255254120680009493; //log_e 2
    
    public static final double M_LN10 = 2.302585092994045684017991454684364207601101488628772976033327900967; //log_e 10
    
    public static final double M_PI = 3.141592653589793238462643383279502884197169399375105820974944592308;
    
    public static final double M_PI_2 = 1.570796326794896619231321691639751442098584699687552910487472296153; //pi/2
    
    public static final double M_PI_4 = 0.785398163397448309615660845819875721049292349843776455243736148076; //pi/4
    
    public static final double M_1_PI = 0.318309886183790671537767526745028724068919291480912897495334688117; //1/pi
    
    public static final double M_2_PI = 0.636619772367581343075535053490057448137838582961825794990669376234; //2/pi
    
    public static final double M_2_SQRTPI = 1.128379167095512573896158903121545171688101258657311842223029138235; //2/sqrt(pi)
    
    public static final double M_SQRT2 = 1.414213562373095048801688724209698078569671875376948073176679737991; //sqrt(2)
    
    public static final double M_SQRT1_2 = 0.707106781186547524400844362104849039284835937688474036588339868995; //1/sqrt(2)
    
    
    
    public static final int AFAveEasingLinear = 1;
    
    public static final int AFAveEasingInExpo = 3;
    
    public static final int AFAveEasingInOutExpo = 5;
   
    public static final int AFAveEasingInSine = 10;
    
    public static final int AFAveEasingOutSine = 11;
    
    public static final int AFAveEasingInOutSine = 12;
    
    public static final int AFAveEasingOutInQuad = 20;
    
    public static final int AFAveEasingInCubic = 21;
    
    public static final int AFAveEasingOutCubic = 22;
    
    public static final int AFAveEasingInCirc = 36;
    
    public static final int AFAveEasingInBounce = 48;
    
    public static final int AFAveEasingOutInSine = 16;
    
    public static final int AFAveEasingInOutCubic = 63;
    
    public static final int AFAveEasingInQuad = 7;
    
    public static final int AFAveEasingInOutQuad = 9;
    
    public static final int AFAveEasingOutQuad = 8;
    
    public static final int AFAveEasingInQuart = 24;
    
    public static final int AFAveEasingInQuint = 28;
    
    public static final int AFAveEasingInOutBack =46;
    
    public static final int AFAveEasingInBack =44;
    
    public static final int AFAveEasingOutBack =45;
    
    public static final int AFAveEasingOutBounce =2;
    
    public static final int AFAveEasingInElastic = 40;
    
    public static final int AFAveEasingInOutBounce = 50;
    
    public static final int AFAveEasingInOutCirc = 38;
    
    public static final int AFAveEasingInOutElastic = 42;
    
    public static final int AFAveEasingInOutQuart = 26;
    
    public static final int AFAveEasingInOutQuint = 30;
    
    public static final int AFAveEasingOutCirc = 37;
    
    public static final int AFAveEasingOutElastic = 6;
    
    public static final int AFAveEasingOutExpo = 4;
    
    public static final int AFAveEasingOutInBack = 47;
    
    public static final int AFAveEasingOutInBounce = 51;
    
    public static final int AFAveEasingOutInCirc = 39;
    
    public static final int AFAveEasingOutInCubic = 23;
    
    public static final int AFAveEasingOutInElastic = 43;
    
    public static final int AFAveEasingOutInExpo = 35;
    
    public static final int AFAveEasingOutInQuart = 27;
    
    public static final int AFAveEasingOutInQuint = 31;
    
    public static final int AFAveEasingOutQuart = 25;
    
    public static final int AFAveEasingOutQuint = 29;

    /**
     * Pass easing code and parameters and return equation value result as float
     * 
     * @param code
     *            : -(int) The code for the easing equation.
     * @param progression
     *            : -(float) the time in semantic of the easing.
     * @param startValue
     *            : (float) Starting value when the animation start.
     * @param delta
     *            : (float) change in value.
     * @param duration
     *            : (float) : change in time.
     * @return
     */
    public static float getEquationResultforCode(int code, float progression, float startValue, float delta, float duration)
    {
        // Every case assigns this, so the result is always defined.
        float returnedEquationValue;
        // The code values are not contiguous, so a new constant must not reuse an existing number,
        // or the duplicate case label will not compile.
        switch (code)
        {
            case AFAveEasingLinear:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingLinear");
                returnedEquationValue = easeNoneLinear(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutInSine :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : FAveEasingOutInSine");
                returnedEquationValue = easeOutInSine(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutBack :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutBack");
                returnedEquationValue = easeOutBack(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutBounce :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutBounce");
                returnedEquationValue = easeOutBounce(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutInBack :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInBack");
                returnedEquationValue = easeOutInBack(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutInBounce :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInBounce");
                returnedEquationValue = easeOutInBounce(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingInOutBounce :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutBounce");
                returnedEquationValue = easeInOutBounce(progression, startValue, delta, duration);
                break;
            }    case AFAveEasingInOutCubic:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutCubic");
                returnedEquationValue = easeInOutCubic(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingInCubic:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInCubic");
                returnedEquationValue = easeInCubic(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutQuad :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutQuad");
                returnedEquationValue = easeOutQuad(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutCubic :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutCubic");
                returnedEquationValue = easeOutCubic(progression, startValue, delta, duration);
                break;
            }    
            case AFAveEasingOutInCubic:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInCubic");
                returnedEquationValue = easeOutInCubic(progression, startValue, delta, duration);
                break;
            }   
            case AFAveEasingOutInQuad :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInQuad");
                returnedEquationValue = easeOutInQuad(progression, startValue, delta, duration);
                break;
            }     
                        
            case AFAveEasingInSine :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInSine");
                returnedEquationValue = easeInSine(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInBack:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInBack");
                returnedEquationValue = easeInBack(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInBounce :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInBounce");
                returnedEquationValue = easeInBounce(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInQuart :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : .AFAveEasingInQuart");
                returnedEquationValue = easeInQuart(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInCirc:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInCirc");
                returnedEquationValue = easeInCirc(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutCirc:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutCirc");
                returnedEquationValue = easeInOutCirc(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutBack:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutBack");
                returnedEquationValue = easeInOutBack(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutQuart :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutQuart");
                returnedEquationValue = easeInOutQuart(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutInQuart:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInQuart");
                returnedEquationValue = easeOutInQuart(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInQuint:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInQuint");
                returnedEquationValue = easeInQuint(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutQuint :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutQuint");
                returnedEquationValue = easeInOutQuint(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInQuad:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInQuad");
                returnedEquationValue = easeInQuad(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutQuad:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutQuad");
                returnedEquationValue = easeInOutQuad(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInExpo :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInExpo");
                returnedEquationValue = easeInExpo(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutExpo :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutExpo");
                returnedEquationValue = easeOutExpo(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutExpo:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutExpo");
                returnedEquationValue = easeInOutExpo(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutInExpo :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInExpo");
                returnedEquationValue = easeOutInExpo(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutInQuint :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInQuint");
                returnedEquationValue = easeOutInQuint(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutQuart:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutQuart");
                returnedEquationValue = easeOutQuart(progression, startValue, delta, duration);
                break;
            }       
            case AFAveEasingInElastic :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInElastic");
                returnedEquationValue = easeInElastic(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutInElastic :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInElastic");
                returnedEquationValue = easeOutInElastic(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutQuint :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutQuint");
                returnedEquationValue = easeOutQuint(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutElastic :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutElastic");
                returnedEquationValue = easeInOutElastic(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutElastic :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutElastic");
                returnedEquationValue = easeOutElastic(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutCirc :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutCirc");
                returnedEquationValue = easeOutCirc(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutInCirc :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutInCirc");
                returnedEquationValue = easeOutInCirc(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingOutSine :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingOutSine");
                returnedEquationValue = easeOutSine(progression, startValue, delta, duration);
                break;
            }
            case AFAveEasingInOutSine :
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : AFAveEasingInOutSine");
                returnedEquationValue = easeInOutSine(progression, startValue, delta, duration);
                break;
            
            }
            // Any unlisted code, including gaps in the numbering, falls back to linear easing and
            // does not raise an error.
            default:
            {
                if (DEBUG_MODE)
                    Log.d(TAG, "Easing : Linear (DEFAULT)");
                returnedEquationValue = easeNoneLinear(progression, startValue, delta, duration);
                break;
            }
        }
    
        return returnedEquationValue;
    }
        
    
    /**
     * Easing equation function for a simple linear tweening, with no easing.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */
    private static float easeNoneLinear(float progression, float startValue , float delta, float duration)
    {
        // Plain interpolation: at progression = duration / 2 the result is startValue + delta / 2;
        // a duration of 0 divides by zero.
        return delta*progression / duration + startValue;
    }
    
    /**
     * Easing equation function for an exponential (2^t) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInExpo (float progression, float startValue , float delta, float duration)
    {
        // Checked so that progression 0 returns exactly startValue; the formula alone would give
        // delta * 2^-10, about 0.001 * delta.
        return (float) ((progression==0)? startValue : delta * Math.pow(2, 10 * (progression/duration - 1)) + startValue);
    }
    /**
     * Easing equation function for an exponential (2^t) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutExpo (float progression, float startValue , float delta, float duration)
    {
        // Checked so that the end returns exactly startValue + delta; the formula alone would fall
        // short by delta * 2^-10.
        return (float) ((progression==duration)? startValue+delta : delta * (-Math.pow(2, -10 * progression/duration ) + 1) + startValue);
    }       
    /**
     * Easing equation function for an exponential (2^t) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutExpo (float progression, float startValue , float delta, float duration)
    {
        // Both ends are checked first because the exponential halves never reach 0 or delta
        // exactly; for example progression 0 would otherwise give delta / 2 * 2^-10.
        if (progression == 0)
        return startValue;
        if (progression==duration)
        return startValue+delta;
        // The progression is rescaled to 0..2; below 1 is the accelerating half and from 1 on is
        // the decelerating half, and both meet at delta / 2 at the midpoint.
        if ((progression/(duration/2)) < 1)
            return (float) (delta/2 * Math.pow(2, 10 * (progression/ (duration/2) - 1))+ startValue);
        else
        return (float) (delta/2 * (-Math.pow(2, -10 * (progression /(duration/2) -1) ) + 2)+ startValue);
    }
    /**
     * Easing equation function for an exponential (2^t) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInExpo (float progression, float startValue , float delta, float duration)
    {
        // Every out/in variant splits the same way: the first half runs the out curve at double
        // speed over delta / 2, and the second half restarts at 0 and runs the in curve from
        // startValue + delta / 2. For example, progression 0.75 with duration 1 becomes 0.5 in the
        // in curve.
        if (progression < duration/2)
        return easeOutExpo (progression * 2, startValue, delta/2, duration);
        else
        return easeInExpo((progression * 2) - duration, startValue+delta/2, delta/2, duration);
    }    
    /**
     * Easing equation function for a quartic (t^4) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
        private static float easeInQuart (float progression, float startValue , float delta, float duration)
    {
        // The compound assignment normalises progression to 0..1 before it is used in the
        // following factors; every in-place /= in these methods depends on that left-to-right
        // evaluation.
        return delta*(progression/=duration)*progression*progression*progression + startValue;
    }
    /**
     * Easing equation function for a quadratic (t^2) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutQuad (float progression, float startValue , float delta, float duration)
    {
        // t * (t - 2) runs from 0 to -1 over 0..1, and the negation turns it into a rising
        // ease-out ending at delta.
        return -delta * (progression/= duration)*(progression-2) + startValue;
    }
    /**
     * Easing equation function for a quartic (t^4) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutQuart (float progression, float startValue , float delta, float duration)
    {
        // The assignment shifts progression to t - 1; the fourth power minus 1 runs from 0 to -1,
        // so after the negation the result ends at startValue + delta.
        return -delta * ((progression=progression/duration-1)*progression*progression*progression - 1) + startValue;
    }
    /**
     * Easing equation function for a quadratic (t^2) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutQuad (float progression, float startValue , float delta, float duration)
    {
        // The division is done in place, so progression is in half-duration units; the second
        // branch pre-decrements it to 0..1 before the square, and both branches give delta / 2 at
        // the midpoint.
        return ((progression/=duration/2) < 1) ? ((delta/2)*progression*progression + startValue) : (-delta/2) * ((--progression)*(progression-2) - 1) + startValue;
    }
    /**
     * Easing equation function for a quartic (t^4) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutQuart (float progression, float startValue , float delta, float duration)
    {
        // Same in-place halving; the second branch shifts progression to -1..0, so the quartic
        // term runs from 1 to 0 and the result goes from delta / 2 to delta.
        return ((progression/=duration/2) < 1) ? ((delta/2)*progression*progression*progression * progression + startValue) : -delta/2 * (
                (progression-=2)*progression*progression*progression
                - 2) + startValue;
    }
    /**
     * Easing equation function for a quadratic (t^2) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInQuad (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutQuad(progression * 2, startValue, delta / 2, duration);
        else
            return easeInQuad((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    /**
     * Easing equation function for a quartic (t^4) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInQuart (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutQuart(progression * 2, startValue, delta / 2, duration);
        else
            return easeInQuart((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    /**
     * Easing equation function for a quintic (t^5) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInQuint (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutQuint(progression * 2, startValue, delta / 2, duration);
        else
            return easeInQuint((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    /**
     * Easing equation function for a cubic (t^3) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInCubic (float progression, float startValue , float delta, float duration)
    {
        return delta*(progression/=duration)*progression*progression + startValue;
    }
    /**
     * Easing equation function for a quintic (t^5) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInQuint (float progression, float startValue , float delta, float duration)
    {
        return delta*(progression/=duration)*progression*progression*progression*progression + startValue;
    }
    /**
     * Easing equation function for a quintic (t^5) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutQuint (float progression, float startValue , float delta, float duration)
    {
        // The second branch shifts progression by 2 to -1..0, so the quintic term runs from -1 to
        // 0 and adds +2, which gives delta / 2 at the midpoint and delta at the end.
        return ((progression /= duration/2) < 1) ? delta/2*progression*progression*progression*progression*progression + startValue : delta/2*((progression-=2)*progression*progression*progression*progression + 2) + startValue;
    }
    /**
     * Easing equation function for a quadratic (t^2) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInQuad (float progression, float startValue , float delta, float duration)
    {
        return delta * (progression/=duration) * progression + startValue;
    }
    /**
     * Easing equation function for a circular (sqrt(1-t^2)) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutCirc (float progression, float startValue , float delta, float duration)
    {
        // progression is halved in place to 0..2; the first half follows a quarter circle up to
        // delta / 2, and the second half shifts by 2 so that 1 - t^2 stays in 0..1.
        if((progression /= duration/2) < 1)
            return (float) (-delta/2*(Math.sqrt(1 - progression*progression) - 1) + startValue);
        return (float) (delta/2*(Math.sqrt(1 - (progression-=2)*progression) + 1) + startValue);
    }
    /**
     * Easing equation function for a back (overshooting) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutBack (float progression, float startValue , float delta, float duration)
    {
        return easeInOutBack (progression, startValue , delta, duration,(float) 1.70158);
    }

    /**
     * @param s
     *            Overshoot amount; 0 uses the default 1.70158.
     */
    private static float easeInOutBack (float progression, float startValue , float delta, float duration, float s)
    {
        // s == 0 is treated as "use the default", so an overshoot of exactly zero cannot be
        // requested through this overload.
        if (s == 0)
            s= (float) 1.70158;

        float x = 0.0f;
        // progression is rescaled in place to 0..2; the first half uses the in-back curve and the
        // second half the out-back curve, each covering half of delta.
        if((progression /= duration/2) < 1)
            x = delta/2*(progression*progression*(((s*=(1.525))+1)*progression - s)) + startValue;

        else
            x = delta/2*((progression-=2)*progression*(((s*=(1.525))+1)*progression + s) + 2) + startValue;

        return x;
    }
    
    /**
     * Easing equation function for a cubic (t^3) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutCubic (float progression, float startValue , float delta, float duration)
    {
        // Cubic in/out uses the same shift-by-2 pattern as the quintic: at a rescaled progression
        // of 1 both branches give delta / 2.
        return ((progression /= duration/2) < 1) ? delta/2*progression*progression*progression  + startValue : delta/2*((progression-=2)*progression*progression + 2) + startValue;
    }

    /**
     * Easing equation function for a bounce easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutBounce (float progression, float startValue , float delta, float duration)
    {
        // The curve is four parabolic arcs split at 1/2.75, 2/2.75 and 2.5/2.75 of the normalised
        // time; 7.5625 is 2.75 squared, so the first arc reaches exactly 1 at t = 1/2.75.
        if ((progression/=duration) < (1/2.75))
        {
            return delta*(7.5625f*progression*progression) + startValue;
        }
        else if (progression < (2/2.75))
        {
            // Each later arc is centred between its break points and peaks at 0.75, 0.9375 and
            // 0.984375 of delta, so the value rebounds less each time; it ends at 1.0 when t = 1.
            return delta*(7.5625f*(progression-=(1.5f/2.75f))*progression + .75f)
            + startValue;
        }
        else if (progression < (2.5/2.75))
        {
            return delta*(7.5625f*(progression-=(2.25f/2.75f))*progression + .9375f)
            + startValue;
        }
        else
        {
            return delta*(7.5625f*(progression-=(2.625f/2.75f))*progression + .984375f)
            + startValue;
        }
        
    }
    /**
     * Easing equation function for a bounce easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutBounce (float progression, float startValue , float delta, float duration)
    {
        // Each half runs a full bounce over its own half of the time, with start 0 and the full
        // delta, then is halved; the out-bounce half is raised by delta first, so the final value
        // is startValue + delta.
        return (progression < duration / 2 ? easeInBounce(progression * 2, 0, delta, duration) : easeOutBounce(progression * 2 - duration, 0, delta, duration) + delta) * 0.5f + startValue;
    }
    /**
     * Easing equation function for a back (overshooting) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInBack (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutBack(progression * 2, startValue, delta / 2, duration);
        else
            return easeInBack((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    
    /**
     * Easing equation function for an elastic (exponentially decaying sine wave) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutElastic (float progression, float startValue , float delta, float duration)
    {
        // The period passed here is duration times 0.45 in double precision, so the p == 0
        // fallback in the overload is reached only when duration itself is 0.
        return easeInOutElastic (progression, startValue , delta, duration,delta, (float) (duration * 0.44999999999999996));
    }
    
    /**
     * @param a
     *            Amplitude of the oscillation.
     * @param p
     *            Period of the oscillation; 0 uses a default based on the duration.
     */
    private static float easeInOutElastic (float progression, float startValue , float delta, float duration, float a, float p)
    {
        if (progression == 0) return startValue;
                
        // progression is rescaled in place to the range 0..2 here, so every later use of
        // progression in this method is in half-duration units, while p and s stay in the caller's
        // time units.
        if ((progression /= duration/2) == 2) return startValue + delta;
        
        float s ;
        if (p == 0)
            p = duration * 0.45000002f;
        
        // When no amplitude is given, or it is smaller than the full change, the amplitude is
        // forced to delta and the phase shift is a quarter period, so the wave starts at its peak;
        // for example p = 0.45 gives s = 0.1125.
        if (a == 0 || a < Math.abs(delta))
        {
            a = delta;
            s = p/4;
        }
        else
            s = (float) (p / (2 * M_PI)* Math.asin(delta/a));
                
        if (progression < 1)
            return (float) (startValue +  a * Math.pow(2,10*(progression-=1)) * Math.sin( (progression*duration-s)*(2*M_PI)/p ) * -0.5);
        // Same left-to-right reliance as the branch above: the pow argument decrements progression
        // before the sine reads it.
        return (float) (a * Math.pow(2,-10*(progression-=1)) * Math.sin( (progression*duration-s)*(2*M_PI)/p )*0.5 + delta + startValue);

    }
    
    /**
     * Easing equation function for an elastic (exponentially decaying sine wave) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInElastic (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutElastic(progression * 2, startValue, delta / 2, duration);
        else
            return easeInElastic((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    
    /**
     * Easing equation function for a quintic (t^5) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutQuint (float progression, float startValue , float delta, float duration)
    {
        // The shift to t - 1 makes the quintic term run from -1 to 0; adding 1 gives 0..1 of
        // delta.
        return delta*((progression=progression/duration-1)*progression*progression*progression*progression + 1) + startValue;
    }
    
    /**
     * Easing equation function for a bounce easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInBounce (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutBounce(progression * 2, startValue, delta / 2, duration);
        else
            return easeInBounce((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    
    /**
     * Easing equation function for a back (overshooting) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
     private static float easeInBack (float progression, float startValue , float delta, float duration)
    {
        // Always passes the default overshoot, so the s == 0 fallback in the overload is not
        // reached from here.
        return easeInBack (progression, startValue , delta, duration, (float) 1.70158);
     }
     
     /**
      * @param s
      *            Overshoot amount; 0 uses the default 1.70158.
      */
     private static float easeInBack (float progression, float startValue , float delta, float duration,float s)
     {
        if (s == 0) 
        	s = 1.70158f;
        
        // With the default s = 1.70158 the factor (s + 1) * t - s is negative for t below about
        // 0.63, so the value first goes the opposite way from delta before it accelerates.
        return delta*(progression/=duration)*progression*((s+1)*progression - s) + startValue;
    }
     
     /**
      * Easing equation function for an elastic (exponentially decaying sine wave) easing in: accelerating from zero velocity.
      * 
      * @param progression
      *            Current progression
      * @param startValue
      *            Starting value
      * @param delta
      *            Change in the property value (ending value - starting value).
      * @param duration
      *            Duration of the animation
      * @return
      */   
    private static float easeInElastic (float progression, float startValue , float delta, float duration)
    {
        // Passes delta as the amplitude and 0.3 of the duration as the period.
        return easeInElastic (progression, startValue , delta, duration,delta, 0.3f * duration);
    }
    
    /**
     * @param a
     *            Amplitude of the oscillation.
     * @param p
     *            Period of the oscillation; 0 uses a default based on the duration.
     */
    private static float easeInElastic (float progression, float startValue , float delta, float duration,float a, float p)
    {
        // The exact zero check skips the pow/sin work at the start; a value that is slightly above
        // zero falls through to the formula.
        if (progression == 0) return startValue;
        
        // progression is normalised in place to 0..1 here; the exact comparison with 1 only
        // catches a progression equal to duration.
        if ((progression /= duration) == 1) return startValue + delta;
        
        float s ;
        if (p == 0)
            p = duration * 0.3f;
        
        // Same amplitude rule as the in/out variant: a missing or too small amplitude becomes
        // delta, with a quarter-period phase shift; for example p = 0.3 * 1 gives s = 0.075.
        if (a == 0 || a < Math.abs(delta))
        {
            a = delta;
            s = p/4;
        }
        else
            s = (float) (p / (2 * M_PI) * Math.asin(delta/a));
        
        // Returns startValue minus the decayed wave only, with no delta term; the wave grows to -a
        // at the end, so the result rises to startValue + delta as progression reaches duration.
        return (float) (startValue - (a*Math.pow(2,10*(progression-=1)) * Math.sin( (progression*duration-s)*(2*M_PI)/p ))); 
    }
    
    /**
     * Easing equation function for a cubic (t^3) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInCubic (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutCubic(progression * 2, startValue, delta / 2, duration);
        else
            return easeInCubic((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }

    
    /**
     * Easing equation function for a cubic (t^3) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */  
    private static float easeOutCubic (float progression, float startValue , float delta, float duration)
    {
        // Same shift-to-(t - 1) pattern as the quintic out curve, with a cube.
        return delta*((progression=progression/duration-1)*progression*progression + 1) + startValue;
    }

    /**
     * Easing equation function for a bounce easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInBounce (float progression, float startValue , float delta, float duration)
    {
        // Built by mirroring the out-bounce in time and value: at progression 0 the out curve
        // gives delta, so the result is startValue; at duration it gives 0, so the result is
        // startValue + delta.
        return delta - easeOutBounce(duration-progression, 0, delta, duration) + startValue;
    }
        
    /**
     * Easing equation function for a circular (sqrt(1-t^2)) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
        private static float easeInCirc (float progression, float startValue , float delta, float duration)
    {
        // progression is normalised in place before it is squared; outside 0..duration, 1 - t^2
        // goes negative and sqrt returns NaN.
        return (float) (-delta * (Math.sqrt(1 - (progression/=duration)*progression) - 1) + startValue);
    }

    /**
     * Easing equation function for a circular (sqrt(1-t^2)) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutCirc (float progression, float startValue , float delta, float duration)
    {
        // progression becomes t - 1, in the range -1..0, so the square root rises from 0 to 1 over
        // the run.
        return (float) (delta * Math.sqrt(1 - (progression=progression/duration-1)*progression) + startValue);
    }

    /**
     * Easing equation function for a back (overshooting) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutBack (float progression, float startValue , float delta, float duration)
    {
        return easeOutBack(progression, startValue , delta, duration, (float) 1.70158);
    }
    
    /**
     * @param s
     *            Overshoot amount; 0 uses the default 1.70158.
     */
    private static float easeOutBack (float progression, float startValue , float delta, float duration,float s)
    {
        if (s == 0)
            s = 1.70158f;
        
        // Out-back shifts the time to -1..0; with the default s the curve goes past delta before
        // settling back to it at the end.
        return delta*((progression = progression/duration - 1) * progression * ((s+1) * progression + s) + 1) + startValue;
    }
    
    /**
     * Easing equation function for an elastic (exponentially decaying sine wave) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutElastic (float progression, float startValue , float delta, float duration)
    {
        // Passes delta as the amplitude and 0.3 of the duration as the period, so the default
        // branches in the overload run only when delta or duration is 0.
        return easeOutElastic (progression, startValue , delta, duration,delta, (float) 0.3*duration);
    }

    /**
     * @param a
     *            Amplitude of the oscillation.
     * @param p
     *            Period of the oscillation; 0 uses a default based on the duration.
     */
    private static float easeOutElastic (float progression, float startValue , float delta, float duration,float a, float p)
    {
        if (progression == 0) return startValue;
        
        // progression is normalised to 0..1 in place; from here on progression * duration converts
        // it back to time units for the sine phase.
        if ((progression /= duration) == 1) return startValue + delta;
        
        float s ;
        if (p == 0)
            p = duration * 0.3f;
        
        // A missing or too small amplitude is replaced by delta with a quarter-period shift, so at
        // progression 0 the sine term starts at -1 and offsets the + delta.
        if (a == 0 || a < Math.abs(delta))
        {
            a = delta;
            s = p / 4;
        }
        else
            s = (float) (p / (2 * M_PI) * Math.asin(delta / a));
        
        // pow(2, -10 * progression) decays from 1 to about 0.001 at the end, so the oscillation
        // around startValue + delta fades out; for example progression 0.5 gives a factor of 1/32.
        return (float) (a * Math.pow(2,-10*progression) * Math.sin((progression*duration-s)*(2 * M_PI)/p) + delta + startValue);
    }
    
    /**
     * Easing equation function for a sinusoidal (sin(t)) easing out: decelerating to zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutSine (float progression, float startValue , float delta, float duration)
    {
        return (float) (delta * Math.sin(progression/duration * (M_PI/2)) + startValue);
    }
    /**
     * Easing equation function for a sinusoidal (sin(t)) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInSine (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutSine(progression * 2, startValue, delta / 2, duration);
        else
            return easeInSine((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    
    /**
     * Easing equation function for a circular (sqrt(1-t^2)) easing out/in: deceleration until halfway, then acceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeOutInCirc (float progression, float startValue , float delta, float duration)
    {
        if (progression < duration / 2)
            return easeOutCirc(progression * 2, startValue, delta / 2, duration);
        else
            return easeInCirc((progression * 2) - duration, startValue + delta / 2, delta / 2, duration);
    }
    
    
    /**
     * Easing equation function for a sinusoidal (sin(t)) easing in/out: acceleration until halfway, then deceleration.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */    
    private static float easeInOutSine (float progression, float startValue , float delta, float duration)
    {
        // Uses the cosine over a half period: at progression 0 it returns startValue, at duration
        // it returns startValue + delta, and at half the duration it returns delta / 2 above
        // startValue.
        return (float) (-delta/2 * (Math.cos(M_PI*progression/duration) - 1) + startValue);
    }
    /**
     * Easing equation function for a sinusoidal (sin(t)) easing in: accelerating from zero velocity.
     * 
     * @param progression
     *            Current progression
     * @param startValue
     *            Starting value
     * @param delta
     *            Change in the property value (ending value - starting value).
     * @param duration
     *            Duration of the animation
     * @return
     */
    private static float easeInSine (float progression, float startValue , float delta, float duration)
    {
        // The + delta cancels the -delta * cos at progression 0, so the curve starts at startValue
        // and reaches startValue + delta when cos(pi / 2) is 0.
        return (float) (-delta * Math.cos(progression/duration * (M_PI/2)) + delta + startValue);
    }

}
