/*
 * Immutable holder for three proof-of-work inputs, read from the JSON keys mask, key and seed
 * through Moshi; Lombok generates fluent accessors and a Builder whose build rejects any null
 * field.
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.parameters;

import androidx.annotation.Keep;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.NonNull;
import lombok.Value;
import lombok.experimental.Accessors;

@Keep
@Value
@Builder(builderClassName = "Builder")
@Accessors(fluent = true)
public class ProofOfWorkParams {
    @NonNull
    @Required
    @Json(name = "mask")
    private String mask;
    @NonNull
    @Required
    @Json(name = "key")
    private String key;
    @NonNull
    @Required
    @Json(name = "seed")
    private Long seed;
}
