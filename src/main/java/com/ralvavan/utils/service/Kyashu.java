package com.ralvavan.utils.service;

/**
 * Kyashu is an image service allowing to resize/fill-crop/transcode an original picture.
 */
public final class Kyashu
{

    public static enum ScaleType
    {
        // Resize the image while maintaining the aspect ratio. Set the height which you
        // want and the width will auto adjust
        FIT("fit"),

        // Crop the image in to the height and width you enter
        FILL("fill");

        private final String _text;

        private ScaleType(String text)
        {
            _text = text;
        }

        /**
         * Matches the lowercase text ("fit", "fill") case-insensitively, not the constant name,
         * because toString is overridden.
         */
        public static ScaleType parse(String str)
        {
            for (ScaleType type : ScaleType.values())
            {
                if (type.toString().equalsIgnoreCase(str))
                    return type;
            }
            // Unknown strings, null included, throw rather than falling back to a default.
            throw new IllegalArgumentException("Can't parse ScaleType");
        }

        @Override
        public String toString()
        {
            return _text;
        }
    }

    public static enum Format
    {
        /**
         * ORIGINAL has empty text, so its toString gives an empty string.
         */
        PNG("png"), JPG("jpg"), ORIGINAL("");

        private final String _text;

        private Format(String text)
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
     * Holds only nested types and is never instantiated.
     */
    private Kyashu()
    {
    }

}
