/*
 * Deprecated holder for a featured entry: its kind, action, title, URL and a marker Listener
 * interface. Only the listener has a setter; the other fields are exposed through getters alone.
 */
package com.ralvavan.dp.connection.model;

@Deprecated
public class FeaturedItem
{
	@Deprecated
	public enum FeaturedItemKind
	{
		unknown,
		video,
		none
	}

	@Deprecated
	public enum FeaturedItemAction
	{
		unknown,
		url,
		video,
		title,
		issue,
		custom,
		ave,
		none
	}

	private FeaturedItemKind kind;
	private FeaturedItemAction action;
	private String title;
	private String url;
	private Listener listener;

	public String getTitle()
	{
		return title;
	}

	public FeaturedItemAction getAction()
	{
		return action;
	}

	public String getUrl()
	{
		return url;
	}

	public FeaturedItemKind getKind()
	{
		return kind;
	}

	public void setListener(Listener listener)
	{
		this.listener = listener;
	}

	public interface Listener
	{
	}
}
