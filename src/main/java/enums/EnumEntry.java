package enums;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * One named value of an int field that stands for an enumeration (see EnumInt).
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface EnumEntry {
    String name();

    int value();
}
