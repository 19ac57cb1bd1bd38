/*
 * Once RaeApi supplies both tokens, sends the member-info request through RingApi's v1 service;
 * MemberInfoCallback then reads this object's ringApi and callback fields to report the result.
 */
package jp.co.valvilio.magazine.provider.api;

class MemberInfoTokenListener implements RaeApi.RaTokenConsumer {

    final RingApi ringApi;
    final RaeApi.RequestCallback callback;

    MemberInfoTokenListener(RingApi ringApi, RaeApi.RequestCallback callback) {
        this.ringApi = ringApi;
        this.callback = callback;
    }

    @Override
    public void onSucceeded3(String raeAccessToken, String raToken) {

        ringApi.apiV1.getMemberInfo(raToken, raeAccessToken, "1", new MemberInfoCallback(this));

    }
}
