/*
 * Wraps the second remote request, which fetches proof-of-work parameters for an already received
 * challenge, as a callable run by invokeRequest.
 */
package challenge;

import java.io.IOException;

import jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Response;

final class ProofOfWorkCall implements DefaultChallengeService.IoCallable {

    private final jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService request;
    private final Response response;

    private ProofOfWorkCall(jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService request, Response response) {
        this.request = request;
        this.response = response;
    }

    public static DefaultChallengeService.IoCallable create(jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService request,
            Response response) {
        return new ProofOfWorkCall(request, response);
    }

    @Override
    public Object call() throws IOException {
        // Identifies the challenge to the server only by its sealed envelope; invokeRequest
        // rejects a null body.
        return request.getProofOfWorkParams(response.sealedEnvelope()).execute().body();
    }

}
