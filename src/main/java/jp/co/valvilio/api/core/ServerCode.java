package jp.co.valvilio.api.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.io.Serializable;

/**
 * A code that the member APIs send, of which no values are known here: it is kept as the
 * server sends it. Two codes are equal when they are of one type and carry the same text.
 */
public abstract class ServerCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;

    protected ServerCode(String code) {
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && code.equals(((ServerCode) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }

    /** Writes a code as its JSON string and reads one back through create. */
    protected abstract static class Adapter<T extends ServerCode> extends TypeAdapter<T> {

        protected abstract T create(String code);

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.value(((ServerCode) value).code);
            }
        }

        @Override
        public T read(JsonReader in) throws IOException {
            if (in.peek() == JsonToken.NULL) {
                in.nextNull();
                return null;
            }
            return create(in.nextString());
        }
    }
}
