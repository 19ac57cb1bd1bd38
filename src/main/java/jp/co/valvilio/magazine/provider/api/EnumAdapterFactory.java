/*
 * Lets Gson read and write an enum as the int or String returned by one marked method on the enum,
 * instead of by constant name. For each enum type Gson asks about, create looks for a
 * RuntimeMethodMarker method; if there is one, it builds an EnumAdapter, otherwise it returns
 * null. The adapter calls the marked method on every constant once, when it is built, and keeps
 * two maps. Writing looks a constant up by value; reading maps the incoming value back to a
 * constant.
 */
package jp.co.valvilio.magazine.provider.api;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import app.marker.RuntimeMethodMarker;

/**
 * Factory to define your own adapter for enum class. Instead of the enum name, each constant is
 * written to and read from Json as the int or String returned by its method annotated with @RuntimeMethodMarker.
 */

public class EnumAdapterFactory implements TypeAdapterFactory {

    /**
     * Keeps no state, so one factory instance can serve every enum type.
     */
    public EnumAdapterFactory() {

    }

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        // The unchecked cast succeeds for any class, and the check below rejects non-enum types
        // before rawType is used as an enum.
        Class<? extends Enum> rawType = (Class<? extends Enum>) type.getRawType();
        // Returning null tells Gson this factory does not handle the type, so Gson moves on to its
        // other factories.
        if (!Enum.class.isAssignableFrom(rawType) || rawType == Enum.class) {
            return null;
        }
        TypeAdapter<T> adapter = null;
        Method valueMethod = null;
        // If several methods carry @RuntimeMethodMarker, the last one returned by getDeclaredMethods
        // wins, and that order is unspecified.
        for (Method m : rawType.getDeclaredMethods()) {
            // isAnnotationPresent finds the marker only if the annotation is kept at runtime.
            if (m.isAnnotationPresent(RuntimeMethodMarker.class)) {
                valueMethod = m;
            }
        }
        // With no marked method, null is returned and Gson's own enum handling, which uses
        // constant names, applies instead.
        if (valueMethod != null) {
            // Building the adapter invokes the marked method on every constant now, so a method
            // that fails makes create throw IllegalArgumentException.
            adapter = new EnumAdapter(rawType, valueMethod);
        }
        return adapter;
    }

    public class EnumAdapter<T extends Enum> extends TypeAdapter<T> {
        /**
         * The marked method's return type: String means Json strings, and int or Integer means
         * Json numbers.
         */
        private Class valueClass;
        private Map<T, Object> valueByEnum = new HashMap<>();
        /**
         * If two constants return equal values, the later one in declaration order overwrites the
         * earlier here, so reading that value yields the later constant.
         */
        private Map<Object, T> enumByValue = new HashMap<>();

        public EnumAdapter(Class<T> enumClass, Method valFn) {
            if (valFn == null) {
                throw new IllegalArgumentException(enumClass.getName() + " doesn't have method annotated with EnumValue");
            }
            valueClass = valFn.getReturnType();
            // An int-returning method is boxed to Integer by invoke, so the int and Integer cases
            // store the same kind of key; for example, a long return type is rejected.
            if (valueClass != Integer.class && valueClass != int.class && valueClass != String.class) {
                throw new IllegalArgumentException(enumClass.getName() + " has get value method with wrong return type");
            }

            for (T t : enumClass.getEnumConstants()) {
                try {
                    // The method is called with no arguments and without setAccessible, so it must
                    // take no parameters and be accessible from this class; otherwise the error is
                    // wrapped below.
                    Object value = valFn.invoke(t);
                    valueByEnum.put(t, value);
                    enumByValue.put(value, t);
                } catch (Exception e) {
                    throw new IllegalArgumentException("failed to get value of " + t.name(), e);
                }
            }
        }

        @Override
        public T read(JsonReader reader) throws IOException {
            return readEnum(reader);
        }

        @Override
        public void write(JsonWriter writer, T value) throws IOException {
            writeEnum(writer, value);
        }

        public void writeEnum(JsonWriter writer, T value) throws IOException {
            if (value != null) {
                Object val = valueByEnum.get(value);
                // For example, a constant whose method returns 3 is written as the number 3, and
                // one that returns "abc" is written as the string "abc".
                if (valueClass == String.class) {
                    writer.value((String) val);
                } else {
                    writer.value((Integer) val);
                }
            } else {
                writer.nullValue();
            }
        }

        public T readEnum(JsonReader reader) throws IOException {
            Object value;
            // A Json null is consumed and read as a null constant rather than being looked up.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                return null;
            }
            if (valueClass == String.class) {
                value = reader.nextString();
            } else {
                // nextInt is autoboxed to Integer, which equals the Integer keys stored at
                // construction, so the map lookup matches.
                value = reader.nextInt();
            }
            T enumValue = enumByValue.get(value);
            // A value no constant returned (for example 7 when the constants give 1 and 2) fails
            // the read instead of producing null.
            if (enumValue == null) {
                // InvalidPropertiesFormatException is an IOException, so it passes through read's
                // throws clause to Gson's caller.
                throw new InvalidPropertiesFormatException("failed to parse Json in " + value.toString());
            } else {
                return enumValue;
            }
        }
    }
}
