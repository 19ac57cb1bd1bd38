package jp.co.valvilio.sdtd.user.challenges.internal.annotations;

import androidx.annotation.Keep;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a response class whose payload is carried in an envelope (type and sealed envelope).
 */
@Target(ElementType.TYPE) @Retention(RetentionPolicy.RUNTIME) @Documented @Keep
public @interface Enveloped {
}
