/*
 * Models a book-search reply as Gson parses it: a list of items, each with a URL and a stock
 * status.
 */
package jp.co.valvilio.magazine.provider.api.response

import com.google.gson.annotations.SerializedName
import app.marker.RuntimeMethodMarker

/*
* Represent response definitions for search books API.
**/
class SearchBooksResponse {
    @SerializedName("items")
    var items: List<Item>? = null
        private set

    override fun toString(): String {
        return "SearchBooksResponse(items=$items)"
    }

    class Item {
        @SerializedName("item_url")
        var itemUrl: String? = null
            private set

        @SerializedName("stock_status")
        var availability: Availability? = null
            private set

        override fun toString(): String {
            return "Item(itemUrl=$itemUrl, availability=$availability)"
        }

        /**
         * These constants have no per-constant serialized names, so Gson reads stock_status as a
         * constant name such as IN_STOCK. The numbers, for example 7 for SHIPS_IN_3_TO_9_DAYS,
         * come only from value().
         */
        enum class Availability(val value: Int) {
            IN_STOCK(10),
            SHIPS_IN_3_TO_7_DAYS(1),
            SHIPS_IN_3_TO_9_DAYS(7);

            @RuntimeMethodMarker
            fun value(): Int {
                return value
            }
        }
    }
}
