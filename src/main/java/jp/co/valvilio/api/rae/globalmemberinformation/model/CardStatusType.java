package jp.co.valvilio.api.rae.globalmemberinformation.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * The status of a member's credit card, as the member API sends it.
 * The first commit shows none of the API's codes, so the code is kept as the server sends it.
 */
@JsonAdapter(CardStatusType.Adapter.class)
public final class CardStatusType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private CardStatusType(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CardStatusType && code.equals(((CardStatusType) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }

    static final class Adapter extends TypeAdapter<CardStatusType> {

        @Override
        public void write(JsonWriter out, CardStatusType value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.code);
            }
        }

        @Override
        public CardStatusType read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new CardStatusType(in.nextString());
        }
    }
}
