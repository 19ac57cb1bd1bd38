package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.annotations.JsonAdapter;

import jp.co.valvilio.api.core.ServerCode;

/**
 * A member's rank, as the point API sends it.
 * None of the API's codes are known here, so the code is kept as the server sends it.
 */
@JsonAdapter(RankType.Adapter.class)
public final class RankType extends ServerCode {

    private static final long serialVersionUID = 1L;

    private RankType(String code) {
        super(code);
    }

    static final class Adapter extends ServerCode.Adapter<RankType> {

        @Override
        protected RankType create(String code) {
            return new RankType(code);
        }
    }
}
