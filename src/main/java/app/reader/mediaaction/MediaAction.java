package app.reader.mediaaction;

/**
 * Description of an action.
 */
public class MediaAction {

    protected int type;
    /**
     * The script defaults to an empty string rather than null, so getScript never returns null
     * unless setScript(null) is called.
     */
    protected String script = "";


    /**
     * Constructor
     * @param type the type of the action
     */
    public MediaAction(int type) {
        this.type = type;
    }

    /**
     * Return the action content to execute.
     */
    public String getScript() {
        return script;
    }

    /**
     * Return the type of the action.
     */
    public int getType() {
        return type;
    }

    public void setScript(String script) {
        this.script = script;
    }
}
