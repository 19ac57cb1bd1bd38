/*
 * Action description created with TYPE_GO_TO_REFLOW, declaring four private string fields for an
 * issue file path, scene id, template folder path and reflow target id.
 */
package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

/**
 * Class for open issue actions
 */
public class OpenIssueAction extends AveActionDescription {

    private static final long serialVersionUID = -4538948332295996023L;

    private String _issueFilePath;

    private String _sceneId;

    private String _templateFolderPath;

    private String _reflowTargetId;

    /**
     * Class Constructor
     */
    public OpenIssueAction() {
        super(TYPE_GO_TO_REFLOW);
    }

}
