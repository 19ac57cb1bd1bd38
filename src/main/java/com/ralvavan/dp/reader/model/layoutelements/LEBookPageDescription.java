package com.ralvavan.dp.reader.model.layoutelements;

import com.ralvavan.dp.reader.model.Constants;
import com.ralvavan.dp.reader.model.FileSource;
import com.ralvavan.dp.reader.model.LayoutElementDescription;

/**
 * LayoutElement description for a Book Page.
 */
public class LEBookPageDescription extends LayoutElementDescription {

	/**
	 * Holds the base page size, resource URLs and the left and right page files for one spread.
	 */
	static private final long serialVersionUID = -1L;

	/**
	 * base width of the pages.
	 */
	private int _width;

	/**
	 * base height of the pages.
	 */
	private int _height;

	/**
	 * The size of the pages.
	 */
	private Constants.Size _size;

	/**
	 * The scale of the font size.
	 */
	private float _fontScale;

	/**
	 * URL to fetch translation file.
	 */
	private String _translationUrl;

	/**
	 * URL to fetch raldenor file.
	 */
	private String _raldenorUrl;

	/**
	 * The folder of the font.
	 */
	private String _fontFolderUrl;

	/**
	 * The {@link FileSource} which references the left page file.
	 */
	private FileSource _leftFileSource;

	/**
	 * The {@link FileSource} which references the right page file.
	 */
	private FileSource _rightFileSource;

	/**
	 * The index of the spread
	 */
	private int _spreadIndex;
	
	/**
	 * Constructor.
	 */
	public LEBookPageDescription() {
		super();

	}

	/**
	 * Only setters are present here, so these values are written but cannot be read back through
	 * this class.
	 */
	public void setSize(Constants.Size size) {
		this._size = size;
	}

	public void setRaldenorUrl(String raldenorUrl) {
		this._raldenorUrl = raldenorUrl;
	}

	public void setLeftFileSource(FileSource leftFileSource) {
		this._leftFileSource = leftFileSource;
	}

	public void setRightFileSource(FileSource rightFileSource) {
		this._rightFileSource = rightFileSource;
	}

	/**
	 * Position of the spread that this left/right page pair belongs to.
	 */
	public void setSpreadIndex(int spreadIndex) {
		this._spreadIndex = spreadIndex;
	}
	
	public void setTranslationUrl(String translationUrl) {
		this._translationUrl = translationUrl;
	}

    /** Both pages of the spread show at once. */
    private boolean doublePage;

    public void setDoublePage(boolean doublePage) {
        this.doublePage = doublePage;
    }
}
