/*
 * Wraps one non-empty token as an auth credential with a fixed provider id, and moves it into a
 * Parcel or into a zzgc request. copyCredential rebuilds through the constructor, so the non-empty
 * check runs again on a copy. writeToParcel stores the token under field id 1.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth.zzgc;

@SafeParcelable.Class(creator = "GithubAuthCredentialCreator")
public class GithubAuthCredential extends AuthCredential {
    public static final Parcelable.Creator<GithubAuthCredential> CREATOR = new GithubAuthCredentialCreator();
    @SafeParcelable.Field(getter = "getToken", id = 1)
    private String token;

    @SafeParcelable.Constructor
    GithubAuthCredential(@SafeParcelable.Param(id = 1) String token) {
        // checkNotEmpty throws on a null or empty token, so token is never empty once constructed.
        this.token = Preconditions.checkNotEmpty(token);
    }

    @Override
    public final AuthCredential copyCredential() {
        return new GithubAuthCredential(this.token);
    }

    public static zzgc toRequest(GithubAuthCredential credential, String value) {
        Preconditions.checkNotNull(credential);
        // The token goes second and the provider id third among zzgc's nine arguments, and the
        // caller's value goes seventh. The remaining slots are null.
        return new zzgc(null, credential.token, credential.getProvider(), null, null, null, value, null, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // The false flag would skip a null string, but the constructor check means field 1 is
        // always written.
        SafeParcelWriter.writeString(parcel, 1, this.token, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Provider and sign-in method return the same fixed id.
     */
    @Override
    public String getProvider() {
        return "github.com";
    }

    @Override
    public String getSignInMethod() {
        return "github.com";
    }
}
