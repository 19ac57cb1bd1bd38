package app.reader.mediaaction;

/**
 * Maps action names to type codes 0 to 5 in the order of the checks below. Only play, pause and
 * toggle get a fixed script.
 */
public class MediaActionFactory {

    /**
     * Create and return a new MediaAction instance according to a
     * specified action name.
     * @param name The name of the action to create.
     * @return The action instance, or null for an unknown name.
     */
    public static MediaAction create(String name) {

        // the action to return
        MediaAction tmpMediaAction;

        //callAction
        if (name.equals("callAction")) {
            // The name must not be null, because name.equals would throw first.
            tmpMediaAction = new CallAction(0);
            return tmpMediaAction;
        //readyToDisplay
        } else if (name.equals("readyToDisplay")) {
            tmpMediaAction = new MediaAction(1);
            return tmpMediaAction;
        //play
        } else if (name.equals("play")) {
            tmpMediaAction = new MediaAction(2);
            tmpMediaAction.setScript("mc.play();");
            return tmpMediaAction;
        //pause
        } else if (name.equals("pause")) {
            tmpMediaAction = new MediaAction(3);
            tmpMediaAction.setScript("mc.pause();");
            return tmpMediaAction;
        //goTo
        } else if (name.equals("goTo")) {
            tmpMediaAction = new GoToAction(4);
            return tmpMediaAction;
        //toggle
        } else if (name.equals("toggle")) {
            tmpMediaAction = new MediaAction(5);
            tmpMediaAction.setScript("mc.playPause();");
            return tmpMediaAction;
        } else {
            // An unknown name returns null, so callers must check the result.
            return null;
        }
    }

}
