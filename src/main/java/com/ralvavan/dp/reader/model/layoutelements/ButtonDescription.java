package com.ralvavan.dp.reader.model.layoutelements;

import android.graphics.PorterDuff;

import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * Button description
 */
public class ButtonDescription extends LayoutElementDescription {

    private static final long serialVersionUID = -3588330865549062521L;

    /**
     * Defaults: released-touch trigger, grayed when pressed, not initially selected, no overlay,
     * and channel -1.
     */
    private boolean _needHighlight;
    private FileSource _defaultImage = null;
    private FileSource _selectedImage = null;
    private TouchType _touchType = TouchType.OnRelease;
    private boolean _grayedWhenPressed = true;
    private boolean _isInitialySelected = false;
    private ColorOverlay _colorOverlay = null;
    private int _channel = -1;

	public ButtonDescription() {
	}
	
	/**
	 * Overrides the base channel accessor so the value lives in this class's own field, starting
	 * at -1.
	 */
	@Override
	public void setChannel(int i) {
		_channel = i;
	}

    /**
     * Get color overval
     *
     * @return colroOverlay
     */
    public ColorOverlay getColorOverlay() {
        return _colorOverlay;
    }

    /**
     * Get default image
     *
     * @return defaultImage
     */
    public FileSource getDefaultImage() {
        return _defaultImage;
    }

    /**
     * Get selected image
     *
     * @return selectedImage
     */
    public FileSource getSelectedImage() {
        return _selectedImage;
    }

	@Override
	public int getChannel() {
		return _channel;
	}
	
    /**
     * Get touch type
     *
     * @return touchType
     */
    public TouchType getTouchType() {
        return _touchType;
    }

    /**
     * Get grayed When Pressed
     *
     * @return True if grayed When Pressed, False otherwise
     */
    public boolean isGrayedWhenPressed() {
        return _grayedWhenPressed;
    }

    /**
     * Get initialySelected
     *
     * @return True if initialySelected, False otherwise
     */
    public boolean isInitialySelected() {
        return _isInitialySelected;
    }

    /**
     * Get need highlight
     *
     * @return True if need highlight, False otherwise
     */
    public boolean isNeedHighlight() {
        return _needHighlight;
    }

    /**
     * Set color overlay
     *
     * @param colorOverlay
     */
    public void setColorOverlay(ColorOverlay colorOverlay) {
        this._colorOverlay = colorOverlay;

    }

    /**
     * Set default image
     *
     * @param defaultImage
     */
    public void setDefaultImage(FileSource defaultImage) {
        this._defaultImage = defaultImage;
    }

    /**
     * Set grayed when pressed
     *
     * @param grayedWhenPressed
     */
    public void setGrayedWhenPressed(boolean grayedWhenPressed) {
        this._grayedWhenPressed = grayedWhenPressed;
    }

    /**
     * Set initialy selected
     *
     * @param initialySelected
     */
    public void setInitialySelected(boolean initialySelected) {
        this._isInitialySelected = initialySelected;
    }

    /**
     * Set need highlight
     *
     * @param needHighlight
     */
    public void setNeedHighlight(boolean needHighlight) {
        this._needHighlight = needHighlight;
    }

    /**
     * Set selected image
     *
     * @param selectedImage
     */
    public void setSelectedImage(FileSource selectedImage) {
        this._selectedImage = selectedImage;
    }

    /**
     * Set touch type
     *
     * @param touchType
     */
    public void setTouchType(TouchType touchType) {
        this._touchType = touchType;
    }

	/**
	 * The int passed to each constant is stored but only fromValue reads codes, and it maps them
	 * on its own.
	 */
	public enum TouchType {
		OnRelease(0), OnTouch(1);

		TouchType(int i) {
			this._value = i;
		}

		private int _value;

		/**
		 * Only 1 gives OnTouch; 0 and every unknown code fall back to OnRelease, matching the
		 * default touch type.
		 */
		public static TouchType fromValue(int value) {
			switch (value) {
			case 1:
				return OnTouch;

			default:
				return OnRelease;
			}
		}
	}

	/**
	 * Color overlay nested class
	 */
	public class ColorOverlay {

		private PorterDuff.Mode mode;
		private int colorValue;
		private int colorAlpha;
		private FileSource image;

		public void setColorValue(int v) {
			colorValue = v;
		}

		public void setColorAlpha(int v) {
			colorAlpha = v;
		}

		/**
		 * 1 selects MULTIPLY blending; any other value, including 0, selects SRC_ATOP. Until this
		 * is called the mode stays null.
		 */
		public void setMode(int m) {
			switch (m) {
			case 1:
				mode = PorterDuff.Mode.MULTIPLY;
				break;
			default:
				mode = PorterDuff.Mode.SRC_ATOP;
				break;
			}
		}

		public void setImage(FileSource s) {
			image = s;
		}

		public PorterDuff.Mode getMode() {
			return mode;
		}

		public int getColorValue() {
			return colorValue;
		}

		public int getColorAlpha() {
			return colorAlpha;
		}

		public FileSource getImage() {
			return image;
		}
	}
}
