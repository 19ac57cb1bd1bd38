/*
 * Serializable record of an issue. Only the issue id can be set or read through methods, and
 * toString prints just that id.
 */
package com.ralvavan.dp.reader.model;

import java.io.Serializable;

public class IssueData implements Serializable {



    private String _titleID;
    private String _titleName;
    private String _issueId;
    private String _issueName;

    private String _sourceUrl;

    public IssueData() {
    }

    public String getIssueId() {
        return _issueId;
    }


    public void setIssueId(String issueId) {
        this._issueId = issueId;
    }

    public String toString() {
        return "IssueData{" +
                "_issueId='" + _issueId + '\'' +
                '}';
    }

}
