/*
 * Describes a slideshow layout element: a list of image descriptions plus settings for timing,
 * transitions, Ken Burns motion, captions, page control and scrolling in normal and full-screen
 * modes. addImageDescription registers listeners on each image's status so that this description's
 * own load state and memory size follow its images. getSlideshowEffectType turns the effect string
 * into a numeric code, and the two Millis getters multiply the stored durations by 1000.
 */
package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.LayoutElementDescription;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

public class LESlideshowDescription extends LayoutElementDescription
{
    static private final long serialVersionUID = 1L;

    /**
     * Numeric codes returned by getSlideshowEffectType for "swipe" and "fade" effect strings; they
     * are mutable statics, so reassigning them changes what that method returns.
     */
    public static int EFFECT_SWIPE = 250;
    public static int EFFECT_FADE = 251;

    /**
     * Is full screen enable
     */
    private boolean _isFullScreen;

    /**
     * Background color
     */
    private int _backgroundColor;

    /**
     * Background color for each cell
     */
    private int _cellBackgroundColor;

    /**
     * List of image description
     */
    private ArrayList<LEImageDescription> _layoutElementsImageDesc;

    /**
     * Start index of image to start scrolling the carousel at
     */
    private int _startIndex;

    /**
     * Slideshow image duration
     */
    private float _slideshowImageDuration;

    /**
     * Slideshow transition duration
     */
    private float _slideshowTransitionDuration;

    /**
     * Bool to know if the slideshow has to loop
     */
    private boolean _slideshowLoop;

    /**
     * This properties defines the way the slideshow changes images in normal mode.
     *
     * <ul>
     * <li><strong>0</strong>: no effect (default) ;</li>
     * <li><strong>swipe</strong>: slideshow images are scrolling with an horizontal swipe animation (swipe) ;</li>
     * <li><strong>fade</strong>: slideshow images are fading in ;</li>
     * </ul>
     */
    private String _slideshowEffect;

    /**
     * The delay applied before the ken burns effect starts.
     */
    private float _kenBurnsDelay;

    /**
     * Ken Burns duration and amplitude are stored and returned as set, with no unit conversion.
     */
    private float _kenBurnsDuration;

    private float _kenBurnsAmplitude;

    /**
     * Ken Burns mode
     */
    private String _kenBurnsMode;

    /**
     * Show caption
     */
    private boolean _isShowCaption;

    /**
     * Show caption in full screen mode
     */
    private boolean _isShowCaptionFullScreen;

    /**
     * show pageControl
     */
    private boolean _isShowPageControl;

    /**
     * show pageControl in full screen mode
     */
    private boolean _isShowPageControlFullScreen;

    /**
     * Bool used to know if the slideshow can scroll.
     */
    private boolean _isCanScroll;

    /**
     * Bool used to know if the slideshow can scroll in full screen
     */
    private boolean _isCanScrollFullScreen;

    /**
     * Bool used to know if the slideshow should use background color in layout
     */
    private boolean _isUseBackgroundInLayout;

    /**
     * Running count kept by the state listeners: incremented when an image enters Loaded,
     * decremented when one leaves it.
     */
    private int _leLoaded = 0;

    /**
     * Constructor of {@link LESlideshowDescription}.
     */
    public LESlideshowDescription() {
        super();

        _layoutElementsImageDesc = new ArrayList<LEImageDescription>();
        _startIndex = 0;
        
        // Default "0" parses to effect type 0, so there is no transition effect until
        // setSlideshowEffect changes it.
        _slideshowEffect = "0";

        _isShowCaption = true;
        _slideshowLoop = true;
    }

    @Override
    public Object clone() {
        LESlideshowDescription clone = (LESlideshowDescription) super.clone();
        // The clone gets its own list holding the same image objects, so adding or removing in one
        // list does not affect the other; the listeners registered earlier capture the original
        // description, so status changes of shared images still update the original's load state
        // and memory, not the clone's.
        if (_layoutElementsImageDesc != null)
            clone._layoutElementsImageDesc = new ArrayList<LEImageDescription>(_layoutElementsImageDesc);

        return clone;
    }

    public void addImageDescription(LEImageDescription imageDescription) {
        _layoutElementsImageDesc.add(imageDescription);
        // Each call registers new listeners, so adding the same image twice counts its state and
        // memory changes twice; images added through the list returned by getImageDescriptions get
        // no listeners.
        imageDescription.getStatus().addListener(LayoutElementStatus.LayoutElementProperty.STATE.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Status.LoadState oldState = (Status.LoadState) evt.getOldValue();
                Status.LoadState newState = (Status.LoadState) evt.getNewValue();

                // Example with two images: both load, the count goes 0 to 1 to 2 and the slideshow
                // turns Loaded at the first; one leaves Loaded, count 1, still Loaded; the other
                // leaves, count 0, and the state falls back to Loading.
                if(newState == Status.LoadState.Loaded) {
                    _leLoaded ++;
                    if(_leLoaded >= 1) {
                        getStatus().setState(Status.LoadState.Loaded);
                    }
                }
                else if(oldState == Status.LoadState.Loaded) {
                    _leLoaded --;
                    if(_leLoaded < 1) {
                        getStatus().setState(Status.LoadState.Loading);
                    }
                }
            }
        });

        imageDescription.getStatus().addListener(LayoutElementStatus.LayoutElementProperty.MEMORY.toString(), new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                Long oldMemory = (Long)evt.getOldValue();
                Long newMemory = (Long)evt.getNewValue();
                long slideShowMemory = getStatus().getMemorySize();

                // Example: an image whose memory goes from 0 to 500 adds 500 to the slideshow
                // total, and going back from 500 to 0 subtracts 500.
                if(newMemory > 0)
                    slideShowMemory += newMemory;
                else if(oldMemory > 0)
                    slideShowMemory -= oldMemory;

                getStatus().setMemorySize(slideShowMemory);
            }
        });
    }

    public int getSlideshowEffectType() {
        int effect = 0;
       
        // Numeric strings are used as they are, e.g. "0" gives 0; otherwise the text is searched:
        // "swipe" gives EFFECT_SWIPE, "fade" gives EFFECT_FADE and wins if both appear, and
        // anything else, such as "slide", gives 0. The field must not be null, since the fallback
        // calls contains on it.
        try {
            effect = Integer.parseInt(_slideshowEffect);
        } catch(NumberFormatException e) {
            effect = _slideshowEffect.contains("swipe") ? EFFECT_SWIPE : 0;
            if(_slideshowEffect.contains("fade"))
                effect = EFFECT_FADE;
        }
        return effect;
    }

    /**
     * The result is true only when at least one image has a non-null, non-empty caption; once
     * found, the flag stays true for the rest of the loop. An empty list, or images that all lack
     * captions, give false.
     */
    public boolean hasImages() {
        boolean hasImages = false;
        for (LEImageDescription leImageDescription : _layoutElementsImageDesc) {
            if (hasImages
                    || (leImageDescription.getCaption() != null
                    && !leImageDescription.getCaption().contentEquals(""))) {
                hasImages = true;
            }
        }
        return hasImages;
    }

    public boolean isFullScreen() {
        return _isFullScreen;
    }

    public boolean isShowPageControl() {
        return _isShowPageControl;
    }

    public boolean isShowPageControlFullScreen() {
        return _isShowPageControlFullScreen;
    }

    public boolean isSlideshowEffectEnabled()
    {
        // Example: the default "0" gives false; "fade" gives true.
        return getSlideshowEffectType() != 0;
    }

    public boolean isSlideshowLoop() {
        return _slideshowLoop;
    }

    public void setCanScroll(boolean isCanScroll) {
        _isCanScroll = isCanScroll;
    }

    public void setCanScrollFullScreen(boolean isCanScrollFullScreen) {
        _isCanScrollFullScreen = isCanScrollFullScreen;
    }

    /**
     * The value is kept in this class's own field, and getBackgroundColor reads it back from
     * there, not from the superclass.
     */
    @Override
    public void setBackgroundColor(int backgroundColor) {
        _backgroundColor = backgroundColor;
    }

    public void setCellBackgroundColor(int cellBackgroundColor) {
        _cellBackgroundColor = cellBackgroundColor;
    }

    public void setFullScreen(boolean isFullscreen) {
        _isFullScreen = isFullscreen;
    }

    public void setKenBurnsAmplitude(float kenBurnsAmplitude) {
        _kenBurnsAmplitude = kenBurnsAmplitude;
    }

    public void setKenBurnsDelay(float kenBurnsDelay) {
        _kenBurnsDelay = kenBurnsDelay;
    }

    public void setKenBurnsDuration(float kenBurnsDuration) {
        _kenBurnsDuration = kenBurnsDuration;
    }

    public void setKenBurnsMode(String kenBurnsMode) {
        _kenBurnsMode = kenBurnsMode;
    }

    public void setShowCaption(boolean isShowCaption) {
        _isShowCaption = isShowCaption;
    }

    public void setShowCaptionFullScreen(boolean isShowCaptionFullScreen) {
        _isShowCaptionFullScreen = isShowCaptionFullScreen;
    }

    public void setShowPageControl(boolean isShowPageControl) {
        _isShowPageControl = isShowPageControl;
    }

    public void setShowPageControlFullScreen(boolean isShowPageControlFullScreen) {
        _isShowPageControlFullScreen = isShowPageControlFullScreen;
    }

    public void setSlideshowEffect(String slideshowEffect) {
        _slideshowEffect = slideshowEffect;
    }

    public void setSlideshowImageDuration(float slideshowImageDuration) {
        _slideshowImageDuration = slideshowImageDuration;
    }

    public void setSlideshowLoop(boolean slideshowLoop) {
        _slideshowLoop = slideshowLoop;
    }

    public void setSlideshowTransitionDuration(float isSlideshowTransitionDuration) {
    	_slideshowTransitionDuration = isSlideshowTransitionDuration;
    }

    public void setStartIndex(int startIndex) {
        _startIndex = startIndex;
    }

    @Override
    public int getBackgroundColor() {
        return _backgroundColor;
    }

    public int getCellBackgroundColor() {
        return _cellBackgroundColor;
    }

    public float getKenBurnsAmplitude() {
        return _kenBurnsAmplitude;
    }

    public float getKenBurnsDelay() {
        return _kenBurnsDelay;
    }

    public float getKenBurnsDuration() {
        return _kenBurnsDuration;
    }

    public String getKenBurnsMode() {
        return _kenBurnsMode;
    }

    /**
     * Live list, in the order of addImageDescription calls.
     */
    public List<LEImageDescription> getImageDescriptions() {
        return _layoutElementsImageDesc;
    }

    public float getSlideshowImageDuration() {
        return _slideshowImageDuration;
    }

    public long getSlideshowImageDurationMillis() {
        // Multiplies by 1000 and truncates with the long cast: 1.5 gives 1500, 0.0004 gives 0.
        return (long) (_slideshowImageDuration * 1000);
    }

    public long getSlideshowTransitionDurationMillis() {
        // Same conversion for the transition duration, e.g. 0.25 gives 250.
        return (long) (_slideshowTransitionDuration * 1000);
    }

    public int getStartIndex() {
        return _startIndex;
    }

    public boolean isCanScroll() {
        return _isCanScroll;
    }

    public boolean isCanScrollFullScreen() {
        return _isCanScrollFullScreen;
    }
}
