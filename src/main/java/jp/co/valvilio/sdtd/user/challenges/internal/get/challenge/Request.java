/*
 * Request body for fetching a page's challenge, serialized by Moshi under short JSON keys; forPage
 * returns a builder already holding the page id and device tracking parameters, ready for build().
 */
package jp.co.valvilio.sdtd.user.challenges.internal.get.challenge;

import android.content.Context;

import com.squareup.moshi.Json;

import jp.co.valvilio.sdtd.user.challenges.internal.annotations.Required;

import lombok.Builder;
import lombok.Getter;
import lombok.NonNull;
import lombok.Value;

@Getter
@Value
@Builder(builderClassName = "Builder")
public class Request {

    public static Request.Builder forPage(final Context context, final String pageId) {
        return Request.builder().trackingParams(TrackingParams.with(context).build()).pageId(pageId);
    }

    /**
     * Lombok's NonNull makes build() throw NullPointerException when pageId is null, while
     * trackingParams may stay null.
     */
    @Json(name = "pid") @Required @NonNull String pageId;
    @Json(name = "rat") TrackingParams trackingParams;
}
