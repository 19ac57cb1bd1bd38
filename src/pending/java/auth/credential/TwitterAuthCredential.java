/*
 * Holds a non-empty token and a non-empty secret as an auth credential with a fixed provider id,
 * and moves them into a Parcel or into a zzgc request. Both values pass through the constructor's
 * checks on creation and again on copyCredential. writeToParcel stores them under ids 1 and 2.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth.zzgc;

@SafeParcelable.Class(creator = "TwitterAuthCredentialCreator")
public class TwitterAuthCredential extends AuthCredential {
    public static final Parcelable.Creator<TwitterAuthCredential> CREATOR = new TwitterAuthCredentialCreator();
    @SafeParcelable.Field(getter = "getToken", id = 1)
    private String token;
    @SafeParcelable.Field(getter = "getSecret", id = 2)
    private String secret;

    @SafeParcelable.Constructor
    TwitterAuthCredential(@SafeParcelable.Param(id = 1) String token, @SafeParcelable.Param(id = 2) String secret) {
        // Each value is checked separately, so an empty secret is rejected even when the token is
        // present.
        this.token =  Preconditions.checkNotEmpty(token);
        this.secret = Preconditions.checkNotEmpty(secret);
    }

    @Override
    public final AuthCredential copyCredential() {
        return new TwitterAuthCredential(this.token, this.secret);
    }

    public static zzgc toRequest(TwitterAuthCredential credential, String value) {
        Preconditions.checkNotNull(credential);
        // Of zzgc's nine arguments, the token goes second, the provider id third, the secret fifth
        // and the caller's value seventh. The other slots are null. A null credential fails at
        // checkNotNull first.
        return new zzgc(null, credential.token, credential.getProvider(), null, credential.secret, null, value, null, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Neither string can be null after construction, so both fields 1 and 2 are written
        // despite the false flag.
        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        SafeParcelWriter.writeString(parcel, 2, this.secret, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Provider and sign-in method return the same fixed id.
     */
    @Override
    public String getProvider() {
        return "twitter.com";
    }

    @Override
    public String getSignInMethod() {
        return "twitter.com";
    }
}
