/*
 * Mutable record of one tracked event, filled through setters and then read in two ways. toMap
 * packs the event type, issue id, pattern, URL template, extras and date into a short-keyed map.
 * applyPlaceholders turns a URL template into a concrete URL from the pattern and title.
 */
package com.ralvavan.dp.reader.model.stats;

import android.text.TextUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class StatsEvent {

	public HashMap<String, Object> toMap() {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// eventType must be set first, since toString is called on it; the value is the name
		// StatsEventType defines.
		map.put("t", eventType.toString());
		// Null or empty values are written as "", so keys t, i, p, o, dt and d are always present.
		if (TextUtils.isEmpty(issueId))
			map.put("i", "");
		else
			map.put("i", issueId);
		if (TextUtils.isEmpty(pattern))
			map.put("p", "");
		else
			map.put("p", pattern);
		if (TextUtils.isEmpty(urlTemplate))
			map.put("o", "");
		else
			map.put("o", urlTemplate);
		if (extras == null)
			map.put("dt", "");
		else
			map.put("dt", extras);
		if (date == null)
			map.put("d", "");
		else {
			// Milliseconds become whole seconds as a string, e.g. 1500000000123 gives
			// "1500000000".
			map.put("d", Long.valueOf(date.getTime()/1000).toString());
			// tz is the default zone's raw offset in seconds as a Long, e.g. 3600000 ms gives
			// 3600; daylight saving is excluded, and the key is absent when date is null.
			map.put("tz", (long) (Calendar.getInstance().get(Calendar.ZONE_OFFSET)/1000));
		}
		return map;
	}

	public String applyPlaceholders(String urlTemplate) {
		// The event's own template wins; the argument is used only when the stored one is null or
		// empty.
		String messUrl = this.urlTemplate;
		if (TextUtils.isEmpty(messUrl)) {
			messUrl = urlTemplate;
		}
		if (!TextUtils.isEmpty(messUrl) && !TextUtils.isEmpty(pattern)) {
			// pattern is either "article-page-orientation" or a plain page
			String[] splitPatter = pattern.split("-");
			String articleId = "";
			// A pattern without a dash is the page number itself, e.g. "12"; "a7-12-p" gives
			// article a7, page 12 and orientation p.
			String pageNumber = pattern;
			String orientation = "";
			if (splitPatter.length > 1) {
				articleId = splitPatter[0];
				pageNumber = splitPatter[1];
				orientation = splitPatter[2];
			}
			// These are regex replaceAll calls, so "$" or "\" in a value breaks the replacement. A
			// null title is replaced with an empty string.
			messUrl = messUrl.replaceAll("%a", articleId)
					.replaceAll("%p", pageNumber)
					.replaceAll("%o", orientation)
					.replaceAll("%t", title != null ? title : "");
		}
		// Returns the template unchanged when the pattern is empty, and null or "" when no
		// template exists.
		return messUrl;
	}

	private String appId;
	private String category;
	private String campaign;
	private String source;
	private String label;
	private String referrer;
	private String title;
	private Date date;
	private HashMap<String, Object> extras;
	private StatsEventType eventType;
	private String storeId;
	private String productId;
	private String issueId;
	private String pattern;
	private String deviceId;
	private String urlTemplate;
	private String userName;
	
	public String getAppId() {
		return appId;
	}
	public String getStoreId() {
		return storeId;
	}
	public String getProductId() {
		return productId;
	}
	public Date getDate() {
		return date;
	}
	public HashMap<String, Object> getExtras() {
		return extras;
	}
	public String getIssueId() {
		return issueId;
	}
	public String getDeviceId() {
		return deviceId;
	}
	public String getCampaign() {
		return campaign;
	}
	public String getPattern() {
		return pattern;
	}
	public String getSource() {
		return source;
	}
	public String getLabel() {
		return label;
	}
	public String getUrlTemplate() {
		return urlTemplate;
	}
	public String getReferrer() {
		return referrer;
	}
	public String getCategory() {
		return category;
	}
	public StatsEventType getEventType() {
		return eventType;
	}
	public String getUserName() {
		return userName;
	}
	public void setStoreId(String storeId) {
		this.storeId = storeId;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setExtras(HashMap<String, Object> extras) {
		this.extras = extras;
	}
	public void setIssueId(String issueId) {
		this.issueId = issueId;
	}
	public void setPattern(String pattern) {
		this.pattern = pattern;
	}
	public void setUrlTemplate(String urlTemplate) {
		// Null is stored as "", so after this setter getUrlTemplate is never null.
		this.urlTemplate = urlTemplate != null ? urlTemplate : "";
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public void setEventType(StatsEventType eventType) {
		this.eventType = eventType;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
}
