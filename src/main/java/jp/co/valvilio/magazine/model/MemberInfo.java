package jp.co.valvilio.magazine.model;

/**
 * A consumer member's info from the member API. Its states are named as the server names them
 * (the same names as {@link B2BMemberInfo.Status}); Gson reads them by name.
 */
public class MemberInfo {

    public enum Status {
        NORMAL,
        TRIAL,
        WITHDRAWN,
        BILLING_OVERDUE,
        LOCKED,
        INACTIVE,
        TRIAL_EXPIRED,
        WITHDRAWN_BUT_VALID,
        INACTIVE_BILLABLE,
        TRIAL_ONLY
    }
}
