/*
 * Keeps per-pointer velocity samples, each pairing x and y value lists with a VelocityTracker,
 * plus an optional MotionListener. The static pointerCount helper lets gesture code check how many
 * fingers an event carries.
 */
package com.ralvavan.playerscreen.screenview;

import android.view.MotionEvent;
import android.view.VelocityTracker;

import java.util.ArrayList;

public class MotionTracker  {

    public static class VelocitySample {
        private final ArrayList<Float> xValues = new ArrayList<Float>();
        private final ArrayList<Float> yValues = new ArrayList<Float>();
        private VelocityTracker tracker;
    }

    private final ArrayList<VelocitySample> trackers = new ArrayList<VelocitySample>();
    
    static int pointerCount(MotionEvent inEvent) {
        return inEvent.getPointerCount();
    }

    private float scale = 1, offset = 0;

    public MotionTracker () {
    	// A single sample with a tracker from VelocityTracker.obtain() is created up front, so the
    	// list is never empty after construction.
    	VelocitySample sample = new VelocitySample();
        sample.tracker = VelocityTracker.obtain();
        trackers.add(sample);
    }
    
    private MotionListener listener;

    public interface MotionListener {

    }

    public void setListener(MotionListener listener) {
        this.listener = listener;
    }
	
}
