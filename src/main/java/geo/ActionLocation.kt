package geo

import android.location.Location
import com.google.gson.annotations.SerializedName

/**
 * A device location as the analytics tracker sends it in an event's "loc" field. isAction and
 * actionData mark a location reported for a user action; the tracker moves them to the event's
 * own fields and clears them before the location is serialised.
 */
class ActionLocation(
    @SerializedName("lat") val latitude: Double,
    @SerializedName("long") val longitude: Double,
    @SerializedName("accu") val accuracy: Float,
    @SerializedName("altitude") val altitude: Double,
    @SerializedName("speed") val speed: Float,
    @SerializedName("bearing") val bearing: Float,
    @SerializedName("tms") val time: Long,
    var isAction: Boolean?,
    var actionData: Map<String, Any?>?
) {
    companion object {
        fun fromLocation(location: Location, isAction: Boolean?, actionData: Map<String, Any?>?) =
            ActionLocation(
                location.latitude, location.longitude, location.accuracy, location.altitude,
                location.speed, location.bearing, location.time, isAction, actionData
            )
    }
}
