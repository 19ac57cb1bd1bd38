package com.ralvavan.utils.types;

/**
 * Utilities for {@link String}.
 */
public final class StringUtils
{
    private StringUtils()
    {

    }
    /**
     * Checks if a String is empty ("") or null.
     *
     * @param s
     *            the <code>String</code> to check, may be null
     * @return <code>true</code> if the String is empty or null
     */
    public static boolean isNullOrEmpty(final CharSequence s)
    {
        return s == null || s.length() == 0;
    }

    /**
     * The string with its first character in upper case; null or empty is returned as it is.
     */
    public static String capitalizeFirstLetter(final String s)
    {
        if (isNullOrEmpty(s))
        {
            return s;
        }
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    /**
     * The string under the key, or null when the key is missing or holds JSON null.
     */
    public static String optString(final org.json.JSONObject json, final String key)
    {
        return json.isNull(key) ? null : json.optString(key);
    }

    /**
     * The string itself, or "" for null.
     */
    public static String getStringNotNull(final String s)
    {
        return s != null ? s : "";
    }

    /**
     * s, or fallback when s is null or empty.
     */
    public static String getOptString(final String s, final String fallback)
    {
        return isNullOrEmpty(s) ? fallback : s;
    }

    /**
     * Copies src into dst as C's strncpy does: at most max bytes, stopping at the end of either
     * array; the rest of dst is left as it is.
     */
    public static void strcpy(final byte[] dst, final byte[] src, final int max)
    {
        System.arraycopy(src, 0, dst, 0, Math.min(max, Math.min(src.length, dst.length)));
    }

    /**
     * Join some {@link String}.
     * @param elements are some items to be joined
     * @param separator is the character to be added between elements
     * @return a new {@link String}
     */
    public static String join(final Object[] elements, final String separator)
    {
        final StringBuilder sb = new StringBuilder();
        // Null elements give an empty string rather than an exception.
        if (elements != null)
        {
            String delimiter = "";

            for (final Object item : elements)
            {
                // The delimiter is only appended once a non-null item has been written, so there
                // is no leading separator.
                if (item != null && !isNullOrEmpty(delimiter))
                {
                    sb.append(delimiter);
                }

                if (item != null)
                {
                    sb.append(item);
                    delimiter = separator;
                }
                // A null item is skipped and writes no separator: {"a", null, "b"} with ","
                // yields "a,b" while {"a","b"} yields "a,b" too, and a trailing null leaves no
                // dangling separator.
            }
        }

        return sb.toString();
    }

    /**
     * Returns first non null, not empty string.
     * @param strings some strings
     * @return strings[i] if has, otherwise null
     */
    public static String firstNonNullOrEmpty(String... strings)
    {
        // Throws if the array itself is null; a call with no arguments returns null.
        for (String str : strings)
        {
            if (!isNullOrEmpty(str))
            {
                return str;
            }
        }
        return null;
    }

    /**
     * Keeps the digits of a string alone, e.g. " 480 " gives "480".
     */
    public static String trimNonDigit(String s)
    {
        return s == null ? null : s.replaceAll("[^0-9]", "");
    }

    /**
     * Joins the strings with "," between them; null for no list.
     */
    public static String arrayToCommaSeparatedString(java.util.List<String> strings)
    {
        return strings == null ? null : join(strings.toArray(), ",");
    }
}
