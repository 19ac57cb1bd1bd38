package com.ralvavan.dp.connection.model;

import android.text.TextUtils;

import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.crypto.MD5;
import com.ralvavan.utils.zave.ZavePart;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SourceInfo class describes a source.
 */
public class SourceInfo implements Serializable {

    private static final long serialVersionUID = -6269226345399473104L;

    public enum Origin {
        SOURCES, WEB, OPENBOOK;
        /**
         * The origin size.
         */
        public static final int Size = Origin.values().length;
    }


    /**
     * Describes the SourceType
     */
    public enum SourceType {
        /**
         * CONTENT sources are the full content
         */
        CONTENT,

        /**
         * PREVIEW sources are a sample of the content
         */
        PREVIEW;

        /**
         * Convert from a string value.
         * @param type string value
         * @return soure type
         */
        public static SourceType fromString(String type) {
            // Any value other than the exact constant name, including empty or null, falls back to
            // CONTENT.
            if (PREVIEW.toString().equals(type)) {
                return PREVIEW;
            } else {
                return CONTENT;
            }
        }

        /**
         * The source type size.
         */
        public static final int Size = SourceType.values().length;
    }

    /**
     * Describes the SourceKind.
     */
    public enum SourceKind {
        /**
         * Single part.
         */
        SINGLE_PART,
        /**
         * Multi part.
         */
        MULTI_PART;

        /**
         * Convert from a string value.
         * @param kind string value
         * @return the kind
         */
        public static SourceKind fromString(String kind) {
            // Any value other than "MULTI_PART", including empty or null, falls back to
            // SINGLE_PART.
            if (MULTI_PART.toString().equals(kind)) {
                return MULTI_PART;
            }
            return SINGLE_PART;
        }
        
        /**
         * The source kind size.
         */
        public static final int Size = SourceKind.values().length;
    }

    /**
     * Describes the FormatType.
     */
    public enum FormatType {
        /**
         * AveMag format.
         */
        AVEMAG,
        /**
         * Ave Pdf format.
         */
        AVEPDF,
        /**
         * Unkown format.
         */
        UNKNOW,
        /**
         * Ave comics format.
         */
        AVECOMICS,
        /**
         * Ave comics animated format.
         */
        AVECOMICSANIMATED,
        /**
         * Ave Epub format.
         */
        AVEEPUB,
        /**
         * Epub format.
         */
        EPUB;

        /**
         * Convert from a string value.
         * @param format string value
         * @return format type
         */
        public static FormatType fromString(String format) {
            // Matching is exact and case sensitive; unrecognised, empty or null values map to
            // UNKNOW.
            if ("avemag".equals(format)) {
                return AVEMAG;
            } else if ("avepdf".equals(format)) {
                return AVEPDF;
            } else if ("avecomics".equals(format)) {
                return AVECOMICS;
            } else if ("avecomicsanimated".equals(format)) {
                return AVECOMICSANIMATED;
            } else if ("aveepub".equals(format)) {
                return AVEEPUB;
            } else if ("epub".equals(format)) {
                return EPUB;
            }
            return UNKNOW;

        }

        /**
         * The format type size.
         */
        public static final int Size = FormatType.values().length;
    }

    /**
     * Describes the ScreenDensity.
     */
    public enum ScreenDensity {

        /**
         * ld pi.
         */
        LDPI(120, 0.75f),
        /**
         * md pi.
         */
        MDPI(160, 1.0f),
        /**
         * hd pi.
         */
        HDPI(240, 1.5f),
        /**
         * xhd pi.
         */
        XHDPI(320, 2.0f);

        /**
         * The coefficient is the dpi divided by 160, for example 240 / 160 = 1.5 for HDPI.
         */
        private int _dpiValue;
        private float _coeff;

        private ScreenDensity(int dpi, float coeff) {
            this._dpiValue = dpi;
            this._coeff = coeff;
        }

        /**
         * Convert from a string value.
         * @param sceenDensity string value
         * @return screen density
         */
        public static ScreenDensity fromString(String sceenDensity) {
            // Unrecognised, empty or null values map to HDPI, while a new instance's field starts
            // at LDPI, so a loaded source and a default one can differ.
            if ("ldpi".equals(sceenDensity)) {
                return LDPI;
            } else if ("mdpi".equals(sceenDensity)) {
                return MDPI;
            } else if ("hdpi".equals(sceenDensity)) {
                return HDPI;
            } else if ("xhdpi".equals(sceenDensity)) {
                return XHDPI;
            } else {
                return HDPI;
            }
        }

        /**
         * Gets the coeff.
         * @return the coeff
         */
        public float getCoeff() {
            return _coeff;
        }

        /**
         * Gets the dpi value.
         * @return the dpi value
         */
        public int getDpiValue() {
            return _dpiValue;
        }

        /**
         * The screen density size.
         */
        public static final int Size = ScreenDensity.values().length;

    }

    /**
     * Describes the ScreenSize.
     */
    public enum ScreenSize {
        /**
         * Small.
         */
        SMALL,
        /**
         * Normal.
         */
        NORMAL,
        /**
         * Large.
         */
        LARGE,
        /**
         * Xlarge.
         */
        XLARGE,
        /**
         * 2xlarge.
         */
        XXLARGE;

        /**
         * Convert from a string value.
         * @param sceenSize string value
         * @return screen size
         */
        public static ScreenSize fromString(String sceenSize) {
            // Unrecognised, empty or null values map to LARGE, while a new instance's field starts
            // at NORMAL.
            if ("small".equals(sceenSize)) {
                return SMALL;
            } else if ("normal".equals(sceenSize)) {
                return NORMAL;
            } else if ("large".equals(sceenSize)) {
                return LARGE;
            } else if ("xlarge".equals(sceenSize)) {
                return XLARGE;
            } else if ("2xlarge".equals(sceenSize)) {
                return XXLARGE;
            } else {
                return LARGE;
            }
        }

        /**
         * The screen size size.
         */
        public static final int Size = ScreenSize.values().length ;

    }

    /*
     * SourceInfo attributes 
     */
    /**
     * The source identifier.
     */
    protected String _id = "";
    /**
     * The source url.
     */
    protected String _url = "";
    /**
     * The source test indication.
     */
    protected boolean _test = false;
    /**
     * The source hash.
     */
    protected String _hash = "";
    /**
     * The source hash combined with the device and product ids.
     */
    protected String _hashUbih = "";
    /**
     * The source manifest id.
     */
    protected String _manifestId = "";
    /**
     * The source drm information.
     */
    protected String _drm = "";
    /**
     * The source version.
     */
    protected int _version;
    /**
     * the source list of parts.
     */
    protected List<ZavePart> _parts;
    /**
     * The source origin.
     */
    protected Origin _origin = Origin.SOURCES;
    /**
     * The source type.
     */
    protected SourceType _type = SourceType.CONTENT;
    /**
     * The source kind.
     */
    protected SourceKind _kind = SourceKind.SINGLE_PART;
    /**
     * The source format type.
     */
    protected FormatType _formatType = FormatType.UNKNOW;
    /**
     * The source screen density.
     */
    protected ScreenDensity _screenDensity = ScreenDensity.LDPI;
    /**
     * The source screen size.
     */
    protected ScreenSize _screenSize = ScreenSize.NORMAL;
    /**
     * The source Screen diagonal.
     */
    protected float _screenDiagonal = 0f;
    /**
     * The source images ids reference inside the source.
     */
    protected List<String> _imageIds = new ArrayList<String>();
    /**
     * The source resolution.
     */
    protected String _resolution;
    
    /**
     * The source file size (in bytes)
     */
    protected long _fileSize = -1;

    /**
     * Default constructor
     */
    public SourceInfo() {
      // Only this constructor creates an empty parts list; the loading constructor takes whatever
      // list the parts factory returns.
      this._parts = new ArrayList<ZavePart>();
    }

    /**
     * Constructor. Fills all attributes from the given json map.
     * @param origin the origin
     * @param json the json 
     * @param deviceId the device id
     * @param productId the product id
     */
    @SuppressWarnings("unchecked")
    public SourceInfo(Origin origin, Map<String, Object> json, String deviceId, String productId) {
        this._origin = origin;
        this.load(json, deviceId, productId);
    }

    /**
     * loads the object.
     * @param json the json
     * @param deviceId the device id
     * @param productId the product id
     */
    public void load(Map<String, Object> json, String deviceId, String productId) {
        // Missing keys fall back to defaults, so strings are empty rather than null, the version
        // is -1 and the file size is -1 when unknown.
        _id = CollectionsUtils.optStringFromMap(json, "id", "");
        _url = CollectionsUtils.optStringFromMap(json, "url", "");
        _test = CollectionsUtils.optBooleanFromMap(json, "test", false);
        _hash = CollectionsUtils.optStringFromMap(json, "hash", "");
        _manifestId = CollectionsUtils.optStringFromMap(json, "manifestId", "");
        _drm = CollectionsUtils.optStringFromMap(json, "drm", "");
        _resolution = CollectionsUtils.optStringFromMap(json, "resolution", "");
        // The diagonal is read as an int and widened to float, so any fractional part of the value
        // is not kept.
        _screenDiagonal = CollectionsUtils.optIntFromMap(json, "diagonal", 0);
        _fileSize = CollectionsUtils.optLongFromMap(json, "filesize", -1L);

        _version = CollectionsUtils.optIntFromMap(json, "version", -1);

        List<Object> tmpImages = CollectionsUtils.optListFromMap(json, "images", new ArrayList<Object>());
        // The list is replaced rather than cleared, so a previously returned image list is not
        // changed by reloading; each entry is stored as its String.valueOf form.
        _imageIds = new ArrayList<String>();
        for (Object currentImage : tmpImages) {
            _imageIds.add(String.valueOf(currentImage));
        }

        // Each enum is resolved from an empty default, so a missing key gets the fallback of that
        // enum's fromString.
        _kind = SourceKind.fromString(CollectionsUtils.optStringFromMap(json, "kind", ""));
        _type = SourceType.fromString(CollectionsUtils.optStringFromMap(json, "type", ""));
        _formatType = FormatType.fromString(CollectionsUtils.optStringFromMap(json, "format", ""));
        _screenDensity = ScreenDensity.fromString(CollectionsUtils.optStringFromMap(json, "screenDensity", ""));
        _screenSize = ScreenSize.fromString(CollectionsUtils.optStringFromMap(json, "screenSize", ""));

        //parse Zave information
        List<ZavePart> answerParts;
        answerParts = ZavePart.createZaveParts(CollectionsUtils.optHashMapListFromMap(json, "resources", new ArrayList<HashMap<String, Object>>()));
        _parts = answerParts;

        // The part built from the top level of the json is put at index 0, ahead of the
        // "resources" parts; a null list from the factory is left null with no first part added.
        if(_parts != null) {
            _parts.add(0, ZavePart.createFirstZavePart(json));
        }

        // Reset first so a reload without all three inputs does not keep an earlier digest.
        _hashUbih = "";
        // The digest is computed only when device id, product id and hash are all non-empty; it
        // covers their plain concatenation in that order, so swapping the two ids changes the
        // result.
        if (!TextUtils.isEmpty(deviceId) && !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(_hash)) {
            _hashUbih = MD5.getHashString(deviceId + productId + _hash);
        }
        // "source" is read only when "url" was missing or empty, and an absent "source" leaves the
        // url empty.
        if (TextUtils.isEmpty(_url)) {
            _url = CollectionsUtils.optStringFromMap(json, "source", _url);
        }
    }

    /**
     * Gets the drm.
     * @return the drm
     */
    public String getDrm() {
        return _drm;
    }

    /**
     * Gets file size.
     * @return the size in bytes
     */
    public long getFileSize() {
        return _fileSize;
    }

    /**
     * Return the format type object.
     * @return the format type
     */
    public FormatType getFormatType() {
        return _formatType;
    }

    /**
     * Gets the hash.
     * @return the hash
     */
    public String getHash() {
        return _hash;
    }

    /**
     * Return the hash computed from the device id, product id and hash.
     * @return the hash ubih
     */
    public String getHashUbih() {
        return _hashUbih;
    }

    /**
     * Gets the id.
     * @return the id
     */
    public String getId() {
        return _id;
    }

    /**
     * Return the list of image references.
     * @return the image ids
     */
    public List<String> getImageIds() {
        return _imageIds;
    }

    /**
     * Gets the kind.
     * @return the kind
     */
    public SourceKind getKind() {
        return _kind;
    }

    /**
     * Return the manifest id.
     * @return the manifest id
     */
    public String getManifestId() {
        return _manifestId;
    }

    /**
     * Gets the origin.
     * @return the origin
     */
    public Origin getOrigin() {
        return _origin;
    }

    /**
     * Return the list of parts.
     * @return the parts
     */
    public List<ZavePart> getParts() {
        return _parts;
    }

    /**
     * Gets the resolution.
     * @return the resolution
     */
    public String getResolution() {
        return _resolution;
    }

    /**
     * Return the screen density object.
     * @return the screen density
     */
    public ScreenDensity getScreenDensity() {
        return _screenDensity;
    }

    /**
     * Gets the screen diagonal.
     * @return the screen diagonal
     */
    public float getScreenDiagonal() {
        return _screenDiagonal;
    }

    /**
     * Return the screen size object.
     * @return the screen size
     */
    public ScreenSize getScreenSize() {
        return _screenSize;
    }


    /**
     * Gets the type.
     * @return the type
     */
    public SourceType getType() {
        return _type;
    }


    /**
     * Returns the source url.
     * @return the url
     */
    public String getUrl() {
        return _url;
    }

    /**
     * Gets the version.
     * @return the version
     */
    public int getVersion() {
        return _version;
    }

    /**
     * Is test.
     * @return true, if is test
     */
    public boolean isTest() {
        return _test;
    }
    
    @Override
    public String toString() {
        return "{SourceInfo - id:" + this._id + " version:" + this._version +" url:" + this._url + " type:" + this._type + " kind:" + this._kind + "}";
    }
}
