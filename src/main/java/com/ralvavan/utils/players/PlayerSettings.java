package com.ralvavan.utils.players;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralvavan.utils.EventListenerList;

import java.util.EventListener;

/**
 * The PlayerSettings store user parameters in order to reuse them for his next comic or application launching. The saved values are :<br>
 * – position in the comic (pageID, and sceneID),<br>
 * – mask mode,<br>
 * – orientation mode,<br>
 * – display trackball,<br>
 * – reading speed,<br>
 * – swap to animation.
 */
public class PlayerSettings
{
    // //////////////////////////////////////////////////////////////////////
    // ENUM
    // //////////////////////////////////////////////////////////////////////
    /**
     * Orientation modes.
     */
    public enum OrientationMode
    {
        /**
         * Order matters: the ordinal of each constant is what save() writes and load() indexes
         * with.
         */
        HorizontalOrVertical,
        HorizontalForce,
        VerticalForce;
    }

    public enum MaskMode
    {
        None,
        Active,
        ActiveInNavigation;
    }

    // //////////////////////////////////////////////////////////////////////
    // PUBLIC INTERFACE: LISTENER
    // //////////////////////////////////////////////////////////////////////
    public interface OnPlayerSettingsListener extends EventListener
    {
        /**
         * @param playerSettings The player settings which changed
         */
        public void onPlayerSettingsChanged(PlayerSettings playerSettings);
    }

    // //////////////////////////////////////////////////////////////////////
    // Constants
    // //////////////////////////////////////////////////////////////////////
    /** Name of the preference file */
    public final static String PREFS_NAME = "SettingsPlayer";

    // //////////////////////////////////////////////////////////////////////
    // Members
    // //////////////////////////////////////////////////////////////////////
    /** Preferences where parameters are saved. */
    private SharedPreferences _sharedPreferences;

    /** Page ID */
    private String _pageId;

    /** Scene ID */
    private String _sceneId;

    /** True if the keypad is active. */
    private boolean _isKeypadActivated;

    /** True if the mask is displayed. */
    private boolean _displayMask;

    /** Reading speed. */
    private int _readingSpeed;

    /** Orientation. */
    private OrientationMode _orientation;

    /** If the system should be swap to an animation when the user navigates. */
    private boolean _swapToAnimate;

    /** Store player that have listener on the player settings. */
    public EventListenerList _listenersPlayerSettings;

    /**
     * Single shared instance, created lazily in getInstance.
     */
    private static PlayerSettings instance;

    /** Id of the comic. */
    private String _comicName;

    // //////////////////////////////////////////////////////////////////////
    // Constructor
    // //////////////////////////////////////////////////////////////////////

    private PlayerSettings(Context context)
    {
        // Mode 0 is Context.MODE_PRIVATE.
        _sharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        _listenersPlayerSettings = new EventListenerList();
    }

    /**
     * Takes a snapshot array of registered listeners, so a listener may add or remove listeners
     * during the callback without disturbing this loop.
     */
    private void firePlayerSettingsChanged()
    {
        OnPlayerSettingsListener[] listeners = _listenersPlayerSettings.getListeners(OnPlayerSettingsListener.class);
        for (OnPlayerSettingsListener listener : listeners)
        {
            listener.onPlayerSettingsChanged(this);
        }
    }

    /**
     * Gets the player settings. Initializes them just for the first call.
     */
    public static synchronized PlayerSettings getInstance(Context context)
    {
        // Only the first caller's context is used; later contexts are ignored. The instance holds
        // the SharedPreferences built from that context for the life of the process.
        if (instance == null)
        {
            instance = new PlayerSettings(context);
        }
        return instance;
    }

    // //////////////////////////////////////////////////////////////////////
    // METHODS
    // //////////////////////////////////////////////////////////////////////
    /**
     * Load the parameters.
     * 
     * @param comicName Name of the comic whose position is loaded
     */
    public void load(String comicName)
    {
        // Position keys are prefixed with the comic name, e.g. "MyComicPageID", so each comic
        // keeps its own position. Both default to "0" when nothing is stored.
        _pageId = _sharedPreferences.getString(comicName + "PageID", "0");
        _sceneId = _sharedPreferences.getString(comicName + "SceneID", "0");

        // The remaining keys have no comic prefix, so these settings are shared across all comics.
        _displayMask = _sharedPreferences.getBoolean("DisplayMask", true);
        // Orientation is stored by ordinal, so reordering or removing constants of OrientationMode
        // changes what saved values mean. An ordinal outside the current range throws
        // ArrayIndexOutOfBoundsException here.
        _orientation = OrientationMode.values()[_sharedPreferences.getInt("Orientation", OrientationMode.HorizontalOrVertical.ordinal())];
        _isKeypadActivated = _sharedPreferences.getBoolean("IsTrackballActivated", false);
        // The key must match the one written in save(). A value stored under any other key is
        // ignored and the default 3 applies.
        _readingSpeed = _sharedPreferences.getInt("ReadingSpeed2.0", 3);
        _swapToAnimate = _sharedPreferences.getBoolean("SwapToAnimate", true);
    }

    /**
     * Save the parameters.
     */
    public void save()
    {
        SharedPreferences.Editor editor = _sharedPreferences.edit();

        // The keys use _comicName from setPositionInComic, not the name passed to load(). If no
        // position was set, the prefix becomes "null", e.g. "nullPageID".
        editor.putString(_comicName + "PageID", _pageId);
        editor.putString(_comicName + "SceneID", _sceneId);
        editor.putBoolean("DisplayMask", _displayMask);
        // _orientation must be non-null here, so load() or setOrientation must run before save().
        editor.putInt("Orientation", _orientation.ordinal());
        editor.putBoolean("IsTrackballActivated", _isKeypadActivated);
        editor.putInt("ReadingSpeed2.0", _readingSpeed);
        editor.putBoolean("SwapToAnimate", _swapToAnimate);
        // commit() writes synchronously before listeners are notified, so a listener reading the
        // preferences sees the new values.
        editor.commit();

        // Listeners are only notified on save; the individual setters change fields without
        // notifying anyone.
        firePlayerSettingsChanged();
    }

    /**
     * @param comicName Name of the comic these player settings are bound to
     * @param pageId the identifier of the pageID
     * @param sceneId the identifier of the scene
     */
    public void setPositionInComic(String comicName, String pageId, String sceneId)
    {
        // The comic name set here decides the preference keys used by the next save().
        _comicName = comicName;
        _pageId = pageId;
        _sceneId = sceneId;
    }

    // //////////////////////////////////////////////////////////////////////
    // METHODS : Listener
    // //////////////////////////////////////////////////////////////////////
    /**
     * Add a listener to listen to the player settings
     */
    public void addOnPlayerSettingsListener(OnPlayerSettingsListener listener)
    {
        _listenersPlayerSettings.add(OnPlayerSettingsListener.class, listener);
    }

    // //////////////////////////////////////////////////////////////////////
    // GETTERS && SETTERS
    // //////////////////////////////////////////////////////////////////////
    /**
     * @return Name of the comic these player settings are bound to, null if none
     */
    public String getComicName()
    {
        return _comicName;
    }

    /**
     * @return The orientation mode (HorizontalOrVertical, HorizontalForce, VerticalForce)
     */
    public OrientationMode getOrientation()
    {
        return _orientation;
    }

    /**
     * The page Identifier.
     * 
     * @return {@link String}
     */
    public String getPageID()
    {
        return _pageId;
    }

    /**
     * @return the reading speed
     */
    public int getReadingSpeed()
    {
        return _readingSpeed;
    }

    /**
     * The scene identifier.
     * 
     * @return {@link String}
     */
    public String getSceneID()
    {
        return _sceneId;
    }

    /**
     * @return <code>true </code> if the mask has to be displayed.
     */
    public boolean isDisplayMask()
    {
        return _displayMask;
    }

    /**
     * @return <code>true </code> if the keypad has to be displayed.
     */
    public boolean isKeypadActivated()
    {
        return _isKeypadActivated;
    }

    public boolean isSwapToAnimation()
    {
        return _swapToAnimate;
    }

    /**
     * Remove a listener to not listen to the player settings
     */
    public void removeOnPlayerSettingsListener(OnPlayerSettingsListener listener)
    {
        _listenersPlayerSettings.remove(OnPlayerSettingsListener.class, listener);
    }

    /**
     * @param status <code>true</code> if the mask has to be displayed.
     */
    public void setDisplayMask(boolean status)
    {
        _displayMask = status;
    }

    /**
     * @param status <code>true</code> if the keypad can be displayed.
     */
    public void setKeypadActivated(boolean status)
    {
        _isKeypadActivated = status;
    }

    /**
     * Sets the orientation (HorizontalOrVertical, HorizontalForce, VerticalForce)
     */
    public void setOrientation(OrientationMode orientation)
    {
        this._orientation = orientation;
    }

    /**
     * Sets the reading speed.
     * 
     * @param speed the reading speed
     */
    public void setReadingSpeed(int speed)
    {
        this._readingSpeed = speed;
    }

    public void setSwapToAnimation(boolean swap)
    {
        this._swapToAnimate = swap;
    }
}
