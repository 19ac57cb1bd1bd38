/*
 * Start and end of a ranking period kept as raw strings, with no parsing or check that start
 * precedes end.
 */
package app.api.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Period {
    @SerializedName("start")
    @Expose
    var start: String? = null

    @SerializedName("end")
    @Expose
    var end: String? = null

    override fun toString(): String {
        return "Period(start=$start, end=$end)"
    }
}
