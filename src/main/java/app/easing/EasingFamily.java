package app.easing;

/**
 * In, out and in-out variants share the parameters of EasingFunction.ease.
 */
public interface EasingFamily {
	public float easeIn(float t, float startValue, float diff, float duration);

	public float easeOut(float t, float startValue, float diff, float duration);

	public float easeInOut(float t, float startValue, float diff,
			float duration);
}
