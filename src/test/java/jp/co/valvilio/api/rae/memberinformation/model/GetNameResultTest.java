/*
 * Reads a name response through the AutoParcelGson factory. Checks that the romanised first name,
 * the katakana last name and the nickname each reach their own getter.
 */
package jp.co.valvilio.api.rae.memberinformation.model;

import static org.junit.Assert.assertEquals;

import auto.parcelgson.gson.AutoParcelGsonTypeAdapterFactory;

import com.google.gson.GsonBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetNameResultTest {

    @Test
    public void nameResponseIsReadThroughTheGeneratedClass() {
        // The factory lets Gson build the generated class behind GetNameResult.
        GetNameResult name = new GsonBuilder()
                .registerTypeAdapterFactory(new AutoParcelGsonTypeAdapterFactory())
                .create()
                .fromJson("{\"firstName\":\"Taro\",\"lastName\":\"Yamada\",\"firstNameKataKana\":\"タロウ\","
                        + "\"lastNameKataKana\":\"ヤマダ\",\"nickName\":\"taro\"}", GetNameResult.class);

        assertEquals("Taro", name.getFirstName());
        assertEquals("ヤマダ", name.getLastNameKataKana());
        assertEquals("taro", name.getNickName());
    }
}
