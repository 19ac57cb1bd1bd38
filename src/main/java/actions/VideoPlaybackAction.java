package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for video playback actions
 */
public class VideoPlaybackAction extends AveActionDescription {

    private static final long serialVersionUID = 1247L;

    /**
     * Units are the ones the consumer uses; 0 means the start.
     */
    private int targetPosition = 0; // Video position to "seek" to

    private boolean shouldBePlaying = false; // Should Playback start at the end of the seek

    /**
     * Defaults to true, so full screen is allowed unless set to false.
     */
    private boolean allowFullScreen = true;

    /**
     * Class Constructor
     */
    public VideoPlaybackAction() {
        // Type code of this action passed to the base class.
        super(-20);
    }

    /**
     * Gets the position in the video to "seek" to
     * 
     * @return the position in the video to "seek" to
     */
    public int getTargetPosition() {
        return targetPosition;
    }

    /**
     * Gets whether full screen is allowed
     * 
     * @return the allowFullScreen
     */
    public boolean isAllowFullScreen() {
        return allowFullScreen;
    }

    /**
     * Gets should playback start at the end of the seek
     * 
     * @return the shouldBePlaying
     */
    public boolean isShouldBePlaying() {
        return shouldBePlaying;
    }

    public void setAllowFullScreen(boolean allowFullScreen) {
        this.allowFullScreen = allowFullScreen;
    }

    /**
     * Sets should playback start at the end of the seek
     * 
     * @param shouldBePlaying the shouldBePlaying to set
     */
    public void setShouldBePlaying(boolean shouldBePlaying) {
        this.shouldBePlaying = shouldBePlaying;
    }

    /*
     * SETTER
     */

    /**
     * Sets the position in the video to "seek" to
     * 
     * @param targetPosition the position in the video to "seek" to
     */
    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

}
