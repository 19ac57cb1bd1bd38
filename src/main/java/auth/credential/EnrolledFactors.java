/*
 * Abstract holder of a user's enrolled second factors, returned as a list of MultiFactorInfo
 * entries.
 */
package auth.credential;

import java.util.List;

public abstract class EnrolledFactors {
    public abstract List<MultiFactorInfo> getMultiFactorInfos();
}
