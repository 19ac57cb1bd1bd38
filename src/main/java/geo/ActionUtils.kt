package geo

/**
 * Turns a location's action data into the "action_params" of an analytics event.
 */
object ActionUtils {

    /** The entries whose value is set; null when there is no action data. */
    fun toActionParams(actionData: Map<String, Any?>?): Map<String, Any>? =
        actionData?.entries?.mapNotNull { (key, value) -> value?.let { key to it } }?.toMap()

    fun isEmpty(actionParams: Map<String, Any>?): Boolean = actionParams.isNullOrEmpty()
}
