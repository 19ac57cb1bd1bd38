/*
 * Holds a width and a height, both 0 by default, with value equality over the two.
 */
package app.widget2

class Content(
    val width: Int = 0,
    val height: Int = 0
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        return other is Content && width == other.width && height == other.height
    }

    /**
     * Combines both fields, for example width 2 and height 3 give 2 * 31 + 3 = 65.
     */
    override fun hashCode(): Int {
        return width * 31 + height
    }

    override fun toString(): String {
        return "Content(width=$width, height=$height)"
    }
}
