/*
 * Holds one received push notification as a Realm-stored, serializable record: an id, an arrival
 * time, a read flag and nine strings of payload (report id, type, title, body, image, info and
 * trend URLs, title id, version). Every public accessor and the full constructor go through the
 * realmGet$/realmSet$ methods of the proxy interface instead of touching fields directly, so any
 * override of those methods sees every read and write. Both constructors inject the Realm object
 * context first when the instance is a RealmObjectProxy, before any setter runs.
 */
package jp.co.valvilio.magazine.model.db;

import io.realm.jp_co_valvilio_magazine_model_db_PushMessageRealmProxyInterface;
import io.realm.RealmObject;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

public class PushMessage extends RealmObject implements jp_co_valvilio_magazine_model_db_PushMessageRealmProxyInterface, Serializable {

    // Attributes
    private long id;
    /**
     * Stored exactly as the caller passes it; no unit or clock is imposed here.
     */
    private long receivedTime;
    /**
     * Starts false with either constructor and changes only through setIsRead or realmSet$isRead.
     */
    private boolean isRead;

    private String reportId;
    private String type;
    private String title;
    private String message;

    /**
     * The URL, title id and version strings have no public getters here; they can be read only
     * through their realmGet$ methods.
     */
    private String imageUrl;
    private String titleId;
    private String infoUrl;
    private String trendUrl;
    private String version;

    /**
     * Leaves every field at its Java default (0, false, null), which is the state the realmSet$
     * calls then fill in.
     */
    public PushMessage() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    /**
     * Takes every payload field except id, which must be set afterwards; isRead is not a
     * parameter.
     */
    public PushMessage(long receivedTime, String reportId, String type, String title, String message, String imageUrl, String titleId, String infoUrl, String trendUrl, String version) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }

        // Setters run only after the context injection above, so an overriding setter already has
        // its object context when it is called.
        this.realmSet$receivedTime(receivedTime);
        // A new message always starts unread, whatever state the fields had before.
        this.realmSet$isRead(false);
        this.realmSet$reportId(reportId);
        this.realmSet$type(type);
        this.realmSet$title(title);
        this.realmSet$message(message);
        this.realmSet$imageUrl(imageUrl);
        this.realmSet$titleId(titleId);
        this.realmSet$infoUrl(infoUrl);
        this.realmSet$trendUrl(trendUrl);
        this.realmSet$version(version);
    }

    public long getId() {
        return this.realmGet$id();
    }

    public String getReportId() {
        return this.realmGet$reportId();
    }

    public String getTitle() {
        return this.realmGet$title();
    }

    public String getMessage() {
        return this.realmGet$message();
    }

    /**
     * Together with realmSet$id, the only way to give the message an id.
     */
    public void setId(long id) {
        this.realmSet$id(id);
    }

    public void setIsRead(boolean isRead) {
        this.realmSet$isRead(isRead);
    }

    /**
     * On a plain instance each realmGet$ returns its field unchanged, so null strings come back as
     * null.
     */
    @Override
    public long realmGet$id() {
        return id;
    }

    @Override
    public String realmGet$imageUrl() {
        return imageUrl;
    }

    @Override
    public String realmGet$infoUrl() {
        return infoUrl;
    }

    @Override
    public boolean realmGet$isRead() {
        return isRead;
    }

    @Override
    public String realmGet$message() {
        return message;
    }

    @Override
    public long realmGet$receivedTime() {
        return receivedTime;
    }

    @Override
    public String realmGet$reportId() {
        return reportId;
    }

    @Override
    public String realmGet$title() {
        return title;
    }

    @Override
    public String realmGet$titleId() {
        return titleId;
    }

    @Override
    public String realmGet$trendUrl() {
        return trendUrl;
    }

    @Override
    public String realmGet$type() {
        return type;
    }

    @Override
    public String realmGet$version() {
        return version;
    }

    /**
     * Each realmSet$ stores the value as given, with no null check or validation.
     */
    @Override
    public void realmSet$id(long value) {
        this.id = value;
    }

    @Override
    public void realmSet$imageUrl(String value) {
        this.imageUrl = value;
    }

    @Override
    public void realmSet$infoUrl(String value) {
        this.infoUrl = value;
    }

    @Override
    public void realmSet$isRead(boolean value) {
        this.isRead = value;
    }

    @Override
    public void realmSet$message(String value) {
        this.message = value;
    }

    @Override
    public void realmSet$receivedTime(long value) {
        this.receivedTime = value;
    }

    @Override
    public void realmSet$reportId(String value) {
        this.reportId = value;
    }

    @Override
    public void realmSet$title(String value) {
        this.title = value;
    }

    @Override
    public void realmSet$titleId(String value) {
        this.titleId = value;
    }

    @Override
    public void realmSet$trendUrl(String value) {
        this.trendUrl = value;
    }

    @Override
    public void realmSet$type(String value) {
        this.type = value;
    }

    @Override
    public void realmSet$version(String value) {
        this.version = value;
    }
}
