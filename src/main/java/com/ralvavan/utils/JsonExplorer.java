package com.ralvavan.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

/**
 * Walks a JSON tree step by step; a step that finds nothing leads to an empty explorer, so a
 * chain of finds never throws.
 */
public class JsonExplorer
{
    private final JsonElement currentJsonElement;

    /**
     * Text that is null or not JSON gives an empty explorer.
     */
    public JsonExplorer(String json)
    {
        this(parse(json));
    }

    public JsonExplorer(JsonElement element)
    {
        currentJsonElement = element;
    }

    private static JsonElement parse(String json)
    {
        if (json == null)
        {
            return null;
        }
        try
        {
            return JsonParser.parseString(json);
        }
        catch (JsonParseException e)
        {
            return null;
        }
    }

    public JsonElement getCurrentJsonElement()
    {
        return currentJsonElement;
    }

    /**
     * The item at this index of the current array.
     */
    public JsonExplorer find(int index)
    {
        if (currentJsonElement != null && currentJsonElement.isJsonArray()
                && index >= 0 && index < currentJsonElement.getAsJsonArray().size())
        {
            return new JsonExplorer(currentJsonElement.getAsJsonArray().get(index));
        }
        return new JsonExplorer((JsonElement) null);
    }

    /**
     * The member of the current object under this key, if it is an array.
     */
    public JsonExplorer findArray(String key)
    {
        JsonElement member = member(key);
        return new JsonExplorer(member != null && member.isJsonArray() ? member : null);
    }

    /**
     * The member of the current object under this key as text, or the default when it is
     * missing, null or not a plain value.
     */
    public String optString(String key, String defaultValue)
    {
        JsonElement member = member(key);
        if (member == null || !member.isJsonPrimitive())
        {
            return defaultValue;
        }
        return member.getAsString();
    }

    private JsonElement member(String key)
    {
        if (currentJsonElement == null || !currentJsonElement.isJsonObject())
        {
            return null;
        }
        return currentJsonElement.getAsJsonObject().get(key);
    }
}
