/*
 * Reads limited-time point details through the AutoParcelGson factory, with a LocalDate
 * deserializer registered on each Gson. The first test round-trips the result through a parcelled
 * Bundle and checks it comes back equal. The second builds two Gson instances with different date
 * formats and checks that each uses only its own deserializer.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class LimitedTimePointDetailsTest {

    @Test
    public void detailsWithExpirationsSurviveABundle() {
        // The lambda parses ISO dates such as "2024-05-31"; "term_end" inside "within_a_month"
        // becomes an expiration's date.
        LimitedTimePointDetails details = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .registerTypeAdapter(LocalDate.class,
                        (JsonDeserializer<LocalDate>) (json, type, context) -> LocalDate.parse(json.getAsString()))
                .create()
                .fromJson("{\"within_a_month\":[{\"term_end\":\"2024-05-31\",\"points\":5}],\"for_over_a_month\":10}",
                        LimitedTimePointDetails.class);
        Bundle bundle = new Bundle();
        // The details are written through their own Parcelable code when the bundle is written.
        bundle.putParcelable("details", details);

        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader lets the bundle find the generated Parcelable class when getParcelable
        // unparcels the details.
        Bundle read = parcel.readBundle(LimitedTimePointDetails.class.getClassLoader());

        assertEquals(details, read.getParcelable("details"));
        // The "term_end" of the only entry, 2024-05-31, reads back as its expiration date.
        assertEquals(LocalDate.of(2024, 5, 31), details.getExpirations().get(0).getExpirationDate());
    }

    @Test
    public void eachGsonReadsDatesWithItsOwnDeserializer() {
        String json = "{\"within_a_month\":[{\"term_end\":\"%s\",\"points\":5}],\"for_over_a_month\":10}";
        // The first Gson parses a dashed date; its result is discarded, since it only needs to
        // exist alongside the second.
        new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .registerTypeAdapter(LocalDate.class,
                        (JsonDeserializer<LocalDate>) (date, type, context) -> LocalDate.parse(date.getAsString()))
                .create()
                .fromJson(String.format(json, "2024-05-31"), LimitedTimePointDetails.class);
        // If the first Gson's ISO deserializer were used here, LocalDate.parse would fail on
        // "2024/05/31".
        LimitedTimePointDetails slashed = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .registerTypeAdapter(LocalDate.class, (JsonDeserializer<LocalDate>) (date, type, context) ->
                        LocalDate.parse(date.getAsString(), DateTimeFormatter.ofPattern("yyyy/MM/dd")))
                .create()
                .fromJson(String.format(json, "2024/05/31"), LimitedTimePointDetails.class);

        // The slashed text gives the same date, 2024-05-31.
        assertEquals(LocalDate.of(2024, 5, 31), slashed.getExpirations().get(0).getExpirationDate());
    }
}
