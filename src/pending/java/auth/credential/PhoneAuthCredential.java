/*
 * Phone sign-in credential holding seven values: session info, SMS code, a verification-proof
 * flag, phone number, an auto-create flag, temporary proof and an enrollment id. The constructor
 * accepts only certain combinations of these. clone and copyCredential both build through that
 * constructor, so every copy passes the same check. writeToParcel writes all seven under ids 1 to
 * 7, in constructor order.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;

@SafeParcelable.Class(creator = "PhoneAuthCredentialCreator")
public class PhoneAuthCredential extends AuthCredential implements Cloneable {
    public static final Parcelable.Creator<PhoneAuthCredential> CREATOR = new PhoneAuthCredentialCreator();
    @SafeParcelable.Field(getter = "getSessionInfo", id = 1)
    private String sessionInfo;
    @SafeParcelable.Field(getter = "getSmsCode", id = 2)
    private String smsCode;
    @SafeParcelable.Field(getter = "getHasVerificationProof", id = 3)
    private boolean hasVerificationProof;
    @SafeParcelable.Field(getter = "getPhoneNumber", id = 4)
    private String phoneNumber;
    @SafeParcelable.Field(getter = "getAutoCreate", id = 5)
    private boolean autoCreate;
    @SafeParcelable.Field(getter = "getTemporaryProof", id = 6)
    private String temporaryProof;
    @SafeParcelable.Field(getter = "getMfaEnrollmentId", id = 7)
    private String mfaEnrollmentId;

    @SafeParcelable.Constructor
    PhoneAuthCredential(@SafeParcelable.Param(id = 1) String sessionInfo, @SafeParcelable.Param(id = 2) String smsCode, @SafeParcelable.Param(id = 3) boolean hasVerificationProof, @SafeParcelable.Param(id = 4) String phoneNumber, @SafeParcelable.Param(id = 5) boolean autoCreate, @SafeParcelable.Param(id = 6) String temporaryProof, @SafeParcelable.Param(id = 7) String mfaEnrollmentId) {
        // Accepts four shapes: the proof flag with a phone number and no enrollment id; the proof
        // flag with an enrollment id and no phone number; session info plus an SMS code; or a
        // phone number plus a temporary proof. For example, session info "abc" with SMS code
        // "123456" passes with everything else empty. A phone number alone with the flag false
        // matches no shape and throws IllegalArgumentException. TextUtils.isEmpty treats null and
        // "" alike.
        Preconditions.checkArgument(hasVerificationProof && !TextUtils.isEmpty(phoneNumber) && TextUtils.isEmpty(mfaEnrollmentId)
                || hasVerificationProof && TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(mfaEnrollmentId)
                || !TextUtils.isEmpty(sessionInfo) && !TextUtils.isEmpty(smsCode)
                || !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(temporaryProof),
                "Cannot create PhoneAuthCredential without either verificationProof, sessionInfo, temporary proof, or enrollment ID.");
        this.sessionInfo = sessionInfo;
        this.smsCode = smsCode;
        this.hasVerificationProof = hasVerificationProof;
        this.phoneNumber = phoneNumber;
        this.autoCreate = autoCreate;
        this.temporaryProof = temporaryProof;
        this.mfaEnrollmentId = mfaEnrollmentId;
    }

    @Override
    public final AuthCredential copyCredential() {
        try {
            // clone never actually throws, but it declares CloneNotSupportedException, so the call
            // must sit in a try.
            return (PhoneAuthCredential)this.clone();
        } catch (CloneNotSupportedException e) {
            // rethrowUnchecked always throws. Writing throw here only gives the method a
            // terminating path after the call.
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh object through the constructor instead of copying fields the Object.clone
        // way. The copy shares the same immutable strings and re-runs the argument check.
        return new PhoneAuthCredential(this.sessionInfo, this.getSmsCode(), this.hasVerificationProof, this.phoneNumber, this.autoCreate, this.temporaryProof, this.mfaEnrollmentId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Each string is written with false, so a null value is left out of the parcel rather than
        // written as a null marker.
        SafeParcelWriter.writeString(parcel, 1, this.sessionInfo, false);
        SafeParcelWriter.writeString(parcel, 2, this.getSmsCode(), false);
        // Booleans are written unconditionally, so ids 3 and 5 are present in every parcel.
        SafeParcelWriter.writeBoolean(parcel, 3, this.hasVerificationProof);
        SafeParcelWriter.writeString(parcel, 4, this.phoneNumber, false);
        SafeParcelWriter.writeBoolean(parcel, 5, this.autoCreate);
        SafeParcelWriter.writeString(parcel, 6, this.temporaryProof, false);
        SafeParcelWriter.writeString(parcel, 7, this.mfaEnrollmentId, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    @Override
    public String getProvider() {
        return "phone";
    }

    @Override
    public String getSignInMethod() {
        return "phone";
    }

    public String getSmsCode() {
        return smsCode;
    }

    // Always clears auto-create, whatever the argument.
    public final PhoneAuthCredential disableAutoCreate(boolean ignored) {
        // Changes this instance and returns it rather than a copy, so anything else holding the
        // same credential sees the cleared flag.
        this.autoCreate = false;
        return this;
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast to T is not enforced at runtime, so the original exception propagates
        // unchanged.
        throw (T) thrown;
    }
}
