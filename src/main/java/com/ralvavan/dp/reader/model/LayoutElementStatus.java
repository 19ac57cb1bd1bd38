/*
 * Tracks one layout element's load state and memory use, and reports changes to either one through
 * a PropertyChangeSupport whose event source is the element's description. Notifications are not
 * fired inline: each change posts a Runnable to SafeHandler, and listeners hear of it only when
 * that Runnable runs. A clone has no change support until setLayoutElementDescription gives it a
 * new one.
 */
package com.ralvavan.dp.reader.model;

import com.ralvavan.utils.SafeHandler;

import java.beans.PropertyChangeSupport;

public class LayoutElementStatus extends Status implements Cloneable{

	private static final long serialVersionUID = 1L;
	private LayoutElementDescription _layoutElementDesc;
	
	public static enum LayoutElementProperty
	{
		STATE("state"),
		MEMORY("memory");
		
		private final String _text;
		
		private LayoutElementProperty(String text)
		{
			_text = text;
		}
		
		@Override
		public String toString() 
		{
			return _text;
		}
	}
	
	 /**
     * memory used by the layoutElement 
     */
    private long _memorySize;
    private LoadState _state;
    private long _loadTime;
    
    public LayoutElementStatus(LayoutElementDescription layoutElementDesc)
    {
    	_changeSupport = new PropertyChangeSupport(layoutElementDesc);
    	_layoutElementDesc = layoutElementDesc;
    	_state = LoadState.None;
    	_memorySize = 0;
    }
	
    @Override
    protected Object clone() throws CloneNotSupportedException {
    	LayoutElementStatus desc = null;
    	try {
    		desc = (LayoutElementStatus) super.clone();
    		// Clearing the support keeps the copy from firing events to the original's listeners.
    		// The copy needs setLayoutElementDescription before setMemorySize or setState, because
    		// both dereference the support.
    		desc._changeSupport = null;
		} 
    	catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return desc;
    } 
    
    public void setLayoutElementDescription(LayoutElementDescription layoutElementDesc)
    {
    	_layoutElementDesc = layoutElementDesc;
    	// A new support starts with no listeners, so listeners registered for the previous
    	// description stop receiving events.
    	_changeSupport = new PropertyChangeSupport(_layoutElementDesc);
    }
    
    public void setMemorySize(final long memorySize)
    {   	   	
    	final long oldMemorySize = _memorySize;
    	
    	_memorySize = memorySize;

    	if (oldMemorySize != memorySize)
    	{
    		SafeHandler.getInstance().post(new Runnable() {
    			public void run()
    			{
    				// The new value is read when the Runnable runs, not when it is posted. From 0,
    				// setting 10 and then 20 before delivery can report 0 to 20 and then 10 to 20.
    				_changeSupport.firePropertyChange(LayoutElementProperty.MEMORY.toString(), oldMemorySize, _memorySize);
    			}
    		});
    	}
    }
    
    public void setState(final LoadState state)
    {
    	final LoadState oldState = _state;
    	
    	_state = state;
  
    	if (oldState != state)
    	{
	       	SafeHandler.getInstance().post(new Runnable() {
	       		public void run()
	       		{
	       			// The state passed in is reported, even if _state has changed again by delivery
	       			// time.
	       			_changeSupport.firePropertyChange(LayoutElementProperty.STATE.toString(), oldState, state);
	       		}
	       	});
    	}
    }
    
    public long getMemorySize()
    {
    	return _memorySize;
    }
    
    public LoadState getState()
    {
    	return _state;
    }

    /**
     * Time the element took to load, in ms (0 once unloaded); kept only while EngineConfig.trackLoadTime is on.
     */
    public void setLoadTime(long loadTime)
    {
    	_loadTime = loadTime;
    }
    
    
}
