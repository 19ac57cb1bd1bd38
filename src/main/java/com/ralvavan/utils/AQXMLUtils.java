package com.ralvavan.utils;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * Tools arround XML.
 */
public class AQXMLUtils
{
    private static final String LOG_TAG = "AQXMLUtils";

    /**
     * Convert value to int.
     * @param value the value.
     * @param defaultValue the value returned if the first value is null.
     * @return converted value.
     */
    public static int convertValueToInt(CharSequence value, int defaultValue)
    {
        if (null == value)
            return defaultValue;

        // Parses signed decimal, octal (leading 0), or hex (leading 0x, 0X or #) text; an empty
        // string throws on the first charAt.
        String nm = value.toString();

        int sign = 1;
        int index = 0;

        int len = nm.length();

        if ('-' == nm.charAt(index))
        {
            sign = -1;
            ++index;
        }

        int base = 10;

        // Detect base by leading 0 or 0x or #.
        if ('0' == nm.charAt(index))
        {

            // A lone "0" (or "-0") has nothing after the prefix, so it is returned directly
            // instead of parsing an empty string.
            if (len == index + 1)
                return 0;

            char c = nm.charAt(index + 1);

            if ('x' == c || 'X' == c)
            {
                index += 2;
                base = 16;

            }
            else
            {
                ++index;
                base = 8;
            }

        }
        else if ('#' == nm.charAt(index))
        {
            ++index;
            base = 16;
        }

        // The sign is applied after parsing the digits, so the digits themselves must not carry
        // another sign for the result to be as expected.
        return sign * (int) Long.parseLong(nm.substring(index), base);
    }

    /**
     * Get a map from XML resource file. This XML file must be have this format :
     * <p>
     * <code>
     * <?xml version="1.0" encoding="utf-8"?>
     * &lt;resources xmlns:android="http://schemas.android.com/apk/res/android">
     *     &lt;item name="name_1">value_name_1&lt;/item>
     *     &lt;item name="name_2">value_name_2&lt;/item>
     *     &lt;item name="name_3">value_name_3&lt;/item>
     *     &lt;item name="name_4">value_name_4&lt;/item>
     *     .
     *     .
     *     .
     * &lt;/resources>
     * </code>
     * </p>
     * @param context application's context.
     * @param id id of the resource.
     * @return map from XML.
     */
    public static Map<String, String> getMapFromResource(Context context, int id)
    {
        // Name and value carry state between pull events: a name is set on an item start tag, its
        // text is captured while the name is set, and both are stored and cleared at the item end
        // tag.
        String name = null;
        String value = null;

        Map<String, String> map = new HashMap<String, String>();

        try
        {

            XmlResourceParser parser = context.getResources().getXml(id);

            int eventType = parser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT)
            {

                String elementName = null;

                switch (eventType)
                {

                    case XmlPullParser.START_DOCUMENT:
                        Log.d("Parsing", "start parsing ");
                        break;

                    case XmlPullParser.START_TAG:

                        elementName = parser.getName();
                        if (elementName.equals("item"))
                        {
                            name = parser.getAttributeValue(null, "name");
                            // An item without a name attribute makes the whole resource invalid,
                            // so the parser is closed and null returned rather than a partial map.
                            if (name == null)
                            {
                                parser.close();
                                return null;
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:

                        elementName = parser.getName();
                        if (elementName.equals("item"))
                        {
                            // An item with no text stores a null value; a repeated name overwrites
                            // the earlier entry.
                            map.put(name, value);
                            name = null;
                            value = null;
                        }

                        break;

                    case XmlPullParser.TEXT:
                        if (name != null)
                        {
                            value = parser.getText();
                        }
                        break;
                }
                eventType = parser.next();
            }
            return map;
        }
        catch (Exception e)
        {
            Logger.getInstance().log(LoggerInterface.Priority.ERROR, LOG_TAG, "Connection error: ", e);
            return null;
        }
    }
}
