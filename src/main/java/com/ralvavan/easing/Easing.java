/*
 * Keeps a process-wide list of named easing curves, each wrapping an EasingFunction, and exposes
 * the built-in ones as constants. Every constant is created through getOrCreate, which looks a
 * name up case-insensitively and builds a new Easing only when none matches. The private
 * constructor then appends that Easing to the registry and records its position. Callers apply a
 * curve with ease, which forwards its four arguments unchanged to the wrapped function.
 */
package com.ralvavan.easing;

import app.easing.EasingFunction;
import easing.BackEasing;
import easing.CubicEasing;
import easing.ExpoEasing;
import easing.LinearEasing;
import easing.ElasticEasing;
import easing.SineEasing;
import easing.QuadEasing;
import easing.QuartEasing;
import easing.QuintEasing;
import easing.BounceEasing;
import easing.CircEasing;

import java.util.ArrayList;
import java.util.List;

public class Easing {
	/**
	 * Must stay declared above the constants: static fields initialise in textual order, so moving
	 * it lower would leave it null while the first getOrCreate runs.
	 */
	private static final List<Easing> registry = new ArrayList<Easing>();

	public static final Easing LINEAR_IN = getOrCreate("linearIn",
			new EaseTypeFunction(LinearEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	/**
	 * LINEAR, LINEAR_OUT and LINEAR_IN_OUT are the same instance as LINEAR_IN, so all four use the
	 * family's easeIn and only one linear entry is registered.
	 */
	public static final Easing LINEAR = LINEAR_IN;
	public static final Easing LINEAR_OUT = LINEAR;
	public static final Easing LINEAR_IN_OUT = LINEAR_OUT;

	public static final Easing BACK_IN = getOrCreate("backIn",
			new EaseTypeFunction(BackEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing BACK_OUT = getOrCreate("backOut",
			new EaseTypeFunction(BackEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing BACK_IN_OUT = getOrCreate("backInOut",
			new EaseTypeFunction(BackEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing BOUNCE_IN = getOrCreate("bounceIn",
			new EaseTypeFunction(BounceEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing BOUNCE_OUT = getOrCreate("bounceOut",
			new EaseTypeFunction(BounceEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing BOUNCE_IN_OUT = getOrCreate("bounceInOut",
			new EaseTypeFunction(BounceEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing CIRCULAR_IN = getOrCreate("circularIn",
			new EaseTypeFunction(CircEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing CIRCULAR_OUT = getOrCreate("circularOut",
			new EaseTypeFunction(CircEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing CIRCULAR_IN_OUT = getOrCreate("circularInOut",
			new EaseTypeFunction(CircEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing CUBIC_IN = getOrCreate("cubicIn",
			new EaseTypeFunction(CubicEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing CUBIC_OUT = getOrCreate("cubicOut",
			new EaseTypeFunction(CubicEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing CUBIC_IN_OUT = getOrCreate("cubicInOut",
			new EaseTypeFunction(CubicEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing ELASTIC_IN = getOrCreate("elasticIn",
			new EaseTypeFunction(ElasticEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing ELASTIC_OUT = getOrCreate("elasticOut",
			new EaseTypeFunction(ElasticEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing ELASTIC_IN_OUT = getOrCreate("elasticInOut",
			new EaseTypeFunction(ElasticEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing EXPONENTIAL_IN = getOrCreate("exponentialIn",
			new EaseTypeFunction(ExpoEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing EXPONENTIAL_OUT = getOrCreate("exponentialOut",
			new EaseTypeFunction(ExpoEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing EXPONENTIAL_IN_OUT = getOrCreate("exponentialInOut",
			new EaseTypeFunction(ExpoEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing QUADRATIC_IN = getOrCreate("quadraticIn",
			new EaseTypeFunction(QuadEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing QUADRATIC_OUT = getOrCreate("quadraticOut",
			new EaseTypeFunction(QuadEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing QUADRATIC_IN_OUT = getOrCreate("quadraticInOut",
			new EaseTypeFunction(QuadEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing QUARTIC_IN = getOrCreate("quarticIn",
			new EaseTypeFunction(QuartEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing QUARTIC_OUT = getOrCreate("quarticOut",
			new EaseTypeFunction(QuartEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing QUARTIC_IN_OUT = getOrCreate("quarticInOut",
			new EaseTypeFunction(QuartEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing QUINTIC_IN = getOrCreate("quinticIn",
			new EaseTypeFunction(QuintEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing QUINTIC_OUT = getOrCreate("quinticOut",
			new EaseTypeFunction(QuintEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing QUINTIC_IN_OUT = getOrCreate("quinticInOut",
			new EaseTypeFunction(QuintEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	public static final Easing SINE_IN = getOrCreate("sineIn",
			new EaseTypeFunction(SineEasing.getInstance(), EaseTypeFunction.TYPE_IN));
	public static final Easing SINE_OUT = getOrCreate("sineOut",
			new EaseTypeFunction(SineEasing.getInstance(), EaseTypeFunction.TYPE_OUT));
	public static final Easing SINE_IN_OUT = getOrCreate("sineInOut",
			new EaseTypeFunction(SineEasing.getInstance(), EaseTypeFunction.TYPE_IN_OUT));

	/**
	 * Zero-based position in the registry at construction; BACK_IN gets 1 because linearIn is
	 * added first.
	 */
	private int index;
	private String name;
	/**
	 * Supplied on the first registration of a name and never replaced afterwards.
	 */
	private EasingFunction function;

	private Easing(String name, EasingFunction function) {
		// Reading the size before the add makes the index equal to the slot this instance is about
		// to occupy.
		index = registry.size();
		this.name = name;
		this.function = function;
		registry.add(this);
	}

	/**
	 * Synchronized so two threads calling this cannot both miss the lookup and register the same
	 * name twice. When the name already exists, the passed function is ignored:
	 * getOrCreate("BACKIN", f) returns BACK_IN with its original function.
	 */
	public static final synchronized Easing getOrCreate(String name, EasingFunction function) {
		Easing easing = findByName(name);
		if (easing != null) {
			return easing;
		}

		return new Easing(name, function);
	}

	/**
	 * Scans linearly in registration order, ignoring case, and returns the first match or null. A
	 * null name throws NullPointerException because equalsIgnoreCase is called on it. This method
	 * takes no lock.
	 */
	public static final Easing findByName(String name) {
		for (Easing easing : registry) {
			if (name.equalsIgnoreCase(easing.getName())) {
				return easing;
			}
		}

		return null;
	}

	/**
	 * No checks are made here; the arguments and the result pass straight through to the wrapped
	 * function.
	 */
	public float ease(float t, float b, float c, float d) {
		return function.ease(t, b, c, d);
	}
	
	public final String getName() {
		return name;
	}
	
	/**
	 * The display text is the registry name itself, for example "quadraticInOut".
	 */
	public final String getTitle() {
		return getName();
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
}
