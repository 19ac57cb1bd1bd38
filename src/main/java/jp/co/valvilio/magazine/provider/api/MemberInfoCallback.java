/*
 * Retrofit callback for the member-info request that MemberInfoTokenListener starts. It reads that
 * listener's ringApi and callback, turns a successful body into a MemberInfo through
 * extractMemberInfo, and passes a failure's RetrofitError on unchanged.
 */
package jp.co.valvilio.magazine.provider.api;

import app.api.response.MemberInfoResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class MemberInfoCallback implements Callback<MemberInfoResponse> {

    final MemberInfoTokenListener tokenListener;

    MemberInfoCallback(MemberInfoTokenListener tokenListener) {

        this.tokenListener = tokenListener;
    }

    @Override
    public void success(MemberInfoResponse response, Response response2) {

        tokenListener.callback.onSucceeded(tokenListener.ringApi.extractMemberInfo(response));
    }

    @Override
    public void failure(RetrofitError error) {

        tokenListener.callback.onFailed(error);
    }
}
