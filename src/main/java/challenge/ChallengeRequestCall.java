/*
 * Wraps the first remote request, which asks for the challenge of the service's configured page,
 * as a callable that DefaultChallengeService runs through invokeRequest.
 */
package challenge;

import java.io.IOException;

final class ChallengeRequestCall implements DefaultChallengeService.IoCallable {

    private final DefaultChallengeService service;
    private final jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService request;

    private ChallengeRequestCall(DefaultChallengeService service,
            jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService request) {
        this.service = service;
        this.request = request;
    }

    public static DefaultChallengeService.IoCallable create(DefaultChallengeService service,
            jp.co.valvilio.sdtd.user.challenges.internal.ChallengeApiFactory.ChallengeService request) {
        return new ChallengeRequestCall(service, request);
    }

    @Override
    public Object call() throws IOException {
        // Reads context and pageId from the service when called, not when created, and returns the
        // raw body as Object; invokeRequest rejects a null body.
        return request.submitResponse(jp.co.valvilio.sdtd.user.challenges.internal.get.challenge.Request.forPage(service.context, service.pageId).build())
                .execute().body();
    }

}
