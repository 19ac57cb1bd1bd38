package jp.co.valvilio.sdtd.user.challenges.internal.annotations;

import androidx.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Fields that are required by the class.
 */
@Target(ElementType.FIELD) @Retention(RetentionPolicy.RUNTIME) @Documented @Keep
public @interface Required {
}
