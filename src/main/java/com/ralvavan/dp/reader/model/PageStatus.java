/*
 * Tracks a page's load progress: a count of loaded layout elements measured against the page's
 * element list, a load state, the current-page flag, memory use, and resource availability and
 * progress. Each setter fires a property change, with the page as source, only when its value
 * actually changes, and fires it inline on the calling thread. The synchronized count methods
 * drive the state: it becomes Loaded when the count reaches the element total and drops to Loading
 * on each unload.
 */
package com.ralvavan.dp.reader.model;

import android.text.TextUtils;

import java.beans.PropertyChangeSupport;

public class PageStatus extends Status
{
	private static final long serialVersionUID = 3167683798900906644L;

	private Page _page;
	
	public enum PageProperty
	{
		STATE("state"),
		NBLELOADED("nbLELoaded"), 
		MEMORY("memory"),
		CURRENTPAGE("current"),
		RESOURCESAVAILABLE("resoucesAvailable"),
		RESOURCESPROGRESS("resourcesProgress");
		
		private final String _text;
		
		private PageProperty(String text) 
		{
			_text = text;
		}
		
		@Override
		public String toString() 
		{
			return _text;
		}
	}
	
    private LoadState _state;
    private int _nbLayoutElementLoaded;
    private boolean _currentPage;
    private boolean _resourcesAvailable;
	 /**
     * memory used by the page 
     */
    private long _memorySize;
    private int _resourceProgress;
	
    public PageStatus(Page page)
    {
    	_changeSupport = new PropertyChangeSupport(page);
    	_page = page;
    	_state = LoadState.None;
    	_nbLayoutElementLoaded = 0;
    	_memorySize = 0;
    	_resourcesAvailable = false;
    }
    
    /**
     * Called only from setState(None). It clears the count and the current flag without firing
     * NBLELOADED or CURRENTPAGE events, so listeners see only the STATE change.
     */
    private void resetState()
    {
    	_state = LoadState.None;
    	_nbLayoutElementLoaded = 0;
    	_currentPage = false;
    }
    
    public synchronized void unloadLayoutElement()
    {
    	if (_nbLayoutElementLoaded > 0)
    	{
    		_nbLayoutElementLoaded--;
    		// Only a STATE event fires here, and the lower count is not announced. Unloading from
    		// 3 of 3 leaves a count of 2 and state Loading, and the state stays Loading even when
    		// the count reaches 0.
    		setState(LoadState.Loading);
    	}
    }
    
    public synchronized void addLoadedLayoutElement()
    {
    	// With 3 elements, the third call raises the count from 2 to 3, which equals nbLayout, so
    	// the state becomes Loaded. That STATE event fires before the NBLELOADED event below.
    	int nbLayout = _page.getElements().size();
    	int oldNbLayoutElementLoaded = _nbLayoutElementLoaded;
    	if (oldNbLayoutElementLoaded <= nbLayout)
    	{
    		_nbLayoutElementLoaded++;
    		if (_nbLayoutElementLoaded == nbLayout)
    			setState(LoadState.Loaded);
    	}
    	
       	if (oldNbLayoutElementLoaded != _nbLayoutElementLoaded)
    	{
    		_changeSupport.firePropertyChange(PageProperty.NBLELOADED.toString(), oldNbLayoutElementLoaded, _nbLayoutElementLoaded);
    	}
    }
    
    public void setCurrentPage(boolean isCurrent)
    {
    	boolean oldCurrent = _currentPage;
    	_currentPage = isCurrent;
    	if (oldCurrent != isCurrent)
    	{
    		_changeSupport.firePropertyChange(PageProperty.CURRENTPAGE.toString(), oldCurrent, _currentPage);
    	}
    }
    
    public void setMemorySize(long memorySize)
    {    	
    	long oldMemorySize = _memorySize;
    	_memorySize = memorySize;
    	
    	if (oldMemorySize != memorySize)
    	{
    		_changeSupport.firePropertyChange(PageProperty.MEMORY.toString(), oldMemorySize, _memorySize);
    	}
    }
    
    public void setResourcesAvailable(boolean available)
    {
    	boolean oldAvailable = _resourcesAvailable;
    	_resourcesAvailable = available;
    	
    	if (oldAvailable != available)
    	{
    		_changeSupport.firePropertyChange(PageProperty.RESOURCESAVAILABLE.toString(), oldAvailable, _resourcesAvailable);
    	}
    }
    
    public void setResourceProgress(int progress)
    {
    	int oldProgress = _resourceProgress;
    	_resourceProgress = progress;
    	
    	if (oldProgress != progress)
    	{
    		_changeSupport.firePropertyChange(PageProperty.RESOURCESPROGRESS.toString(), oldProgress, _resourceProgress);
    	}
    }
    
    public void setState(LoadState state)
    {
    	LoadState old = _state;   	
    	_state = state;
    
    	// The reset runs after _state is assigned, so the old value used for the event below is
    	// still the value from before this call.
    	if (state == LoadState.None)
    		resetState();
    	
    	if (old != _state)
    	{
    		_changeSupport.firePropertyChange(PageProperty.STATE.toString(), old, _state);
    	}
    }
    
    public long getMemorySize()
    {
    	return _memorySize;
    }
    
    public int getResourceProgress()
    {
    	return _resourceProgress;
    }
    
    /** Whether every layout element of the page is loaded. */
    public boolean isLoaded()
    {
    	return _state == LoadState.Loaded;
    }

    public boolean isCurrentPage()
    {
    	return _currentPage;
    }
       
    public boolean hasResources()
    {
    	// A page whose name value is null or empty counts as having resources, whatever
    	// _resourcesAvailable holds.
    	return _resourcesAvailable || TextUtils.isEmpty(_page.getNameValue());
    }
}
