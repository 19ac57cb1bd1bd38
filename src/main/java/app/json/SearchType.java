/*
 * Maps each search type to the string key that getValue returns.
 */
package app.json;

public enum SearchType
{
    ISSUE("issues"),
    TITLE("titles"),
    CATEGORY("categories");

    private String _value;

    SearchType(String value)
    {
        _value = value;
    }
    public String getValue()
    {
        return _value;
    }
}
