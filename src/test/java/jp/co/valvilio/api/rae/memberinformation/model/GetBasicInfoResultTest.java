/*
 * Reads a basic-info body through the AutoParcelGson factory, then writes the result to a Parcel
 * and reads it back through its CREATOR. The copy read back must equal the original, including its
 * null fields.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Parcel;
import android.os.Parcelable;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetBasicInfoResultTest {

    @Test
    public void genderCodeSurvivesJsonAndParcel() throws Exception {
        GetBasicInfoResult info = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson("{\"sex\":\"F\",\"nickName\":\"hana\",\"prefecture\":\"Osaka\"}",
                        GetBasicInfoResult.class);

        // The "sex" value "F" must map to the same gender that GenderType.toGenderType gives for
        // "F".
        assertEquals(GenderType.toGenderType("F"), info.getGender());
        // No birth date is in the body, so it is null, and the parcel round trip has to carry that
        // null.
        assertNull(info.getBirthDate());

        Parcel parcel = Parcel.obtain();
        info.writeToParcel(parcel, 0);
        // Rewinds to the start, since the reads must begin at the first value written.
        parcel.setDataPosition(0);
        // CREATOR is looked up on the runtime class of info, the class Gson built through the
        // factory.
        Parcelable.Creator<?> creator =
                (Parcelable.Creator<?>) info.getClass().getField("CREATOR").get(null);
        assertEquals(info, creator.createFromParcel(parcel));
    }
}
