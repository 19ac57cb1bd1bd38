/*
 * Holds a named group with a sort order that starts at 301 and a string-keyed Hashtable of
 * Transition objects, which callers fill through the public field.
 */
package app.comic.model;

import java.util.Dictionary;
import java.util.Hashtable;

public class Group{
	public Dictionary<String, Transition> transitions;
	public int order;
	public String groupName = null;

	public Group(String group){
		groupName = group;
		order=301;
		transitions = new Hashtable<String, Transition>();
	}
	
	public int getOrder(){
		return order;
	}
	public String getGroupName(){
		return groupName;
	}
	public void setOrder(int order){
		this.order = order;
	}
	
	@Override public String toString(){
		return "group > targets: "+groupName+"   order: "+order;
	}
}
