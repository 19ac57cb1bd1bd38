/*
 * Stats descriptor of type 2 identified by a subdomain, a site id and a sub-site id. The
 * constructor stores null parts as empty strings, so equals can compare all three without null
 * checks.
 */
package com.ralvavan.dp.reader.model.stats;

public class SiteStats extends BaseStats {
	private static final long serialVersionUID = 2588086784408218008L;
	private  String _subDomain;
	private  String _siteId;
	private  String _subSiteId;
	
	public SiteStats (String subDomain, String siteId, String subSiteId, String pattern) {
		super(pattern);
		// Each null argument becomes "", e.g. a null subSiteId is stored as an empty string.
		String siteid= "";
		String subsiteid = "";
		if (siteId != null)
			siteid = siteId;
		if (subSiteId != null)
			subsiteid = subSiteId;
		String subdomaine = "";
		if (subDomain != null)
			subdomaine = subDomain;
		_subDomain = subdomaine;
		_siteId = siteid;
		_subSiteId = subsiteid;
	}
	
	@Override
	public boolean equals(Object o) {
		Boolean ret = Boolean.FALSE;
		// KioskStats extends SiteStats, so a site and a kiosk with the same three ids compare
		// equal.
		if (o instanceof SiteStats) {
			SiteStats other = ((SiteStats)o);
			ret = other._subDomain.equals(_subDomain) && other._siteId.equals(_siteId) && other._subSiteId.equals(_subSiteId);
		}
		return ret;
	}
	
	@Override
	public int getType() {
		return 2;
	}
	
	public String getSiteId()
	{
		return _siteId;
	}
	
	public String getSubDomain()
	{
		return _subDomain;
	}
	
	public String getSubSiteId()
	{
		return _subSiteId;
	}
	
	
}
