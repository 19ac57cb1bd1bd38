/*
 * Value record of an id, name, account id and default flag.
 */
package app.widget2

data class StitchModel(
    val id: Int,
    val name: String,
    val accountId: String,
    val isDefault: Boolean
)
