package com.ralvavan.stitch.presentation.view.bannerview.generic.media.video;

/**
 * Told when a video cell starts or pauses playback.
 */
public interface VideoStateListener {

    void onStart();

    void onPause();
}
