/*
 * Checks the member-information deserializers directly. Compact yyyyMMdd dates are read, dashed
 * dates give null, and "yyyy-MM-dd HH:mm:ss" timestamps are placed in the Japan zone.
 */
package jp.co.valvilio.api.rae.globalmemberinformation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.threeten.bp.LocalDate;
import org.threeten.bp.ZoneId;
import org.threeten.bp.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {

    @Test
    public void memberDatesAreReadInTheirFormatsAndJapanTime() {
        RequestUtils.LocalDateDeserializer dates = new RequestUtils.LocalDateDeserializer();
        // Passing null type and context shows that these inputs are parsed from the JSON value
        // alone.
        assertEquals(LocalDate.of(1990, 4, 1), dates.parseLocalDate(new JsonPrimitive("19900401"), null, null));
        assertNull(dates.parseLocalDate(new JsonPrimitive("1990-04-01"), null, null));

        ZonedDateTime time = new RequestUtils.ZonedDateTimeDeserializer()
                .parseZonedDateTime(new JsonPrimitive("2020-01-02 03:04:05"), null, null);
        // The text carries no offset, so the Japan zone comes from the deserializer.
        assertEquals(ZonedDateTime.of(2020, 1, 2, 3, 4, 5, 0, ZoneId.of("Japan")), time);
    }
}
