package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * A member's rank, as the point API sends it.
 * The first commit shows none of the API's codes, so the code is kept as the server sends it.
 */
@JsonAdapter(RankType.Adapter.class)
public final class RankType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private RankType(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RankType && code.equals(((RankType) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }

    static final class Adapter extends TypeAdapter<RankType> {

        @Override
        public void write(JsonWriter out, RankType value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.code);
            }
        }

        @Override
        public RankType read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return new RankType(in.nextString());
        }
    }
}
