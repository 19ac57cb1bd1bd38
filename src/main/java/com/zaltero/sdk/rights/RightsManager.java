/*
 * Wraps a rights-management library so that PDF content can be protected and unprotected: byte
 * arrays, file streams and a user policy that is acquired from a protected header. Each operation
 * starts an asynchronous library call with a CreationCallback, then blocks on an OperationToken
 * until one of that callback's paths calls end(), so callers get a synchronous result. The user's
 * email comes from the UserSession, or from an EmailActivity prompt when none is stored. Progress
 * goes to postStatus, which delivers only messages flagged notify to a listener on the main
 * thread. The outcome is left in shared fields such as userPolicy, userEmail and succeeded.
 */
package com.zaltero.sdk.rights;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zaltero.sdk.PDFViewCtrl;
import com.zaltero.sdk.R;
import com.microsoft.rightsmanagement.Consent;
import com.microsoft.rightsmanagement.ConsentCallback;
import com.microsoft.rightsmanagement.ConsentCompletionCallback;
import com.microsoft.rightsmanagement.CreationCallback;
import com.microsoft.rightsmanagement.CustomProtectedInputStream;
import com.microsoft.rightsmanagement.CustomProtectedOutputStream;
import com.microsoft.rightsmanagement.IAsyncControl;
import com.microsoft.rightsmanagement.ProtectedFileInputStream;
import com.microsoft.rightsmanagement.ProtectedFileOutputStream;
import com.microsoft.rightsmanagement.UserPolicy;
import com.microsoft.rightsmanagement.exceptions.ProtectionException;
import com.microsoft.rightsmanagement.policies.InternalUserPolicy;
import com.microsoft.rightsmanagement.ui.CompletionCallback;
import com.microsoft.rightsmanagement.ui.ConsentActivity;
import com.microsoft.rightsmanagement.ui.EmailActivity;
import com.microsoft.rightsmanagement.ui.PolicyPickerActivity;
import com.microsoft.rightsmanagement.ui.UserPolicyViewerActivity;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Keeps one current UserPolicy and the last started async control, so one instance is meant to
 * carry one document's rights across calls.
 */
class RightsManager {

    /**
     * Attached to Completed statuses so a listener can tell which way content was transformed;
     * None is the default for every other message.
     */
    public enum ProtectionMode {
        Encrypted,
        Decrypted,
        None
    }

    /**
     * Lifecycle values carried by StatusMessage; the shown code posts Starting, Completed,
     * Cancelled and Faulted.
     */
    public enum RightsState {
        NotStarted,
        Starting,
        Running,
        Completed,
        Cancelled,
        Faulted
    }

    /**
     * Immutable status report passed to StatusListener; it is built only by this class because
     * both constructors are package-private.
     */
    public static class StatusMessage {
        private String message;
        private RightsState state;
        /**
         * Read directly by postStatus: when false the message is dropped rather than delivered,
         * which is why the email-prompt progress messages never reach a listener.
         */
        private boolean notify = false;
        private ProtectionMode mode = ProtectionMode.None;

        StatusMessage(RightsState state, String message, boolean notify) {
            this(state, message, notify, ProtectionMode.None);
        }

        StatusMessage(RightsState state, String message, boolean notify, ProtectionMode mode) {
            this.message = message;
            this.state = state;
            this.notify = notify;
            this.mode = mode;
        }

        public String getMessage() {
            return message;
        }

        public ProtectionMode getMode() {
            return mode;
        }

        public RightsState getState() {
            return state;
        }
    }

    public interface StatusListener {
        void onStatus(StatusMessage status);
    }


    /**
     * Created lazily by getStorage and then reused, so every policy acquisition and file
     * decryption in this instance shares one RightsStorage.
     */
    private RightsStorage storage;
    Context context;
    PDFViewCtrl viewCtrl;
    UserSession session;
    /**
     * Insertion-ordered set of right names handed to the policy viewer; showRights replaces these
     * five defaults with the rights the current policy actually grants.
     */
    private LinkedHashSet<String> rights = new LinkedHashSet<String>(Arrays.asList("OWNER", "VIEW", "EDIT", "EXTRACT", "PRINT"));
    /**
     * Current policy, set by acquirePolicy or decryptFile, read by showRights and encryptStream;
     * encryptFile asks for an email first while it is null.
     */
    UserPolicy userPolicy;
    /**
     * Overwritten first with the session email and then with the policy's issued-to address once a
     * policy is obtained.
     */
    String userEmail;
    private final int requestCode = 50100;
    private StatusListener listener;
    /**
     * Holds the latest notify status that arrived while no listener was set; a later status
     * delivered to a listener clears it.
     */
    private StatusMessage pendingStatus;
    private Handler handler;
    /**
     * Last IAsyncControl returned by a library create/acquire call, kept so cancel() can stop it
     * from another thread.
     */
    private IAsyncControl pendingOperation;
    /**
     * Result flag written by the encryptBytes/decryptBytes callbacks and read after waitForEnd
     * returns; it is one field for both methods, so a call's result relies on no other call
     * writing it before that point.
     */
    private boolean succeeded;
    private Object lock = new Object();
    private String savedEmail = null;


    public RightsManager(Context context, PDFViewCtrl viewCtrl, UserSession session) {
        this.context = context;
        this.viewCtrl = viewCtrl;
        this.session = session;
    }

    /**
     * The checked exceptions are only declared here and passed to callers; in acquirePolicy and
     * decryptFile they fall into catch blocks that post a Faulted status.
     */
    public RightsStorage getStorage() throws NoSuchAlgorithmException, InvalidKeySpecException, UnsupportedEncodingException {
        if (storage == null)
            storage = new RightsStorage(context, viewCtrl);
        return storage;
    }


    public void cancel() {
        // Copied to a local so that the null check and the cancel call see the same object even if
        // another thread replaces pendingOperation in between.
        IAsyncControl control = pendingOperation;
        if (control != null)
            control.cancel();
    }

    public UserPolicy getUserPolicy() {
        return userPolicy;
    }

    /**
     * Opens the policy viewer for the current policy and does nothing when no policy has been
     * obtained; any exception, including a failed cast, becomes a Faulted status.
     */
    public void showRights() {

        CompletionCallback<Integer> statusCallback = new CompletionCallback<Integer>() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onSuccess(Integer result) {
                // Result 1 from the viewer makes this restart the email step with notify true and
                // no follow-up; other results and cancel are ignored.
                if (result == 1) {
                    runAfterEmail(true, null);
                }
            }

        };

        try {
            UserPolicy policy = userPolicy;

            if (policy != null) {
                Activity activity = viewCtrl.getAttachedActivity();
                // Cleared before filling so the viewer sees only the current policy's rights and
                // none of the defaults.
                rights.clear();
                rights.addAll(((InternalUserPolicy) policy).getUserRights());
                // Request code 3 routes the result back to UserPolicyViewerActivity; 1 marks the owner's view
                UserPolicyViewerActivity.show(3, activity, policy, this.rights, policy.isIssuedToOwner() ? 1 : 0, statusCallback);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
        }
    }

    /**
     * Uses the session email if there is one; otherwise it prompts with EmailActivity under
     * request code 1 and continues in the callback, so the continuation is asynchronous in that
     * case.
     */
    private void resolveEmail(boolean notify, Runnable afterEmail) {
        final UserPolicy policy = userPolicy;

        userEmail = session.getEmail();

        // Statuses in this branch are posted with notify false, so postStatus discards them.
        if (TextUtil.isEmpty(userEmail)) {
            CompletionCallback<String> emailCallback = new CompletionCallback<String>() {
                public void onCancel() {
                    postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.email_activity_cancelled), false));
                }

                public void onSuccess(String email) {
                    postStatus(new StatusMessage(RightsState.Completed, context.getString(R.string.email_id_was_recieved), false));
                    promptEmail(email, policy, notify, afterEmail);
                }
            };

            postStatus(new StatusMessage(RightsState.Starting, context.getString(R.string.getting_user_email_id), false));
            try {
                // Prefills the prompt with session.getEmail(), which this branch has already found
                // to be empty.
                EmailActivity.show(1, viewCtrl.getAttachedActivity(), emailCallback, session.getEmail());
            } catch (Exception ex) {
                ex.printStackTrace();
                postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
            }
        } else
            promptEmail(userEmail, policy, notify, afterEmail);
    }


    private void promptEmail(final String email, final UserPolicy policy, boolean notify, final Runnable afterEmail) {

    }

    /**
     * Lazily builds a Handler on the main looper so that postStatus always runs listener code on
     * the UI thread, whatever thread the library callbacks use.
     */
    public Handler getHandler() {
        if (handler == null)
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    // Only messages sent with a Runnable in obj take this path; Runnables given to
                    // post() are run by Handler itself without reaching handleMessage.
                    Runnable runnable = (Runnable) msg.obj;
                    if (runnable != null)
                        runnable.run();
                }
            };
        return handler;
    }

    /**
     * The host activity must forward its results here; codes 1 to 4 match the codes this class
     * passes to EmailActivity, PolicyPickerActivity, UserPolicyViewerActivity and ConsentActivity,
     * and other codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                EmailActivity.onActivityResult(resultCode, data);
                break;
            case 2:
                PolicyPickerActivity.onActivityResult(resultCode, data);
                break;
            case 3:
                UserPolicyViewerActivity.onActivityResult(resultCode, data);
                break;
            case 4:
                ConsentActivity.onActivityResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    /**
     * Turns encrypted bytes into plaintext synchronously: the library builds a protected input
     * stream over the bytes, the callback drains it into bos, and this thread waits for that.
     * Returns null for a null policy, a failure, a cancel or any exception.
     */
    public byte[] decryptBytes(UserPolicy policy, byte[] encryptedBytes) {
        if (policy == null)
            return null;

        final OperationToken op = new OperationToken();


        CreationCallback<CustomProtectedInputStream> customProtectedCallback;

        op.begin();

        // Reset before the async call so that a stale true from an earlier call cannot make this
        // call return bos.
        succeeded = false;

        try {
            final ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ByteArrayInputStream bis = new ByteArrayInputStream(encryptedBytes);

            customProtectedCallback = new CreationCallback<CustomProtectedInputStream>() {
                @Override
                public void onFailure(ProtectionException ex) {
                    ex.printStackTrace();
                    postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                    op.end();
                }

                @Override
                public void onSuccess(CustomProtectedInputStream customProtectedInputStream) {
                    handleCreated(customProtectedInputStream);
                }

                public void handleCreated(CustomProtectedInputStream customProtectedInputStream) {
                    if (customProtectedInputStream != null) {
                        try {
                            // Reads in 8 KB chunks; a 20,000-byte plaintext would arrive as 8192,
                            // 8192 and 3616 bytes before read returns -1.
                            byte[] data = new byte[8192];

                            int numberOfBytesRead;
                            while ((numberOfBytesRead = customProtectedInputStream.read(data)) != -1) {
                                bos.write(data, 0, numberOfBytesRead);
                            }
                            // Set only after the stream is fully drained, so a read error part way
                            // leaves succeeded false and the method returns null instead of
                            // partial data.
                            succeeded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                customProtectedInputStream.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Runs whether or not the stream was null or the read failed, so waitForEnd is
                    // always released on this path.
                    op.end();
                }


                @Override
                public void onCancel() {
                    postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.custom_protected_creation_was_cancelled), true));
                    op.end();
                }

                @Override
                public Context getContext() {
                    return context;
                }
            };


            // The length is passed from the array so the library knows how many protected bytes
            // bis holds.
            pendingOperation = CustomProtectedInputStream.create(policy, bis, encryptedBytes.length, customProtectedCallback);

            // Blocks until the creation callback has finished
            op.waitForEnd();

            // bos is owned by this call; it is closed only after toByteArray has copied its
            // contents.
            if (succeeded) {
                try {
                    bos.flush();
                    return bos.toByteArray();
                } finally {
                    bos.close();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            // Ends the token on a synchronous failure so it is not left open; the error is then
            // reported with notify true.
            op.end();
            e.printStackTrace();
            postStatus(new StatusMessage(RightsState.Faulted, e.getMessage(), true));
        }
        return null;
    }

    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    public void setSavedEmail(String savedEmail) {
        this.savedEmail = savedEmail;
    }

    /**
     * Statuses with notify false are ignored entirely; the rest are queued on the main looper, so
     * delivery is asynchronous and in posting order.
     */
    public void postStatus(final StatusMessage status) {
        if (status.notify) {
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The listener is read on the main thread when the Runnable runs, not when the
                    // status was posted, so setting a listener between the two still delivers it.
                    if (listener != null) {
                        pendingStatus = null;
                        listener.onStatus(status);
                    } else
                        pendingStatus = status;
                }
            });
        }
    }

    /**
     * Public entry to resolveEmail; showRights uses it with no follow-up Runnable.
     */
    public void runAfterEmail(boolean notify, final Runnable afterEmail) {
        resolveEmail(notify, afterEmail);
    }


    /**
     * Acquires a UserPolicy for a protected header (cipher) and blocks until it finishes. Steps:
     * get an email (session or prompt), call UserPolicy.acquire, show ConsentActivity if the
     * library asks for consents, then store the policy and issued-to address.
     */
    public void acquirePolicy(final byte[] cipher) {

        final OperationToken op = new OperationToken();

        op.begin();
        // Each path through this callback and the nested ones either calls op.end() or hands off
        // to a library callback that does, which is what lets waitForEnd below return.
        final CompletionCallback<String> emailCallback = new CompletionCallback<String>() {
            public void onCancel() {
                op.end();
                postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.email_activity_cancelled), false));
            }

            public void onSuccess(final String email) {
                postStatus(new StatusMessage(RightsState.Completed, context.getString(R.string.email_id_was_recieved), false));
                try {
                    // Invoked by the library when user consent is needed; the choices are
                    // collected with ConsentActivity under request code 4 and sent back through
                    // consentCompletionCallback.
                    ConsentCallback consentCallback = new ConsentCallback() {
                        @Override
                        public void consents(Collection<Consent> consents, final ConsentCompletionCallback consentCompletionCallback) {
                            CompletionCallback<Collection<Consent>> consentsCallback = new CompletionCallback<Collection<Consent>>() {
                                @Override
                                public void onCancel() {
                                    op.end();
                                    postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.consent_activity_was_cancelled), false));
                                }

                                @Override
                                public void onSuccess(Collection<Consent> consents) {
                                    try {
                                        // On success the token is not ended here; acquisition
                                        // continues and userPolicyCallback ends it once the policy
                                        // arrives.
                                        consentCompletionCallback.submitConsentsWithConsentResults(consents);
                                    } catch (ProtectionException ex) {
                                        op.end();
                                        postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                                    }
                                }
                            };
                            ConsentActivity.show(4, viewCtrl.getAttachedActivity(), consents, consentsCallback);
                        }
                    };

                    // On success the policy, its issued-to address and the session email are all
                    // updated before op.end(), so they are set by the time acquirePolicy returns.
                    CreationCallback<UserPolicy> userPolicyCallback = new CreationCallback<UserPolicy>() {
                        @Override
                        public void onSuccess(UserPolicy userPolicy) {
                            handleCreated(userPolicy);
                        }

                        @Override
                        public void onFailure(ProtectionException ex) {
                            op.end();
                            ex.printStackTrace();
                            postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                        }

                        @Override
                        public Context getContext() {
                            return context;
                        }

                        public void handleCreated(final UserPolicy returnedUserPolicy) {
                            // The issued-to address can differ from the typed email; both are
                            // recorded so storage maps one to the other.
                            userEmail = returnedUserPolicy.getIssuedTo();
                            try {
                                // A storage failure is only printed; the policy is still stored
                                // and the session email still updated.
                                getStorage().mapUserEmail(email, userEmail);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            session.setEmail(userEmail);
                            userPolicy = returnedUserPolicy;
                            op.end();
                        }

                        @Override
                        public void onCancel() {
                            op.end();
                            postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.acquire_userPolicy_cancelled), true));
                        }
                    };

                    // The token is ended only by userPolicyCallback or the consent paths, not by
                    // this return, so pendingOperation can be cancelled while waitForEnd blocks.
                    pendingOperation = UserPolicy.acquire(cipher, email, getStorage(), consentCallback, 0, userPolicyCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    op.end();
                    postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                }
            }

        };


        // The email check runs after the callbacks are built because either branch below may start
        // them at once.
        userEmail = session.getEmail();

        if (TextUtil.isEmpty(userEmail)) {
            postStatus(new StatusMessage(RightsState.Starting, context.getString(R.string.getting_user_email_id), false));
            try {
                EmailActivity.show(1, viewCtrl.getAttachedActivity(), emailCallback, session.getEmail());
                op.waitForEnd();
            } catch (Exception ex) {
                ex.printStackTrace();
                postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
            }
        } else {
            // With a known email the callback runs directly on this thread, so the library call
            // starts before waitForEnd.
            emailCallback.onSuccess(userEmail);
            op.waitForEnd();
        }
    }

    /**
     * Encrypts plainBytes under the given policy into memory and blocks until done; returns the
     * protected bytes, or null for a null policy, a failure, a cancel or an exception.
     */
    public byte[] encryptBytes(UserPolicy policy, final byte[] plainBytes) {
        if (policy == null)
            return null;

        final OperationToken op = new OperationToken();

        CreationCallback<CustomProtectedOutputStream> customProtectedCallback;
        op.begin();
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        // Cleared before the async call so only this call's callback can make the result non-null.
        succeeded = false;

        try {
            customProtectedCallback = new CreationCallback<CustomProtectedOutputStream>() {
                @Override
                public void onSuccess(CustomProtectedOutputStream customProtectedOutputStream) {
                    handleCreated(customProtectedOutputStream);
                }

                @Override
                public void onFailure(ProtectionException ex) {
                    ex.printStackTrace();
                    postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                    op.end();
                }

                @Override
                public Context getContext() {
                    return context;
                }

                @Override
                public void onCancel() {
                    postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.custom_protected_creation_was_cancelled), true));
                    op.end();

                }

                public void handleCreated(CustomProtectedOutputStream customProtectedOutputStream) {
                    if (customProtectedOutputStream != null) {
                        try {
                            // The whole array goes in one write; flush and close follow because
                            // the protected bytes are read from bos only after the stream is
                            // finished.
                            customProtectedOutputStream.write(plainBytes);

                            customProtectedOutputStream.flush();
                            customProtectedOutputStream.close();
                            // Set after close, so an error while closing leaves succeeded false
                            // and the method returns null.
                            succeeded = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    op.end();
                }
            };

            // bos is the sink the library writes protected output into; it is read after
            // waitForEnd returns.
            pendingOperation = CustomProtectedOutputStream.create(bos, policy, customProtectedCallback);
            op.waitForEnd();

            if (succeeded) {
                try {
                    bos.flush();
                    return bos.toByteArray();
                } finally {
                    bos.close();
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            op.end();
            e.printStackTrace();
            postStatus(new StatusMessage(RightsState.Faulted, e.getMessage(), true));
        }

        return null;
    }

    /**
     * Decrypts a protected file stream into output and blocks until done, reporting through
     * resultCallback with true and the policy's permissions, or false with nulls. Along the way it
     * sets userPolicy, userEmail and the session email from the file's policy.
     */
    public void decryptFile(final FileInputStream input, final FileOutputStream output, final String email, final ResultCallback2<Integer, Void, Void> resultCallback) {
        setSavedEmail(email);
        final OperationToken op = new OperationToken();


        op.begin();
        final CompletionCallback<String> promptCallback = new CompletionCallback<String>() {
            @Override
            public void onCancel() {
                postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.email_activity_cancelled), false));
                op.end();
            }

            @Override
            public void onSuccess(final String address) {
                postStatus(new StatusMessage(RightsState.Completed, context.getString(R.string.email_id_was_recieved), false));
                try {
                    ConsentCallback consentCallback = new ConsentCallback() {
                        @Override
                        public void consents(Collection<Consent> consents, final ConsentCompletionCallback callback) {
                            // Same consent round trip as in acquirePolicy: ConsentActivity with
                            // request code 4, results submitted back, and the token ended here
                            // only on cancel or submit failure.
                            CompletionCallback<Collection<Consent>> consentCallback = new CompletionCallback<Collection<Consent>>() {
                                @Override
                                public void onCancel() {
                                    op.end();
                                    postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.consent_activity_was_cancelled), false));
                                }

                                @Override
                                public void onSuccess(Collection<Consent> result) {
                                    try {
                                        callback.submitConsentsWithConsentResults(result);
                                    } catch (ProtectionException ex) {
                                        op.end();
                                        postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                                    }
                                }
                            };
                            ConsentActivity.show(4, viewCtrl.getAttachedActivity(), consents, consentCallback);
                        }
                    };

                    CreationCallback<ProtectedFileInputStream> creationCallback = new CreationCallback<ProtectedFileInputStream>() {
                        @Override
                        public void onSuccess(ProtectedFileInputStream protectedFileInputStream) {
                            handleCreated(protectedFileInputStream);
                        }

                        @Override
                        public void onFailure(ProtectionException ex) {
                            postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                            op.end();
                            if (resultCallback != null)
                                resultCallback.onResult(false, null, null, null);
                        }

                        @Override
                        public Context getContext() {
                            return context;
                        }

                        @Override
                        public void onCancel() {
                            postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.protected_fileInputStream_creation_was_cancelled), true));
                            op.end();
                            if (resultCallback != null)
                                resultCallback.onResult(false, null, null, null);
                        }

                        // Reached once the library has opened the protected file; it stores the
                        // policy before copying so later calls such as showRights see it.
                        public void handleCreated(final ProtectedFileInputStream protectedFileInputStream) {
                            try {
                                setSavedEmail(email);
                                // Taken from the opened stream, so userPolicy follows the file's
                                // own policy rather than one acquired earlier.
                                userPolicy = protectedFileInputStream.getUserPolicy();
                                userEmail = userPolicy.getIssuedTo();

                                try {
                                    getStorage().mapUserEmail(address, userEmail);
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                session.setEmail(userEmail);
                                // Copies in 16 KB chunks; a 40,000-byte plaintext is read as
                                // 16384, 16384 and 7232 bytes.
                                byte[] buffer = new byte[1024 * 16];

                                int nBytesRead;
                                while ((nBytesRead = protectedFileInputStream.read(buffer, 0, buffer.length)) != -1) {
                                    output.write(buffer, 0, nBytesRead);
                                }

                                // Both streams are closed before success is reported, so output is
                                // complete when resultCallback gets true.
                                output.flush();
                                output.close();
                                protectedFileInputStream.close();
                                postStatus(new StatusMessage(RightsState.Completed, context.getString(R.string.content_was_consumed), true, ProtectionMode.Decrypted));

                                // The permissions are derived from the policy just stored in
                                // userPolicy.
                                if (resultCallback != null)
                                    resultCallback.onResult(true, TextUtil.getPermissions(userPolicy), null, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                                postStatus(new StatusMessage(RightsState.Faulted, e.getMessage(), true));
                                if (resultCallback != null)
                                    resultCallback.onResult(false, null, null, null);
                            }
                            op.end();
                        }
                    };

                    postStatus(new StatusMessage(RightsState.Starting, context.getString(R.string.rv_sign_waiting), true));
                    // The library's async control is not kept in pendingOperation here; completion
                    // is signalled only through creationCallback and the consent callbacks.
                    ProtectedFileInputStream.create(input, address, getStorage(), consentCallback, 0, creationCallback);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                    op.end();
                    if (resultCallback != null)
                        resultCallback.onResult(false, null, null, null);
                }
            }
        };

        userEmail = session.getEmail();

        // The email source is checked only now, because either branch starts promptCallback at
        // once and then waits.
        if (TextUtil.isEmpty(userEmail)) {
            postStatus(new StatusMessage(RightsState.Starting, context.getString(R.string.getting_user_email_id), false));
            try {
                EmailActivity.show(1, viewCtrl.getAttachedActivity(), promptCallback, session.getEmail());
                op.waitForEnd();
            } catch (Exception ex) {
                ex.printStackTrace();
                postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
            }
        } else {
            // With a known session email the prompt is skipped and the decrypt flow starts on the
            // calling thread.
            promptCallback.onSuccess(userEmail);
            op.waitForEnd();
        }
    }

    /**
     * With a policy already held it encrypts at once; otherwise encryptStream is handed to
     * resolveEmail as its follow-up instead of running here.
     */
    public void encryptFile(final FileInputStream input, final FileOutputStream output, final ResultCallback2<Void, Void, Void> resultCallback) {
        if (userPolicy == null) {
            resolveEmail(false, new Runnable() {
                @Override
                public void run() {
                    encryptStream(input, output, resultCallback);
                }
            });
        } else
            encryptStream(input, output, resultCallback);
    }

    /**
     * Encrypts input into output under the current userPolicy, using the ".pdf" extension passed
     * to the library, and blocks until the creation callback ends the token.
     */
    private void encryptStream(final InputStream input, final OutputStream output, final ResultCallback2<Void, Void, Void> resultCallback) {
        final OperationToken op = new OperationToken();
        CreationCallback<ProtectedFileOutputStream> protectedCallback;

        op.begin();

        protectedCallback = new CreationCallback<ProtectedFileOutputStream>() {
            @Override
            public void onSuccess(ProtectedFileOutputStream protectedFileOutputStream) {
                handleCreated(protectedFileOutputStream);
            }

            @Override
            public void onFailure(ProtectionException ex) {
                postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
                op.end();
                if (resultCallback != null)
                    resultCallback.onResult(false, null, null, null);
            }

            @Override
            public Context getContext() {
                return context;
            }

            @Override
            public void onCancel() {
                postStatus(new StatusMessage(RightsState.Cancelled, context.getString(R.string.protected_fileoutputStream_creation_was_cancelled), true));
                op.end();
                if (resultCallback != null)
                    resultCallback.onResult(false, null, null, null);
            }

            public void handleCreated(final ProtectedFileOutputStream protectedFileOutputStream) {
                byte[] buffer = new byte[1024 * 16];

                int n;
                try {
                    // Copies the plain input into the protected stream in 16 KB chunks until read
                    // returns -1.
                    while ((n = input.read(buffer, 0, buffer.length)) != -1)
                        protectedFileOutputStream.write(buffer, 0, n);

                    input.close();
                    protectedFileOutputStream.flush();
                    protectedFileOutputStream.close();
                    // Posted only after the protected stream is flushed and closed, so a listener
                    // sees Completed after the output has been written.
                    postStatus(new StatusMessage(RightsState.Completed, context.getString(R.string.content_protected), true, ProtectionMode.Decrypted));
                    if (resultCallback != null)
                        resultCallback.onResult(true, null, null, null);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (resultCallback != null)
                        resultCallback.onResult(false, null, null, null);
                }
                op.end();
            }
        };

        try {
            // pendingOperation is set so cancel() can interrupt the creation while this thread
            // waits.
            pendingOperation = ProtectedFileOutputStream.create(output, userPolicy, ".pdf", protectedCallback);
            op.waitForEnd();
        } catch (Exception ex) {
            // A synchronous failure is reported both as a status and through resultCallback, which
            // mirrors the async failure paths.
            postStatus(new StatusMessage(RightsState.Faulted, ex.getMessage(), true));
            if (resultCallback != null)
                resultCallback.onResult(false, null, null, null);
        }
    }


}
