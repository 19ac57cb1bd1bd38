/*
 * Carries reflow options as plain flags, two integer colours and a reading mode, each stored and
 * returned unchanged with no checks. The page overlay colour and the article label flag have
 * setters but no getters, so toString is their only readout; it prints every instance field.
 */
package com.ralvavan.dp.reader.model;

/**
 * Represents the reflow parameters.
 */
public class ReflowSettings
{
    /**
     * Static, so one value is shared by all instances and by any code that changes it; it starts
     * at 1.
     */
    public static int defaultVersion = 1;
    /**
     * Also static and shared; with no initializer it starts at 0, and nothing in this class
     * changes it.
     */
    public static int sharedCounter;
    
	/**
	 * Stored as a bare int; this class puts no range on the mode values.
	 */
	private int		_readingMode;
	private boolean _isReflowToPDFZoomedEnabled;
	private boolean _isMenuBarButtonEnabled;
	private boolean _isSceneHighlightEnabled;
	/**
	 * Kept independently of _isSceneHighlightEnabled; turning that flag off does not clear the
	 * colour.
	 */
	private int 	_sceneHighlightColor;
	private boolean _isChainedSceneUsed;
	private boolean _isPageOverlayEnabled;
	private int 	_pageOverlayColor;
	private boolean _isArticleLabelEnabled;
	
	public int getReadingMode() 
	{
		return _readingMode;
	}
	public int getSceneHighlightColor() 
	{
		return _sceneHighlightColor;
	}
	public boolean isChainedSceneUsed() 
	{
		return _isChainedSceneUsed;
	}
	public boolean isMenuBarButtonEnabled() 
	{
		return _isMenuBarButtonEnabled;
	}
	public boolean isPageOverlayEnabled() 
	{
		return _isPageOverlayEnabled;
	}
	public boolean isReflowToPDFZoomedEnabled() 
	{
		return _isReflowToPDFZoomedEnabled;
	}
	public boolean isSceneHighlightEnabled() 
	{
		return _isSceneHighlightEnabled;
	}
	public void setArticleLabelEnabled(boolean isArticleLabelEnabled) 
	{
		this._isArticleLabelEnabled = isArticleLabelEnabled;
	}
	public void setChainedSceneUsed(boolean isChainedSceneUsed) 
	{
		this._isChainedSceneUsed = isChainedSceneUsed;
	}
	public void setMenuBarButtonEnabled(boolean isMenuBarButtonEnabled) 
	{
		this._isMenuBarButtonEnabled = isMenuBarButtonEnabled;
	}
	public void setPageOverlayColor(int pageOverlayColor) 
	{
		this._pageOverlayColor = pageOverlayColor;
	}
	public void setPageOverlayEnabled(boolean isPageOverlayEnabled) 
	{
		this._isPageOverlayEnabled = isPageOverlayEnabled;
	}
	public void setReadingMode(int readingMode) 
	{
		this._readingMode = readingMode;
	}
	public void setReflowToPDFZoomedEnabled(boolean isReflowToPDFZoomedEnabled)
	{
		this._isReflowToPDFZoomedEnabled = isReflowToPDFZoomedEnabled;
	}
	public void setSceneHighlightColor(int sceneHighlightColor)
	{
		this._sceneHighlightColor = sceneHighlightColor;
	}
	public void setSceneHighlightEnabled(boolean isSceneHighlightEnabled) 
	{
		this._isSceneHighlightEnabled = isSceneHighlightEnabled;
	}
	
    @Override
    public String toString() 
    {
        return "ReflowSettings [_isMenuBarButtonEnabled=" + _isMenuBarButtonEnabled
                + ", _isSceneHighlightEnabled=" + _isSceneHighlightEnabled
                + ", _sceneHighlightColor=" + _sceneHighlightColor
                + ", _isChainedSceneUsed=" + _isChainedSceneUsed
                + ", _isPageOverlayEnabled=" + _isPageOverlayEnabled
                + ", _pageOverlayColor=" + _pageOverlayColor
                + ", _isArticleLabelEnabled=" + _isArticleLabelEnabled + ", _readingMode=" + _readingMode
                + ", _isReflowToPDFZoomedEnabled=" + _isReflowToPDFZoomedEnabled
                + "]";
    }
}
