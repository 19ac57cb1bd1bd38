/*
 * Gson model for a books-service response: the JSON object under "Item" becomes an Item holding
 * the title's stock state and its store page URL, read back through the getters.
 */
package jp.co.valvilio.magazine.provider.api.response;

import com.google.gson.annotations.SerializedName;

import app.marker.RuntimeMethodMarker;

public class BooksMagazine {

    @SerializedName("Item")
    private Item item;

    public Item getItem() {
        return item;
    }

    public static class Item {
        @SerializedName("availability")
        private Availability availability;

        @SerializedName("itemUrl")
        private String itemUrl;

        public Availability getAvailability() {
            return availability;
        }

        public String getItemUrl() {
            return itemUrl;
        }

        /**
         * Each constant carries a code string from "1" to "6", readable through getValue.
         */
        public enum Availability {
            IN_STOCK("1"),
            SHIPS_IN_3_TO_7_DAYS("2"),
            SHIPS_IN_3_TO_9_DAYS("3"),
            BACK_ORDER("4"),
            PRE_ORDER("5"),
            STOCK_CHECKING("6");

            private String value;

            Availability(String value) {
                this.value = value;
            }

            /**
             * The marker annotation stays on this getter as written; callers read the code string
             * here.
             */
            @RuntimeMethodMarker
            public String getValue() {
                return value;
            }
        }
    }
}
