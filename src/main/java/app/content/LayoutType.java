/*
 * Lists layout kinds, each paired with a fixed integer code from 0 to 7 that getType returns.
 */
package app.content;

public enum LayoutType
{
    Card(0),
    Banner(1),
    List(2),
    Pager(3),
    Grid(4),
    Native(5),
    Container(6),
    RichText(7);

    private final int type;

    LayoutType(int i)
    {
        type = i;
    }

    public int getType()
    {
        return type;
    }
}
