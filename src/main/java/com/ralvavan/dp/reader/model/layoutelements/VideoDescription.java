package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementStatus;
import com.ralvavan.dp.reader.model.Status;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Video description
 */
public class VideoDescription extends MediaDescription {

    private static final long serialVersionUID = 1L;

    private LEImageDescription _alternateImageDescription = null;
    private FileSource _alternateImageFileSource = null;
    private boolean _canGoFullScreen = true;
    private boolean _fullScreenOnly = false;
    private boolean _hiddenControlBar;
    private boolean _closeAtEnd = false;

    public VideoDescription() {
    }

    /**
     * Set alternate image description
     *
     * @param alternateImageDescription
     */
    public void setAlternateImageDescription(LEImageDescription alternateImageDescription) {
        this._alternateImageDescription = alternateImageDescription;
        
        // Forwards the image's load state and memory size into this video's own status, so the
        // video reports what its placeholder image reports.
        if (alternateImageDescription != null) {
        	// A listener is added on every call and never removed; setting the same image twice
        	// forwards each change twice.
        	alternateImageDescription.getStatus().addListener(new PropertyChangeListener() {
				
				@Override
				public void propertyChange(PropertyChangeEvent evt) {
					if (evt.getPropertyName().equals(LayoutElementStatus.LayoutElementProperty.STATE.toString())){
						// Casts assume the STATE event carries a Status.LoadState and the MEMORY
						// event a Long; any other payload throws ClassCastException.
						Status.LoadState state = (Status.LoadState) evt.getNewValue();
						getStatus().setState(state);
					}
					if (evt.getPropertyName().equals(LayoutElementStatus.LayoutElementProperty.MEMORY.toString())){
						Long memory = (Long) evt.getNewValue();
						getStatus().setMemorySize(memory);
					}
				}
			});
        }
    }

    /**
     * Get alternate Image Description
     *
     * @return alternateImage
     */
    public LEImageDescription getAlternateImageDescription() {
        return _alternateImageDescription;
    }

    /**
     * Get alternate Image File Source
     *
     * @return alternateImageFileSource
     */
    public FileSource getAlternateImageFileSource() {
        return _alternateImageFileSource;
    }

    /**
     * Get can go full screen
     *
     * @return TRUE if can go full screen, FALSE otherwise
     */
    public boolean isCanGoFullScreen() {
        return _canGoFullScreen;
    }

    /**
     * Get close At end
     *
     * @return TRUE if closeAtEnd, FALSE otherwise
     */

    public boolean isCloseAtEnd() {
        return _closeAtEnd;
    }

    /**
     * Get full screen only
     *
     * @return TRUE if full screen only, FALSE otherwise
     */

    public boolean isFullScreenOnly() {
        return _fullScreenOnly;
    }

    /**
     * Get hidden control bar
     *
     * @return TRUE if hidden, FALSE otherwise
     */

    public boolean isHiddenControlBar() {
        return _hiddenControlBar;
    }

    /**
     * Set alternate Image file source
     *
     * @param alternateImageFileSource
     */
    public void setAlternateImageFileSource(FileSource alternateImageFileSource) {
        this._alternateImageFileSource = alternateImageFileSource;
    }

    /**
     * Set can go full screen
     *
     * @param canGoFullScreen
     */
    public void setCanGoFullScreen(boolean canGoFullScreen) {
        this._canGoFullScreen = canGoFullScreen;
    }

    /**
     * Set close at end
     *
     * @param closeAtEnd
     */
    public void setCloseAtEnd(boolean closeAtEnd) {
        this._closeAtEnd = closeAtEnd;
    }

    /**
     * Set full screen only
     *
     * @param fullScreenOnly
     */
    public void setFullScreenOnly(boolean fullScreenOnly) {
        this._fullScreenOnly = fullScreenOnly;
    }

    /**
     * Set hidden control bar
     *
     * @param hiddenControlBar (TRUE if hidden, FALSE otherwise)
     */
    public void setHiddenControlBar(boolean hiddenControlBar) {
        this._hiddenControlBar = hiddenControlBar;
    }
}
