package jp.co.valvilio.api.rae.globalmemberinformation.model;

import com.google.gson.annotations.JsonAdapter;

import jp.co.valvilio.api.core.ServerCode;

/**
 * The status of a member's credit card, as the member API sends it.
 * None of the API's codes are known here, so the code is kept as the server sends it.
 */
@JsonAdapter(CardStatusType.Adapter.class)
public final class CardStatusType extends ServerCode {

    private static final long serialVersionUID = 1L;

    private CardStatusType(String code) {
        super(code);
    }

    static final class Adapter extends ServerCode.Adapter<CardStatusType> {

        @Override
        protected CardStatusType create(String code) {
            return new CardStatusType(code);
        }
    }
}
