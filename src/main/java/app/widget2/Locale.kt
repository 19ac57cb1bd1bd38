/*
 * Pairs a numeric id with a locale string, compared by value.
 */
package app.widget2

data class Locale(
    val id: Int,
    val locale: String
)
