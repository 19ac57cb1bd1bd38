/*
 * Shared state for every stats descriptor: an issue id that starts as an empty string and can be
 * set later, and a page pattern fixed at construction. Subclasses supply their numeric kind
 * through getType.
 */
package com.ralvavan.dp.reader.model.stats;

import java.io.Serializable;

public abstract class BaseStats implements Serializable {

	private static final long serialVersionUID = -6617744683510405883L;
	private String _issueId;
	private String _pagePattern;
    @SuppressWarnings("unused")
	private Object _tag = null;
	
	public BaseStats()
	{
		this._issueId = "";
		// With no pattern given, the default is the page placeholder %p.
		_pagePattern = "%p";
    }
	
	public BaseStats(String pagePattern)
	{
		this._issueId = "";
		_pagePattern = pagePattern;
    }
	
    public String getIssueId()
    {
 	   return _issueId;
    }
    
    public String getPagePattern()
    {
 	   return _pagePattern;
    }
    
	/**
	 * Each subclass returns a fixed constant, e.g. SiteStats 2 and KioskStats 3.
	 */
	public abstract int getType();
	
	public void setIssueId(String issueId){
		_issueId = issueId;
	}
}
