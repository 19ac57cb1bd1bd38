/*
 * Reads account-creation metadata JSON and records which extra account fields, first name or last
 * name, are flagged with a boolean. The constructor passes the raw string to parse3, which turns
 * it into a map and walks the createAccountExtraInformations list. For each one-entry map in that
 * list, findExtraInfo picks the first key that names a known ExtraInfoType, and the result is
 * stored in the extras map. Any failure during parsing is logged and ends parsing, so extras keeps
 * whatever was stored up to that point.
 */
package com.ralvavan.dp.connection.model;

import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.utils.JsonUtils;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AccountExtraInfo
{

    public enum ExtraInfoType
    {
        UNKNOWN,
        FIRST_NAME, LAST_NAME;
        /**
         * Matching is exact and case-sensitive against the constant names: "FIRST_NAME" gives
         * FIRST_NAME, while "first_name", null or any other text gives UNKNOWN.
         */
        public static ExtraInfoType fromName(String s)
        {
            ExtraInfoType[] values = ExtraInfoType.values();
            for (ExtraInfoType et : values)
            {
                if (et.name().equals(s))
                {
                    return et;
                }
            }
            return UNKNOWN;
        }
    }

    /**
     * Keyed by type, so a type listed twice keeps the value of its last occurrence.
     */
    private Map<ExtraInfoType, Boolean> extras = new HashMap<>();

    public AccountExtraInfo(String metadata)
    {
        parse3(metadata);
    }

    /**
     * Structure: metadata.createAccountExtraInformations[] = { map of one entry (extraInfoType:boolean) }
     */
    private void parse3(String metadata)
    {
        // A null or empty string leaves extras empty without logging anything.
        if (TextUtils.isEmpty(metadata))
        {
            return;
        }
        try
        {
            JsonParser parser = new JsonParser();
            // The metadata must be a JSON object at the top level; otherwise getAsJsonObject
            // throws and the catch below logs it.
            Map<String, Object> metadataMap = JsonUtils.createMapFromJsonObject(parser.parse(metadata).getAsJsonObject());
            if (metadataMap != null && metadataMap.get("createAccountExtraInformations") != null)
            {
                // Unchecked cast: the value must be a list of maps, or the loop fails and the
                // remaining elements are skipped.
                List<Map> extras = (List<Map>) metadataMap.get("createAccountExtraInformations");
                for (Map extra : extras)
                {
                    // find the extra Info, if it exists within this map entry
                    Entry e = findExtraInfo(extra);
                    if (e != null)
                    {
                        this.extras.put(e.type, e.value);
                    }
                }
            }
        }
        catch (Exception exc)
        {
            Log.e("AccountExtraInfo", "Error while parsing metadata:", exc);
        }

    }

    /**
     * Find the extra info entry within this map (if any).
     *
     * @return the ExtraInfoType found and the associated boolean OR NULL if it couldn't find a matching extra
     */
    public static Entry findExtraInfo(Map<String, Boolean> map)
    {
        // Only the first recognised key counts. For example, {"FIRST_NAME": true} gives
        // Entry(FIRST_NAME, true), while {"other": true} gives null; a key spelled "UNKNOWN" is
        // also skipped because it maps to UNKNOWN.
        for (java.util.Map.Entry<String, Boolean> e : map.entrySet())
        {
            ExtraInfoType type = ExtraInfoType.fromName(e.getKey());
            if (type != ExtraInfoType.UNKNOWN)
            {
                return new Entry(ExtraInfoType.fromName(e.getKey()), e.getValue());
            }
        }
        return null;
    }

    /**
     * Pairs an extra-info type with its flag; the fields are package-private, so parse3 reads them
     * directly.
     */
    public static class Entry
    {
        ExtraInfoType type;
        boolean value;

        Entry(ExtraInfoType type, boolean value)
        {
            this.type = type;
            this.value = value;
        }
    }
}
