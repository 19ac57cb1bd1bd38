/*
 * Wraps one non-empty access token as an auth credential with a fixed provider id, and moves it
 * into a Parcel or into a zzgc request. copyCredential goes back through the constructor, so a
 * copy is checked again. writeToParcel stores the token under field id 1.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth.zzgc;

@SafeParcelable.Class(creator = "FacebookAuthCredentialCreator")
public class FacebookAuthCredential extends AuthCredential {
    public static final Parcelable.Creator<FacebookAuthCredential> CREATOR = new FacebookAuthCredentialCreator();
    @SafeParcelable.Field(getter = "getAccessToken", id = 1)
    private final String accessToken;

    @SafeParcelable.Constructor
    FacebookAuthCredential(@SafeParcelable.Param(id = 1) String accessToken) {
        // checkNotEmpty throws on a null or empty token, so a built instance never holds one.
        this.accessToken =  Preconditions.checkNotEmpty(accessToken);
    }

    @Override
    public final AuthCredential copyCredential() {
        return new FacebookAuthCredential(this.accessToken);
    }

    /**
     * Puts the token second and the provider id third among zzgc's nine arguments, with the
     * caller's value seventh and every other slot null. A null credential fails at checkNotNull
     * before any field is read.
     */
    public static zzgc toRequest(FacebookAuthCredential credential, String value) {
        Preconditions.checkNotNull(credential);
        return new zzgc(null, credential.accessToken, credential.getProvider(), null, null, null, value, null, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null string would be skipped rather than written; the constructor rules
        // out null, so field 1 is present in every parcel.
        SafeParcelWriter.writeString(parcel, 1, this.accessToken, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Provider and sign-in method return the same fixed id.
     */
    @Override
    public String getProvider() {
        return "facebook.com";
    }

    @Override
    public String getSignInMethod() {
        return "facebook.com";
    }
}
