/*
 * Describes a transition to a named target, with direction, easing and duration defaulting to 0, 1
 * and 500.
 */
package app.comic.model;

public class Transition{
	public String label;

	public String targetName;

	int direction;
	float time; // transition time, 500 by default
	int easing;

	public Transition(String name){
		targetName = name;
		label = null;
		direction = 0;
		time = 500f;
		easing = 1;
	}	
	
	/**
	 * Getters
	 */
	public String getLabel(){
		// A null label becomes an empty string on first read, so toString prints null only until
		// this getter is first called.
		if(label==null) label="";
		return label;
	}
	public int getDirection(){
		return direction;
	}
	public int getEasing(){
		return easing;
	}
	public float getTime(){
		return time;
	}
	public void setLabel(String targetLabel){
		label = targetLabel;
	}
	
	@Override public String toString(){
		return label+" > target: "+targetName+"   direction: "+direction+"   time: "+time+"   easing: "+easing;
	}
}
