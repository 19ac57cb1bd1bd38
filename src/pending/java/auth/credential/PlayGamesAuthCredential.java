/*
 * Wraps one non-empty server auth code as an auth credential with a fixed provider id, and moves
 * it into a Parcel or into a zzgc request. Unlike the token credentials, its value goes into a
 * later zzgc slot, and the token slot is left null. copyCredential rebuilds through the
 * constructor, so copies are checked again.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.android.gms.common.internal.safeparcel.SafeParcelable;
import com.google.android.gms.internal.firebase_auth.zzgc;

@SafeParcelable.Class(creator = "PlayGamesAuthCredentialCreator")
public class PlayGamesAuthCredential extends AuthCredential {
    public static final Parcelable.Creator<PlayGamesAuthCredential> CREATOR = new PlayGamesAuthCredentialCreator();
    @SafeParcelable.Field(getter = "getServerAuthCode", id = 1)
    private final String serverAuthCode;

    @SafeParcelable.Constructor
    PlayGamesAuthCredential(@SafeParcelable.Param(id = 1) String serverAuthCode) {
        // checkNotEmpty throws on a null or empty code, so serverAuthCode is never empty after
        // construction.
        this.serverAuthCode = Preconditions.checkNotEmpty(serverAuthCode);
    }

    @Override
    public final AuthCredential copyCredential() {
        return new PlayGamesAuthCredential(this.serverAuthCode);
    }

    public static zzgc toRequest(PlayGamesAuthCredential credential, String value) {
        Preconditions.checkNotNull(credential);
        // Here the second argument is null and the code goes sixth, after the provider id in third
        // place. The caller's value is seventh, and the remaining slots are null.
        return new zzgc(null, null, credential.getProvider(), null, null, credential.serverAuthCode, value, null, null);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int header = SafeParcelWriter.beginObjectHeader(parcel);
        // Written with the false flag, but the constructor guarantees a value, so field 1 is
        // always present.
        SafeParcelWriter.writeString(parcel, 1, this.serverAuthCode, false);
        SafeParcelWriter.finishObjectHeader(parcel, header);
    }

    /**
     * Provider and sign-in method return the same fixed id.
     */
    @Override
    public String getProvider() {
        return "playgames.google.com";
    }

    @Override
    public String getSignInMethod() {
        return "playgames.google.com";
    }
}
