package app.visitors;

import events.ElementEvent;

import reel.video.ReelVideoView;

/**
 * An element event that visits the reel video element accepting it.
 */
public interface ReelVideoVisitor extends ElementEvent {

    void visitReelVideo(ReelVideoView element);
}
