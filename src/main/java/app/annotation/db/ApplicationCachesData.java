/*
 * Plain holder for one application cache record, made of an app id, a user id and a
 * synchronization date that are set and read through IApplicationCaches; ApplicationCachesMapper
 * creates it and fills it from the applicationcaches table.
 */
package app.annotation.db;

import com.ralvavan.dp.reader.model.annotations.IApplicationCaches;

public class ApplicationCachesData implements IApplicationCaches {

    private String appId;
    private String userId;
    private Long synchronizationDate;

    @Override
    public String getAppId() {
        return appId;
    }

    @Override
    public Long getSynchronizationDate() {
        return synchronizationDate;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public void setSynchronizationDate(Long synchronizationDate) {
        this.synchronizationDate = synchronizationDate;
    }

    @Override
    public void setUserId(String userId) {
        this.userId = userId;
    }

}
