/*
 * Converts service JSON for the global member information package. checkError raises
 * GlobalMemberInformationException for error payloads, and two Gson deserializers turn date
 * strings into LocalDate values and Japan-zoned ZonedDateTime values. Both deserializers return
 * null instead of throwing when the text does not match their pattern, and log a warning only for
 * non-empty text.
 */
package jp.co.valvilio.api.rae.globalmemberinformation;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

class RequestUtils {

    public static void checkError(JsonObject jsonObject)
            throws VolleyError {

        // Both keys must be present to throw; a body carrying only one of them is treated as
        // success.
        if (jsonObject.has("error") && jsonObject.has("error_description")) {
            throw new GlobalMemberInformationException(jsonObject.get("error")
                    .getAsString(), jsonObject.get("error_description")
                    .getAsString());
        }
    }

    /**
     * Used to parse date members.
     */
    public static class LocalDateDeserializer implements JsonDeserializer {

        /**
         * Compact form with no separators: a four-digit year, then a two-digit month, then a
         * two-digit day.
         */
        private DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseLocalDate(json, typeOfT, context);
        }

        /**
         * A parse failure yields null, so the field is left empty rather than aborting
         * deserialization of the whole object. Empty text also fails the pattern but is not
         * logged.
         */
        public LocalDate parseLocalDate(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {
            String dateText = json.getAsString();
            try {
                return formatter.parse(dateText, LocalDate.FROM);
            } catch (DateTimeParseException e) {
                // ignore
                if (!TextUtils.isEmpty(dateText)) {
                    Log.w(RequestUtils.class.getSimpleName(),
                            "Unable to parse the date text. Check the format.");
                }
            }
            return null;
        }
    }

    /**
     * Used to parse date members (with Japan timezone).
     */
    public static class ZonedDateTimeDeserializer implements JsonDeserializer {

        /**
         * Space-separated date and time to the second, with no offset or zone in the text.
         */
        private DateTimeFormatter formatter = DateTimeFormatter
                .ofPattern("yyyy-MM-dd HH:mm:ss");

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseZonedDateTime(json, typeOfT, context);
        }

        /**
         * The parsed wall-clock time is placed in the "Japan" region zone, so the same text maps
         * to that zone's offset whatever the device zone is. Failures return null, as in
         * LocalDateDeserializer.
         */
        public ZonedDateTime parseZonedDateTime(JsonElement json, Type typeOfT,
                                                 JsonDeserializationContext context) throws JsonParseException {
            String dateText = json.getAsString();
            try {
                LocalDateTime zdt = formatter.parse(dateText, LocalDateTime.FROM);
                return zdt.atZone(ZoneId.of("Japan"));
            } catch (DateTimeParseException e1) {
                // ignore
                if (!TextUtils.isEmpty(dateText)) {
                    Log.w(RequestUtils.class.getSimpleName(),
                            "Unable to parse the date text. Check the format.");
                }
            }
            return null;
        }
    }
}
