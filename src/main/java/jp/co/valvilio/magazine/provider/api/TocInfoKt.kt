/*
 * Fetches an issue's table of contents in two steps: RaeApi first supplies an access token, then
 * fetchTocWithToken calls RingApi's v1 service with it. The Retrofit callback hands the parsed
 * TocInfo or the error to the listener.
 */
package jp.co.valvilio.magazine.provider.api

import jp.co.valvilio.magazine.model.TocInfo
import retrofit.Callback
import retrofit.RetrofitError
import retrofit.client.Response

fun RingApi.getTocInfo(issueId: String, listener: RaeApi.RequestCallback<TocInfo>) {
    val callback: Callback<TocInfo> = object : Callback<TocInfo> {
        override fun success(ringResponse: TocInfo, response: Response) {
            listener.onSucceeded(ringResponse)
        }

        override fun failure(error: RetrofitError) {
            listener.onFailed(error)
        }
    }
    // `this` is the RingApi receiver, which is passed on to the helper.
    RaeApi.INSTANCE.requestWithRaeAccessToken(listener) { raeAccessToken ->
        fetchTocWithToken(this, issueId, callback, raeAccessToken)
    }
}

private fun fetchTocWithToken(
    ringApi: RingApi,
    issueId: String,
    callback: Callback<TocInfo>,
    raeAccessToken: String
) {
    ringApi.apiV1.getTocInfo(
        raeAccessToken,
        "1",
        "application/json",
        issueId,
        callback
    )
}
