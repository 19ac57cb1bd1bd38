/*
 * Maps each search field kind to the string key that getValue returns.
 */
package app.json;

public enum SearchField
{
    ISSUE_FIELD("issueFields"),
    TITLE_FIELD("titleFields"),
    CATEGORY_FIELD("categoryFields");

    private String _value;

    SearchField(String value)
    {
        _value = value;
    }
    public String getValue()
    {
        return _value;
    }
}
