/*
 * Adapts one EasingFamily to EasingFunction, fixing at construction which of its three curves
 * every ease call forwards to.
 */
package com.ralvavan.easing;

import app.easing.EasingFunction;
import app.easing.EasingFamily;

class EaseTypeFunction implements EasingFunction {
	public static final int TYPE_IN = 1;
	public static final int TYPE_OUT = 2;
	public static final int TYPE_IN_OUT = 3;

	private EasingFamily delegate;
	private int type;

	public EaseTypeFunction(EasingFamily f, int type) {
		this.delegate = f;
		this.type = type;
	}

	@Override
	public float ease(float t, float b, float c, float d) {
		switch (type) {
		case TYPE_IN:
			return delegate.easeIn(t, b, c, d);

		case TYPE_OUT:
			return delegate.easeOut(t, b, c, d);

		case TYPE_IN_OUT:
			return delegate.easeInOut(t, b, c, d);

		// A type other than 1, 2 or 3 is accepted by the constructor and fails only here, on each
		// ease call.
		default:
			throw new RuntimeException("Invalid ease type: " + type);
		}
	}
}
