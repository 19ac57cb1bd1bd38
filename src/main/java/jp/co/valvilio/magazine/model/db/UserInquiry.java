package jp.co.valvilio.magazine.model.db;

import io.realm.RealmObject;

/**
 * Realm record of one user inquiry waiting to be sent (see service.UserInquiryService): the text
 * the user wrote, the key of the category chosen for it, and when it was written. The id is the
 * local row id that UserInquiryDbProvider hands out.
 * UserInquiryDbProvider stores this model.
 */
public class UserInquiry extends RealmObject {

    private long id;
    private String category;
    private String message;
    private long createdDate;

    public UserInquiry() {
    }

    public UserInquiry(String category, String message, long createdDate) {
        this.category = category;
        this.message = message;
        this.createdDate = createdDate;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public long getCreatedDate() {
        return createdDate;
    }
}
