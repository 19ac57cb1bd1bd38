/*
 * Site descriptor of type 3 that adds launch, download and read tags, each starting as an empty
 * string.
 */
package com.ralvavan.dp.reader.model.stats;

public class KioskStats extends SiteStats {
	private static final long serialVersionUID = 5694168784650517247L;
	private String _launchTag = "";
	private String _dowloadTag = "";
	private String _readTag = "";

	public KioskStats(String subDomain, String siteId, String subSiteId,
			String pattern) {
		// SiteStats turns null site arguments into empty strings, so every getter here returns a
		// non-null value.
		super(subDomain, siteId, subSiteId, pattern);
	}
	
	@Override
	public int getType() {
		return 3;
	}
	
	public String getDownloadTag() {
		return _dowloadTag;
	}
	
	public String getLaunchTag() {
		return _launchTag;
	}
	
	public String getReadTag() {
		return _readTag;
	}
}
