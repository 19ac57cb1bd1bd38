package app.slice;

/**
 * Told when a stripe has finished animating to its next state.
 */
public interface StripeListener {
    void onAnimationComplete(SliceImageView stripe);
}
