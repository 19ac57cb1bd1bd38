package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.JsonAdapter;

import jp.co.valvilio.api.core.ServerCode;

/**
 * A member's gender, as the member API sends it.
 * None of the API's codes are known here, so the code is kept as the server sends it.
 */
@JsonAdapter(GenderType.Adapter.class)
public final class GenderType extends ServerCode {

    private static final long serialVersionUID = 1L;

    private GenderType(String code) {
        super(code);
    }

    public static GenderType toGenderType(String code) {
        return code == null ? null : new GenderType(code);
    }

    static final class Adapter extends ServerCode.Adapter<GenderType> {

        @Override
        protected GenderType create(String code) {
            return toGenderType(code);
        }
    }
}
