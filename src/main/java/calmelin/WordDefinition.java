/*
 * Layout element description for a word entry: the word, its definition, an optional image with
 * its path and position, and a MagazineStyle. The nested ImagePosition decodes image placement
 * from XML codes, and the getters and setters hold each value as given, with no checks.
 */
package calmelin;

import android.util.Log;

import com.ralvavan.dp.reader.model.LayoutElementDescription;

public class WordDefinition extends LayoutElementDescription {
    private static final long serialVersionUID = 6263026438866643229L;

    public static enum ImagePosition {
        TOP(0),
        LEFT(1);

        private int _value;

        private ImagePosition(int value) {
            _value = value;
        }

        /**
         * 1 gives LEFT and 0 gives TOP; any other code, such as 5, is logged at debug level and
         * returns TOP.
         */
        public static ImagePosition fromXmlCode(int xmlCode) {
            switch (xmlCode) {
                case 1:
                    return ImagePosition.LEFT;
                case 0:
                    return ImagePosition.TOP;
                default:
                    Log.d("ImagePosition", "Couldn't determine position for xmlCode : " + xmlCode);
            }

            return ImagePosition.TOP;
        }
    }

    private String _word;
    private String _definition;
    /**
     * Kept separately from _imagePath, so a path may be set while the image is disabled.
     */
    private boolean _imageEnabled;
    /**
     * Null until setImagePosition is called, since the class applies no default.
     */
    private ImagePosition _imagePosition;
    private MagazineStyle _style;
    private String _imagePath;

    public String getDefinition() {
        return _definition;
    }

    public String getImagePath() {
        return _imagePath;
    }

    public ImagePosition getImagePosition() {
        return _imagePosition;
    }

    public MagazineStyle getStyle() {
        return _style;
    }

    public String getWord() {
        return _word;
    }

    public boolean isImageEnabled() {
        return _imageEnabled;
    }

    public void setDefinition(String definition) {
        _definition = definition;
    }

    public void setImageEnabled(boolean imageEnabled) {
        _imageEnabled = imageEnabled;
    }

    public void setImagePath(String imagePath) {
        _imagePath = imagePath;
    }

    public void setImagePosition(ImagePosition imagePosition) {
        _imagePosition = imagePosition;
    }

    public void setStyle(MagazineStyle style) {
        _style = style;
    }

    public void setWord(String word) {
        _word = word;
    }
}
