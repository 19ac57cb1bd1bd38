package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for open link actions
 */
public class OpenLinkAction extends AveActionDescription {

    private static final long serialVersionUID = 127L;

    private String url = null;

    /**
     * Default is external, so links open outside unless set to false.
     */
    private boolean externMode = true; // Boolean passed with the url defining the "opening mode"

    /**
     * Can be set but is never read in this class.
     */
    private boolean isLocal = false;

    /**
     * Default dialog texts are fixed English strings; set them to override.
     */
    private String warningTitle = "External link";

    private String warningMessage = "Do you want to open the web browser to see this link?";

    private String cancelLabel = "Cancel";

    private String validLabel = "OK";

    /**
     * Class Constructor
     */
    public OpenLinkAction() {
        // Type code of this action passed to the base class.
        super(TYPE_GO_TO_WEB);
    }

    /**
     * Getter for the Cancel Button Label
     * 
     * @return the Cancel Button Label
     */
    public String getCancelLabel() {
        return cancelLabel;
    }

    /**
     * Getter for the URL
     * 
     * @return the URL
     */
    public String getUrl() {
        return url;
    }

    /**
     * Getter for the OK Button Label
     * 
     * @return the OK Button Label
     */
    public String getValidLabel() {
        return validLabel;
    }

    /**
     * Getter for the warning message
     * 
     * @return the warning message to the user
     */
    public String getWarningMessage() {
        return warningMessage;
    }

    /**
     * Getter for the warning title
     * 
     * @return the warning title of the confirm pop up
     */
    public String getWarningTitle() {
        return warningTitle;
    }

    /**
     * Getter for the external mode
     * 
     * @return the flag defining the opening mode of the link
     */
    public boolean isExternMode() {
        return externMode;
    }

    /*
     * SETTER
     */

    /**
     * Setter for the Cancel Button Label
     * 
     * @param cancelLabel the Cancel Button Label
     */
    public void setCancelLabel(String cancelLabel) {
        this.cancelLabel = cancelLabel;
    }

    /**
     * Setter for the navigation mode
     * 
     * @param mode the flag defining the opening mode of the link
     */
    public void setExternMode(boolean mode) {
        externMode = mode;
    }

    /**
     * Write-only here; no getter reads isLocal.
     */
    public void setLocal(boolean isLocal) {
        this.isLocal = isLocal;
    }

    /**
     * Setter for the URL
     * 
     * @param url the URL
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Setter for the OK Button Label
     * 
     * @param validLabel the OK Button Label
     */
    public void setValidLabel(String validLabel) {
        this.validLabel = validLabel;
    }

    /**
     * Setter for the warning message to the user (when doing with a confirm message)
     * 
     * @param warningMessage the warning message to the user (when doing with a confirm message)
     */
    public void setWarningMessage(String warningMessage) {
        this.warningMessage = warningMessage;
    }

    /**
     * Setter for the title
     * 
     * @param title the title of the confirm pop up
     */
    public void setWarningTitle(String title) {
        warningTitle = title;
    }
}
