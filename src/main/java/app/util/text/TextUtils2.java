/*
 * Two static string helpers: one appends a map's entries to a URL as a query string, and the other
 * replaces each character whose value lies from 192 to 255 with its entry from a fixed replacement
 * table.
 */
package app.util.text;

import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class TextUtils2
{
    /**
     * Add URL parameters to an URL string. Example: "url" with parameters a=1 & b=2 => url?a=1&b=2
     * @param pUrl The URL to modify
     * @param pParams A Map containing all parameters and their value
     * @return The new URL
     */
    public static String buildUrl(String pUrl, Map<String, Object> pParams) {

        // A null pUrl throws NullPointerException from the StringBuilder constructor; a null or
        // empty map returns pUrl unchanged.
        StringBuilder builtUrl = new StringBuilder(pUrl);
        if (pParams != null && pParams.size() > 0) {

            Iterator<Map.Entry<String, Object>> iterator = pParams.entrySet().iterator();
            int cpt = 0;

            while (iterator.hasNext()) {

                Map.Entry<String, Object> cur = iterator.next();

                // cpt is 0 only for the first entry, so exactly one '?' starts the parameters and
                // '&' separates the rest, in the map's iteration order.
                if (cpt == 0) {
                    builtUrl.append('?');
                } else {
                    builtUrl.append('&');
                }

                builtUrl.append(cur.getKey());
                builtUrl.append('=');
                // A null value is appended by StringBuilder as the text "null".
                builtUrl.append(cur.getValue());
                ++cpt;

            }
        }

        return builtUrl.toString();
    }

    /**
     * Built once when the class loads; removeAccents reads entry currentChar-192, so only entries
     * 0 to 63 are ever read.
     */
    private static final Vector<String> accentTable = createAccentTable();

    private static Vector<String> createAccentTable() {
        Vector<String> table = new Vector<String>();

        table.add(new String("A"));table.add(new String("A"));
        table.add(new String("A"));table.add(new String("A"));
        table.add(new String("A"));table.add(new String("A"));
        table.add(new String("AE"));table.add(new String("C"));
        table.add(new String("E"));table.add(new String("E"));
        table.add(new String("E"));table.add(new String("E"));
        table.add(new String("I"));table.add(new String("I"));
        table.add(new String("I"));table.add(new String("I"));
        table.add(new String("D"));table.add(new String("N"));
        table.add(new String("O"));table.add(new String("O"));
        table.add(new String("O"));table.add(new String("O"));
        table.add(new String("O"));table.add(new String("*"));
        table.add(new String("0"));table.add(new String("U"));
        table.add(new String("U"));table.add(new String("U"));
        table.add(new String("U"));table.add(new String("Y"));
        table.add(new String(""));table.add(new String("B"));

        table.add(new String("a"));table.add(new String("a"));
        table.add(new String("a"));table.add(new String("a"));
        table.add(new String("a"));table.add(new String("a"));
        table.add(new String("ae"));table.add(new String("c"));
        table.add(new String("e"));table.add(new String("e"));
        table.add(new String("e"));table.add(new String("e"));
        table.add(new String("i"));table.add(new String("i"));
        table.add(new String("i"));table.add(new String("i"));
        table.add(new String("d"));table.add(new String("n"));
        table.add(new String("o"));table.add(new String("o"));
        table.add(new String("o"));table.add(new String("o"));
        table.add(new String("o"));table.add(new String("/"));
        table.add(new String("0"));table.add(new String("u"));
        table.add(new String("u"));table.add(new String("u"));
        table.add(new String("u"));table.add(new String("y"));
        table.add(new String(""));table.add(new String("y"));table.add(new String("y"));
        return table;
    }


    public static String removeAccents(String pString) {
        // A null pString throws NullPointerException here; characters outside the range are copied
        // through unchanged.
        StringBuilder result = new StringBuilder(pString);
        char currentChar;
        // Replacements may change the length, so track the shift between source and result
        int offset = 0;

        for(int i = 0; i<pString.length(); i++)
        {
            currentChar = pString.charAt(i);
            if(currentChar>=192 && currentChar<=255) {
                // Example: a char of value 198 reads entry 6, "AE".
                String replacement = accentTable.get(currentChar-192);
                // Source index i sits at i+offset in result. For source chars [198, 'x'], entry
                // "AE" makes result "AEx" and offset 1, so 'x' at i=1 is found at 2.
                result.replace(i+offset, i+offset+1, replacement);
                // A one-letter replacement keeps offset unchanged; a replacement of length n adds
                // n-1.
                offset += replacement.length() - 1;
            }
        }

        return result.toString();
    }
}
