package com.ralvavan.dp.reader.model.annotations;

/**
 * When annotations of one application and user were last synchronized.
 */
public interface IApplicationCaches {

    String getAppId();

    void setAppId(String appId);

    String getUserId();

    void setUserId(String userId);

    Long getSynchronizationDate();

    void setSynchronizationDate(Long synchronizationDate);
}
