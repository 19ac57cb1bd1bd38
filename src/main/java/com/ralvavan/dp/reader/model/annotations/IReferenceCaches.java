package com.ralvavan.dp.reader.model.annotations;

/**
 * When the annotations of one reference (of an application and user) were last modified.
 */
public interface IReferenceCaches {

    String getAppId();

    void setAppId(String appId);

    String getUserId();

    void setUserId(String userId);

    String getRefId();

    void setRefId(String refId);

    Long getModificationDate();

    void setModificationDate(Long modificationDate);
}
