/*
 * Holds the app, reference and user ids plus a modification timestamp for one cache record, with
 * plain getters and setters and no validation.
 */
package com.ralvavan.dp.reader.model.annotations;

public class ReferenceCache implements IReferenceCaches
{
	private String appId;

	private String refId;

	private String userId;

	/**
	 * A boxed Long, so it stays null until setModificationDate is called.
	 */
	private Long modificationDate;

	@Override
	public String getAppId()
	{
		return appId;
	}

	@Override
	public Long getModificationDate()
	{
		return modificationDate;
	}

	@Override
	public String getRefId()
	{
		return refId;
	}

	@Override
	public String getUserId()
	{
		return userId;
	}

	@Override
	public void setAppId(String appId)
	{
		this.appId = appId;
	}

	@Override
	public void setModificationDate(Long modificationDate)
	{
		this.modificationDate = modificationDate;
	}

	@Override
	public void setRefId(String refId)
	{
		this.refId = refId;
	}

	@Override
	public void setUserId(String userId)
	{
		this.userId = userId;
	}

}
