/*
 * Abstract signed-in user. It exposes identity and profile values, a per-provider list, and a zzff
 * token response that has both a getter and a setter. It also carries enrolled factors and the
 * owning FirebaseApp. Because it implements ProviderInfo, the user itself also reports a provider
 * id.
 */
package auth.credential;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.internal.firebase_auth.zzff;
import com.google.firebase.FirebaseApp;

import java.util.List;

public abstract class FirebaseUser extends AbstractSafeParcelable implements ProviderInfo {
    public abstract String getUid();

    public abstract String getDisplayName();
    public abstract String getPhotoUrl();

    public abstract List<? extends ProviderInfo> getProviderData();

    public abstract UserInfo getProfile();

    public abstract String getEmail();

    public abstract boolean isAnonymous();

    public abstract FirebaseUser copy();

    public abstract zzff getTokenResponse();

    public abstract void setTokenResponse(zzff tokenResponse);

    /**
     * Takes the provider list as input and returns a FirebaseUser rather than void.
     */
    public abstract FirebaseUser withProviderData(List<? extends ProviderInfo> providerData);

    public abstract void setEnrolledFactors(List<MultiFactorInfo> factors);

    public abstract FirebaseApp getApp();

    public abstract List<String> getSignInProviders();

    /**
     * Returns the EnrolledFactors type, the same type that lists MultiFactorInfo entries.
     */
    public abstract EnrolledFactors getMetadata();
}
