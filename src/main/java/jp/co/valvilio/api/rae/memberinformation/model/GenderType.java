package jp.co.valvilio.api.rae.memberinformation.model;

import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * A member's gender, as the member API sends it.
 * The first commit shows none of the API's codes, so the code is kept as the server sends it.
 */
@JsonAdapter(GenderType.Adapter.class)
public final class GenderType implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    private GenderType(String code) {
        this.code = code;
    }

    public static GenderType toGenderType(String code) {
        return code == null ? null : new GenderType(code);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GenderType && code.equals(((GenderType) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }

    static final class Adapter extends TypeAdapter<GenderType> {

        @Override
        public void write(JsonWriter out, GenderType value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(value.code);
            }
        }

        @Override
        public GenderType read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return toGenderType(in.nextString());
        }
    }
}
