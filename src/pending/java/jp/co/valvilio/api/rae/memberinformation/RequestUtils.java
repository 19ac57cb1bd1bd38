/*
 * Parses member information and point service responses. checkError rejects OAuth-style error
 * payloads, and also point payloads whose first "data" entry carries a result_code other than "0".
 * GetPointSummaryResultDeserializer hands data[0] to whatever adapter the calling Gson has for
 * PointSummary. PointSummaryDeserializer parses with its own Gson, wired to the date deserializers
 * and to the two term-point deserializers, which read values from fixed array positions. The date
 * parsers return null instead of failing on bad text.
 */
package jp.co.valvilio.api.rae.memberinformation;

import android.text.TextUtils;
import android.util.Log;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import jp.co.valvilio.api.rae.memberinformation.model.GenderType;
import jp.co.valvilio.api.rae.memberinformation.model.GetPointSummaryResult;
import jp.co.valvilio.api.rae.memberinformation.model.GetRankResult;
import jp.co.valvilio.api.rae.memberinformation.model.LimitedTimePointDetails;
import jp.co.valvilio.api.rae.memberinformation.model.LimitedTimePointExpiration;
import jp.co.valvilio.api.rae.memberinformation.model.PointSummary;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.format.DateTimeFormatter;
import org.threeten.bp.format.DateTimeFormatterBuilder;
import org.threeten.bp.format.DateTimeParseException;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

final class RequestUtils {

    public static void checkError(JsonObject jsonObject)
            throws VolleyError {

        // check error response
        if (jsonObject.has("error") && jsonObject.has("error_description")) {
            throw new MemberInformationException(jsonObject.get("error").getAsString(),
                    jsonObject.get("error_description").getAsString());
        }

        // check PointAPI error
        if (jsonObject.has("data") && jsonObject.get("data").isJsonArray()) {

            JsonArray jsonArray = jsonObject.getAsJsonArray("data");
            if (jsonArray.size() != 0) {

                JsonElement jsonElement = jsonArray.get(0);
                if (jsonElement.isJsonObject() && jsonElement.getAsJsonObject().has("result_code")) {

                    String resultCode = jsonElement.getAsJsonObject().get("result_code").getAsString();
                    // Compared as a string, so "0" passes and any other code, such as "1", throws
                    // with the code as the error and a message that repeats it. A numeric 0 also
                    // passes, because getAsString gives "0".
                    if (!"0".equals(resultCode)) {

                        throw new MemberInformationException(resultCode, "PointAPI invalid result code: " +
                                resultCode);
                    }
                }
            }
        }
    }

    /**
     * Used to parse date members.
     */
    public static class LocalDateDeserializer implements JsonDeserializer {

        /**
         * Set per instance; PointSummaryDeserializer passes "yyyy-MM-dd".
         */
        private String pattern;

        public LocalDateDeserializer(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseLocalDate(json, typeOfT, context);
        }

        public LocalDate parseLocalDate(JsonElement json, Type typeOfT,
                                       JsonDeserializationContext context) throws JsonParseException {

            // The formatter is rebuilt from the pattern on every call. An invalid pattern
            // therefore fails here, during parsing, with IllegalArgumentException rather than in
            // the constructor.
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern(pattern);

            String dateText = json.getAsString();
            // Unparseable text returns null; empty text is not logged.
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
         * Base layout "yyyy-MM-dd HH:mm:ss" with an optional section. Text ending at the seconds
         * parses, and so does text followed by "." and a fraction matching pattern "S".
         */
        private DateTimeFormatter formatter = new DateTimeFormatterBuilder()
                .appendPattern("yyyy-MM-dd HH:mm:ss")
                .optionalStart()
                .appendLiteral(".")
                .appendPattern("S")
                .optionalEnd()
                .toFormatter();


        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseZonedDateTime(json, typeOfT, context);
        }

        /**
         * The parsed local time is attached to the "Japan" zone. Text matching neither form
         * returns null, with a warning unless the text is empty.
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

    /**
     * Used to parse genderType.
     */
    public static class GenderTypeDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseGenderType(json, typeOfT, context);
        }

        /**
         * Passes the raw string to GenderType.toGenderType, which decides what each value,
         * including an unknown one, maps to.
         */
        public synchronized GenderType parseGenderType(JsonElement json, Type typeOfT,
                                                       JsonDeserializationContext context) {
            return GenderType.toGenderType(json.getAsString());
        }
    }

    /**
     * Used to parse GetPointSummaryResult.
     */
    public static class GetPointSummaryResultDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseGetPointSummaryResult(json, typeOfT, context);
        }

        /**
         * Expects {"data":[{...}]} and uses only data[0]; an empty or missing "data" array throws
         * instead of giving an empty result. The element goes through context, so the calling
         * Gson's adapter for PointSummary parses it.
         */
        public GetPointSummaryResult parseGetPointSummaryResult(JsonElement json, Type typeOfT,
                                                                JsonDeserializationContext context)
                throws JsonParseException {
            PointSummary pointSummary = context.deserialize(
                    json.getAsJsonObject().get("data").getAsJsonArray().get(0).getAsJsonObject(),
                    PointSummary.class
            );
            return GetPointSummaryResult.builder()
                    .pointSummary(pointSummary)
                    .build();
        }
    }

    /**
     * Used to parse PointSummary.
     */
    public static class PointSummaryDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parsePointSummary(json, typeOfT, context);
        }

        public PointSummary parsePointSummary(JsonElement json, Type typeOfT,
                                              JsonDeserializationContext context)
                throws JsonParseException {

            // A new Gson is built on each call. It parses dates as "yyyy-MM-dd", zoned times
            // through ZonedDateTimeDeserializer, and the two term-point types through the
            // positional deserializers below. No adapter for PointSummary is registered on it, so
            // fromJson never comes back to this deserializer.
            Gson gson = new GsonBuilder()
                    .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                    .registerTypeAdapter(ZonedDateTime.class,
                            new ZonedDateTimeDeserializer())
                    .registerTypeAdapter(LocalDate.class,
                            new LocalDateDeserializer("yyyy-MM-dd"))
                    .registerTypeAdapter(LimitedTimePointExpiration.class,
                            new TermPointDetailsWithInAMonthDeserializer())
                    .registerTypeAdapter(LimitedTimePointDetails.class,
                            new TermPointDetailsDeserializer())
                    .create();

            PointSummary pointSummary =
                    gson.fromJson(json, PointSummary.jsonType());
            // A summary without limited-time points gets an empty list and zero not-yet points, so
            // callers can read limitedTimePointDetails() without a null check.
            if (pointSummary.limitedTimePointDetails() == null) {
                LimitedTimePointDetails timePointDetails = LimitedTimePointDetails.builder()
                        .withInAMonthPoints(new ArrayList<LimitedTimePointExpiration>())
                        .notYetPoints(0)
                        .build();

                pointSummary = pointSummary.toBuilder()
                        .limitedTimePointDetails(timePointDetails)
                        .build();
            }

            return pointSummary;
        }
    }

    /**
     * Used to parse LimitedTimePointDetails.
     */
    public static class TermPointDetailsDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseTermPointDetails(json, typeOfT, context);
        }

        /**
         * Expected input is a two-element array: [{"within_a_month":[...]},
         * {"for_over_a_month":n}]. Anything that is not an array, including an object, gives an
         * empty list and zero.
         */
        public LimitedTimePointDetails parseTermPointDetails(JsonElement json, Type typeOfT,
                                                             JsonDeserializationContext context) throws JsonParseException {
            List<LimitedTimePointExpiration> withInAMonth
                    = new ArrayList<LimitedTimePointExpiration>();
            if (!json.isJsonArray()) {
                return LimitedTimePointDetails.builder()
                        .withInAMonthPoints(withInAMonth)
                        .notYetPoints(0)
                        .build();
            }

            JsonArray jsonArray = json.getAsJsonArray();
            // deserialize withInAMonthPoints from first item
            if (jsonArray.get(0).getAsJsonObject().get("within_a_month").isJsonArray()) {
                JsonArray withInAMonthArray
                        = jsonArray.get(0).getAsJsonObject().get("within_a_month").getAsJsonArray();
                for (int i = 0; i < withInAMonthArray.size(); i++) {
                    // Each entry goes through context; in the Gson built by
                    // PointSummaryDeserializer, TermPointDetailsWithInAMonthDeserializer handles
                    // it.
                    withInAMonth.add(
                            context.deserialize(
                                    withInAMonthArray.get(i).getAsJsonObject(),
                                    LimitedTimePointExpiration.class
                            )
                    );
                }
            }
            // deserialize notYetPoints from second item
            int notYetPoints =
                    jsonArray.get(1).getAsJsonObject().get("for_over_a_month").getAsInt();

            return LimitedTimePointDetails.builder()
                    .withInAMonthPoints(withInAMonth)
                    .notYetPoints(notYetPoints)
                    .build();
        }
    }

    /**
     * Used to parse LimitedTimePointExpiration.
     */
    public static class TermPointDetailsWithInAMonthDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseTermPointDetailsWithInAMonth(json, typeOfT, context);
        }

        /**
         * Expected input is {"record":[{"term_end":...},{"points":n}]}, with the term end first
         * and the points second. term_end is parsed through context as LocalDate. In
         * PointSummaryDeserializer's Gson, a value not in "yyyy-MM-dd" form therefore leaves
         * termEnd null instead of failing.
         */
        public LimitedTimePointExpiration parseTermPointDetailsWithInAMonth(JsonElement json, Type typeOfT,
                                                                            JsonDeserializationContext context) throws JsonParseException {
            JsonArray jsonArray = json.getAsJsonObject().get("record").getAsJsonArray();
            JsonElement pointExpiredTimeJson = jsonArray.get(0).getAsJsonObject().get("term_end");
            int points = jsonArray.get(1).getAsJsonObject().get("points").getAsInt();
            return LimitedTimePointExpiration.builder()
                    .termEnd((LocalDate) context.deserialize(pointExpiredTimeJson, LocalDate.class))
                    .points(points)
                    .build();
        }
    }

    /**
     * Used to parse GetRank.
     */
    public static class GetRankDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseGetRankResult(json, typeOfT, context);
        }

        /**
         * Unwraps {"data":[{...}]} to its first element and parses that as
         * GetRankResult.jsonType(). An empty "data" array throws, and checkError is not applied
         * here.
         */
        public GetRankResult parseGetRankResult(JsonElement json, Type typeOfT,
                                                JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();
            return context.deserialize(jsonObject.getAsJsonArray("data").get(0), GetRankResult.jsonType());
        }
    }

    /**
     * Used to parse Boolean.
     */
    public static class BooleanDeserializer implements JsonDeserializer {

        @Override
        public Object deserialize(JsonElement json, Type typeOfT,
                                  JsonDeserializationContext context) throws JsonParseException {
            return parseBoolean(json, typeOfT, context);
        }

        public Boolean parseBoolean(JsonElement json, Type typeOfT,
                                    JsonDeserializationContext context) throws JsonParseException {
            // Only the integer 1 maps to true, so 0, 2 or -1 all give false. A JSON true or a
            // non-numeric string makes getAsInt throw.
            return json.getAsInt() == 1;
        }
    }
}
