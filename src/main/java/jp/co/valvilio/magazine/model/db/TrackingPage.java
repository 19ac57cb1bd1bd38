package jp.co.valvilio.magazine.model.db;

import io.realm.RealmObject;

/**
 * Realm record of one page view waiting to be sent to the tracking host (see RingApi.trackPages):
 * who read (easy id, user type), which page of which issue, and when the view started and ended.
 * The id is the local row id that TrackingPageDbProvider hands out.
 */
public class TrackingPage extends RealmObject {

    private long id;
    private String easyId;
    private String userType;
    private String titleId;
    private String issueId;
    private String pageId;
    private Long start;
    private Long end;

    public TrackingPage() {
    }

    public TrackingPage(String easyId, String userType, String titleId, String issueId, String pageId, Long start, Long end) {
        this.easyId = easyId;
        this.userType = userType;
        this.titleId = titleId;
        this.issueId = issueId;
        this.pageId = pageId;
        this.start = start;
        this.end = end;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getEasyId() {
        return easyId;
    }

    public String getUserType() {
        return userType;
    }

    public String getTitleId() {
        return titleId;
    }

    public String getIssueId() {
        return issueId;
    }

    public String getPageId() {
        return pageId;
    }

    public Long getStart() {
        return start;
    }

    public Long getEnd() {
        return end;
    }
}
