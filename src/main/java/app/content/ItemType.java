/*
 * Lists content item kinds, each carrying a fixed integer code from 0 to 11 that getType returns.
 */
package app.content;

public enum ItemType
{
    UNKNOWN(0),
    stitchView(1),
    CATEGORY(2),
    FEATURED_ITEM(3),
    VIEW(4),
    video(5),
    web(6),
    TITLE(7),
    ISSUE(8),
    SUBSCRIPTION(9),
    banner(10),
    richText(11);

    private final int type;

    ItemType(int i)
    {
        type = i;
    }

    public int getType()
    {
        return type;
    }
}
