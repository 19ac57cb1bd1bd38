/*
 * Reads a telephone response and checks that getMobileNumber returns the "keitai" value rather
 * than "tel" or "fax".
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import static org.junit.Assert.assertEquals;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetTelephoneResultTest {

    @Test
    public void mobileNumberIsTheKeitaiNumber() {
        GetTelephoneResult phones = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson("{\"tel\":\"03-1111-1111\",\"keitai\":\"090-2222-2222\",\"fax\":\"03-3333-3333\"}",
                        GetTelephoneResult.class);

        // The three numbers all differ, so a getter reading the wrong field fails here.
        assertEquals("090-2222-2222", phones.getMobileNumber());
    }
}
