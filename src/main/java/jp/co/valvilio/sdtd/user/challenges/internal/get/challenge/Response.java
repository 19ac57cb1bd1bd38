/*
 * Immutable challenge reply read from JSON: an integer type under "ctype" and a sealed envelope
 * string under "cid", both null-checked by Lombok when built; fluent accessors expose them as
 * type() and sealedEnvelope().
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.challenge;

import androidx.annotation.Keep;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Enveloped;
import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

@Value
@Accessors(fluent = true)
@Builder(builderClassName = "Builder")
@Enveloped @Keep
public class Response {

    @Json(name = "ctype")
    @Required
    @NonNull
    Integer type;

    @Json(name = "cid")
    @Required
    @NonNull
    String sealedEnvelope;
}
