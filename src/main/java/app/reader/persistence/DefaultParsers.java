/*
 * Maps each boxed number and boolean type to a parser that turns a stored string into that type,
 * falling back to the given default when the text can't be parsed. EntriesPersistor picks a parser
 * by the class of the default value, so the keys must be the exact boxed classes.
 */
package app.reader.persistence;

import java.util.HashMap;

/**
 * Basic default parsers that should be included with the EntriesPersistor.
 */
class DefaultParsers extends HashMap<Class<?>, EntriesPersistor.ValueParser<?>> {
    
    /**
     * All four parsers are registered when the map is constructed, so a new instance is ready with
     * no further setup.
     */
    DefaultParsers() {
        put(Integer.class, new EntriesPersistor.ValueParser<Integer>() {
            @Override
            public Integer parse(String valueAsString, Integer defaultValue) {
                Integer value;
                try {
                    // For example, "42" gives 42, while "4.2" or "" throws NumberFormatException
                    // and yields defaultValue.
                    value = Integer.parseInt(valueAsString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = defaultValue;
                 }
                 return value;
            }
        });
        
        put(Float.class, new EntriesPersistor.ValueParser<Float>() {
            @Override
            public Float parse(String valueAsString, Float defaultValue) {
                Float value;
                try {
                    // For example, "1.5" gives 1.5f, while "abc" falls back to defaultValue.
                    value = Float.parseFloat(valueAsString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = defaultValue;
                }
                return value;
            }
        });
        
        put(Double.class, new EntriesPersistor.ValueParser<Double>() {
            @Override
            public Double parse(String valueAsString, Double defaultValue) {
                Double value;
                try {
                    value = Double.parseDouble(valueAsString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = defaultValue;
                }
                return value;
            }
        });
        
        put(Boolean.class, new EntriesPersistor.ValueParser<Boolean>() {
            @Override
            public Boolean parse(String valueAsString, Boolean defaultValue) {
                Boolean value;
                try {
                    // Gives true only for "true" in any letter case; any other text, including
                    // null, gives false.
                    value = Boolean.parseBoolean(valueAsString);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    value = defaultValue;
                }
                return value;
            }
        });
    }
    
}
