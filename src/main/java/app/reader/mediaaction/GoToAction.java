package app.reader.mediaaction;

/**
 * Builds the goTo script from its fields. Page, offset and scene all default to -1 when they are
 * not set.
 */
public class GoToAction extends MediaAction {
    private int pageIndex = -1;
    private int offset = -1;
    private int sceneIndex = -1;
    private boolean playOnArrival = false;


    /**
     * Constructor
     *
     * @param type the type of the action
     */
    public GoToAction(int type) {
        super(type);
    }

    /**
     * Get the action script according to parameters that were set with setters.
     * @return the action script.
     */
    @Override
    public String getScript() {
        // The scene argument is only emitted when sceneIndex is 0 or more. Example: scene 2, page
        // 5, offset 0, play true gives "mc.goTo(2,5,0,true);".
        if(sceneIndex > -1) {
            return "mc.goTo(" + sceneIndex + "," + pageIndex + "," + offset +
                    "," + String.valueOf(playOnArrival) + ");";
        } else {
            // Without a scene, page 5, offset -1 and play false give "mc.goTo(5,-1,false);".
            return "mc.goTo(" + pageIndex + "," + offset +
                    "," + String.valueOf(playOnArrival) + ");";
        }
    }

    /**
     * Set the play flag passed as the last argument of the goTo script.
     * @param playOnArrival the flag to set.
     */
    public void setPlayOnArrival(boolean playOnArrival) {
        this.playOnArrival = playOnArrival;
    }

    /**
     * Set the index of the scene to goTo; it is only used when not negative.
     * @param sceneIndex the index of the scene to set.
     */
    public void setSceneIndex(int sceneIndex) {
        this.sceneIndex = sceneIndex;
    }

    /**
     * Set the index of the page to goTo.
     * @param pageIndex the index of the page to set.
     */
    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Set the offset to reach from this point.
     * @param offset the offset to set.
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }
}
