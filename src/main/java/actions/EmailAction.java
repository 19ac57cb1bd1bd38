package actions;

import com.ralvavan.dp.reader.model.actions.AveActionDescription;

import java.util.ArrayList;
import java.util.List;

/**
 * Class for Send mail actions
 */
public class EmailAction extends AveActionDescription {

    private static final long serialVersionUID = -6395243989715238619L;

    /**
     * Subject and body stay null until set.
     */
    private String subject = null;

    private String body = null;

    private List<String> to = null;

    private List<String> cc = null;

    private List<String> bcc = null;

    /**
     * Class Constructor
     */
    public EmailAction() {
        // Lists start empty, not null; callers fill them via the getters, since there are no
        // setters.
        super(TYPE_MAIL);
        to = new ArrayList<String>();
        cc = new ArrayList<String>();
        bcc = new ArrayList<String>();
    }

    /**
     * Returns the live list; adding to it changes this action.
     */
    public List<String> getBcc() {
        return bcc;
    }

    /**
     * Getter for the body of the mail
     * 
     * @return the body of the mail
     */
    public String getBody() {
        return body;
    }

    public List<String> getCc() {
        return cc;
    }

    /**
     * Getter for the subject of the mail
     * 
     * @return the subject of the mail
     */
    public String getSubject() {
        return subject;
    }

    public List<String> getTo() {
        return to;
    }

    /**
     * Setter for the body of the mail
     * 
     * @param body the body to set
     */
    public void setBody(String body) {
        this.body = body;
    }

    /**
     * Setter for the subject of the mail
     * 
     * @param subject the subject to set
     */
    public void setSubject(String subject) {
        this.subject = subject;
    }
}
