/*
 * Fetches the logged-in user's name by trying a fixed list of network lookups in order and
 * returning the first non-null result. Each lookup gets a token from the login session and sets it
 * on a request object built once in its constructor. It then enqueues the request on the shared
 * Volley queue and blocks for up to 60 seconds on a RequestFuture. The JID lookup runs first and
 * returns null when its profile is missing, which lets the GID lookup run; any thrown error ends
 * the search at once.
 */
package memberinfo2;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import app.member.GlobalMemberClient;
import jp.co.valvilio.api.rae.globalmemberinformation.model.GetNameResult;
import jp.co.valvilio.api.rae.memberinformation.MemberInformationException;
import jp.co.valvilio.sdtd.user.AuthException;
import jp.co.valvilio.sdtd.user.BlockingOperationOnMainThreadException;
import jp.co.valvilio.sdtd.user.NotLoggedInException;
import app.securestore.Logger;
import login.LoginService;
import memberinfo.NameRequest;
import com.android.volley.toolbox.RequestFuture;

@Deprecated
class NameInfoService implements ProfileProvider {

    private static final Logger log = new Logger("MemberInformationServiceNetwork");

    private final RequestQueue queue;
    private final LoginService session;
    private final String clientId;

    /**
     * Order matters: getNameInfo2 walks this list front to back and stops at the first non-null
     * result.
     */
    private final List<NameLookup> lookups;

    public NameInfoService(Context context, RequestQueue queue, LoginService session, String clientId) {
        this.queue = queue;
        this.session = session;
        this.clientId = clientId;

        this.lookups = new ArrayList<>();

        // The JID lookup is tried before the GID lookup
        addJidLookup();
        addGidLookup();
    }


    @Override
    public NameInfo getNameInfo2() throws VolleyError, AuthException, BlockingOperationOnMainThreadException {
        // Checked before any network work, so a logged-out session throws NotLoggedInException
        // without touching the queue.
        if (!session.isLoggedIn()) {
            throw new NotLoggedInException();
        }
        log.debug("#getNameInfo()");

        // An exception from any lookup propagates at once; only a null result moves on to the next
        // lookup.
        for (final NameLookup lookup : lookups) {
            NameInfo nameInfo = lookup.getNameInfo3();
            if (nameInfo != null) {
                return nameInfo;
            }
        }
        // Reached only when every lookup returns null.
        throw new VolleyError("Unable to retrieve name info from any of the configured API modules");
    }


    private String resolveUserId(String profileKey)
            throws AuthException, VolleyError, BlockingOperationOnMainThreadException {
        // The result is the token of the session handler for profileKey; both lookups pass it to
        // setAccessToken.
        return session.getHandler(profileKey).getToken();
    }


    private void addGidLookup() {
        lookups.add(new GidNameLookup("user__internal_gid"));
    }


    private void addJidLookup() {
        lookups.add(new JidNameLookup("user__internal_jid"));
    }


    private interface NameLookup {

        NameInfo getNameInfo3() throws AuthException, VolleyError;

    }


    /**
     * Calls the member information name API. The NameRequest is built once with clientId as its
     * domain and is reused, with its access token replaced on every call.
     */
    private class JidNameLookup implements NameLookup {

        private final String profileKey;
        private final NameRequest request;

        private JidNameLookup(String profileKey) {
            this.profileKey = profileKey;

            this.request = NameRequest.builder()
                    .setDomain(clientId)
                    .build();
        }


        @Override
        public NameInfo getNameInfo3() throws AuthException, VolleyError, UnsupportedOperationException {
            String userId = resolveUserId(this.profileKey);

            log.debug("Getting JID name info");
            RequestFuture<jp.co.valvilio.api.rae.memberinformation.model.GetNameResult> future =
                    RequestFuture.newFuture();

            // Overwrites the token on the shared request object, so each call uses the session's
            // current token.
            request.setAccessToken(userId);

            // The same future serves as both success and error listener, so get() below either
            // returns the result or throws an ExecutionException that wraps the error.
            request.createRequest(future, future)
                    .setTag("user__ignoreAuthRequest")
                    .enqueue(queue);

            try {
                // Blocks the calling thread for at most 60 seconds.
                jp.co.valvilio.api.rae.memberinformation.model.GetNameResult response =
                        future.get(60, TimeUnit.SECONDS);
                return new NameInfo(response.getFirstName(), response.getLastName());
            } catch (ExecutionException exception) {
                Throwable t = exception.getCause();

                // If the user has no JID profile, suppress the system error and return null
                if (t instanceof MemberInformationException) {
                    // Only this exact error code gives null; any other MemberInformationException
                    // is wrapped in a VolleyError and rethrown below.
                    if (((MemberInformationException) t).getErrorCode()
                            .equals("system_error")) {
                        log.debug("No JID profile available");

                        return null;
                    }
                }

                log.error("Request failed", exception.getCause());
                // A VolleyError cause is rethrown unchanged, so callers see the original subtype;
                // any other cause is wrapped.
                if (t instanceof VolleyError) {
                    throw (VolleyError) t;
                } else {
                    throw new VolleyError(t);
                }
            } catch (InterruptedException exception) {
                log.error("Request cancelled");
                throw new VolleyError(exception);
            } catch (TimeoutException exception) {
                log.error("Request timed out");
                // TimeoutError is Volley's timeout subtype, so callers can tell a 60-second
                // timeout from other failures.
                throw new TimeoutError();
            }
        }

    }


    /**
     * Calls the global member name API with clientId as its domain and a fixed mall id. Unlike the
     * JID lookup, it never returns null and treats every failure as an error.
     */
    private class GidNameLookup implements NameLookup {

        private final String profileKey;
        private final GlobalMemberClient request;

        private GidNameLookup(String profileKey) {
            this.profileKey = profileKey;

            this.request = GlobalMemberClient.create()
                    .setDomain(clientId)
                    .setMallId("sg")
                    .build();
        }


        @Override
        public NameInfo getNameInfo3() throws AuthException, VolleyError, BlockingOperationOnMainThreadException {
            String userId = resolveUserId(this.profileKey);

            log.debug("Getting GID name info");
            RequestFuture<GetNameResult> future = RequestFuture.newFuture();

            request.setAccessToken(userId);

            request.createGetNameRequest(future, future)
                    .setTag("user__ignoreAuthRequest")
                    .enqueue(queue);

            try {
                GetNameResult response = future.get(60, TimeUnit.SECONDS);
                return new NameInfo(response.getFirstName(), response.getLastName());
            } catch (ExecutionException exception) {
                Throwable t = exception.getCause();
                log.error("Request failed", exception.getCause());
                if (t instanceof VolleyError) {
                    throw (VolleyError) t;
                } else {
                    throw new VolleyError(t);
                }
            } catch (InterruptedException exception) {
                log.error("Request cancelled");
                throw new VolleyError(exception);
            } catch (TimeoutException exception) {
                log.error("Request timed out");
                throw new TimeoutError();
            }
        }

    }

}
