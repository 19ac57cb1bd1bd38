/*
 * One easing curve, taking the same four float parameters as the EasingFamily variants.
 */
package app.easing;

public interface EasingFunction {
	public float ease(float t, float startValue, float diff, float duration);
}
