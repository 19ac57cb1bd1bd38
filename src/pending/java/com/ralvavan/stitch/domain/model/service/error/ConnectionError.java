/*
 * Carries the outcome of a connection or service call: an ErrorCode, a readable message, an
 * optional detail, an extra numeric code and an arbitrary data payload. ErrorCode maps each case
 * to a numeric value and back, and falls back to UnknownError for values it does not list.
 * Messages can be filled from an ErrorMessageService looked up through ServiceLocator. Equality
 * and hashing cover all five fields.
 */
package com.ralvavan.stitch.domain.model.service.error;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.ralvavan.utils.ServiceLocator;

public class ConnectionError
{

    /**
     * Shared instance for success, with an empty message and an extraCode of -1.
     */
    public static final ConnectionError NO_ERROR = new ConnectionError(ErrorCode.NoError, "");

    private ErrorCode code;

    private String message;

    private String detail;

    /**
     * -1 means no extra code; isError treats any value of 0 or more as an error.
     */
    private int extraCode = -1;

    /**
     * Any non-null value here also makes isError true.
     */
    private Object data;

    /** Defines the list of possible errors from the Connection */
    public enum ErrorCode
    {
        NoError(0),
        NoConnectionError(1),
        SessionExistError(2),
        NoSessionError(3),
        UserSessionExistError(4),
        BadParameterError(5),
        BadMarketPlaceError(-6),
        BadApplicationError(6),
        ServerError(7),
        MissingAppCertificateError(8),
        DBError(101),
        ActionFailedError(102),
        MissingFieldsError(103),
        TimeOutError(104),
        MalformedDataError(105),
        CorruptFileError(106),
        BadParameter(107),
        NoServerConnectionError(201),
        BadLoginError(202),
        InvalidLoginError(203),
        InvalidPasswordError(204),
        LoginAlreadeyUsedError(205),
        UserCreationFailedError(206),
        SendMailFailedError(208),
        UserLimitReachedError(209),
        UserNotFoundError(212),
        DeviceAlreadyLinkedError(216),
        BundleIdAlreadyUsedError(301),
        AppNameAlreadyUsedError(302),
        NoAppFoundError(303),
        NoTitleFoundError(304),
        IssueNotFoundError(305),
        AddIssueNoProductFoundError(306),
        ProductAlreadySetError(307),
        TypeOfIssueAlreadyExistsError(308),
        IssueNotAcquiredError(309),
        IssueNotPartOfApplicationError(310),
        NoSourceFoundError(311),
        MarlformedBundleError(312),
        ManifestMismatchError(401),
        ReceiptAlreadyUsedError(403),
        LocationUnavailable(500),
        VoucherAlreadyUsedError(601),
        BadVoucherCodeError(602),
        VoucherWrongApplication(604),
        MalformedVoucherError(605),
        NoAssetFound(701),
        LimitReached(702),
        ExpirationDateReached(703),
        ObsoleteAsset(704),
        NoAssetTypeFound(705),
        AssetAlreadyLinked(706),
        ConnectionCouldNotBeEstablishedError(999),
        UnknownError(1000),
        UnknownProductError(2000),
        UserCancelNoError(2001),
        NoTitlesError(2002),
        NoIssuesError(2003),
        DemoEnable(2004),
        MissingInitializationError(2005),
        DecodedResponseError(2006),
        IssueAlreadyBoughtError(2007),
        SubscriptionAlreadyBoughtError(2008),
        NoTransactionsToRestore(2009),
        InAppProductSkuError(2010),
        ConsumableAlreadyBoughtError(2011),
        NoCategoriesError(2012),
        PushServiceError(2020),
        PushServiceMissing(2021),
        PushServiceUpdateRequired(2022),
        PushServiceDisabled(2023),
        PushServiceInvalid(2024),
        ServerError503(2025);


        private final int _connectionError;

        ErrorCode(int connectionError)
        {
            _connectionError = connectionError;
        }

        /**
         * Scans the constants in order. For example, fromValue(305) gives IssueNotFoundError and
         * fromValue(3000) gives UnknownError. Every listed value is distinct, so at most one
         * constant matches, and negative values such as -6 map as well.
         */
        public static ErrorCode fromValue(int connectionErrorValue)
        {
            for(ErrorCode errorCode : values())
            {
                if (errorCode._connectionError == connectionErrorValue)
                {
                    return errorCode;
                }
            }
            return UnknownError;
        }
        
        public int getValue()
        {
        	return _connectionError;
        }
    }

    /**
     * Checks the code only; message, extraCode and data are ignored.
     */
    public static boolean isNoError(@NonNull final ConnectionError error)
    {
        return error.getCode() == ErrorCode.NoError;
    }

    /**
     * Leaves code and message null and extraCode at -1, so getCode returns null until a code is
     * set.
     */
    public ConnectionError()
    {
    }

    public ConnectionError(@NonNull ErrorCode code, @NonNull String message)
    {
        this(code, message, -1);
    }

    public ConnectionError(@NonNull ErrorCode code, @NonNull String message, int extraCode)
    {
        this.code = code;
        this.message = message;
        this.extraCode = extraCode;
    }

    @NonNull
    public final ErrorCode getCode()
    {
        return code;
    }

    /**
     * Sets the code, then replaces the message only if an ErrorMessageService is registered;
     * otherwise the previous message stays.
     */
    public final void setCodeAndResolveMessage(@NonNull final Context context, @NonNull final ErrorCode errorCode)
    {
        code = errorCode;
        
        ErrorMessageService service = ServiceLocator.getInstance().getService(ErrorMessageService.class);
        if (service != null)
        {
            message = service.resolveMessage(context, errorCode);
        }
    }

    /**
     * True when extraCode is 0 or more, when the code is ServerError503, or when data is set; no
     * other code counts on its own. For example, new ConnectionError(ErrorCode.ServerError, "x")
     * gives false, and calling setExtraCode(0) on it then gives true.
     */
    public boolean isError()
    {
        return ((extraCode >= 0) ? true : false) || (getCode().equals(ErrorCode.ServerError503) ? true : false) || (data!= null ? true : false);
    }

    @Nullable
    public Object getData()
    {
        return data;
    }

    public void setData(@Nullable final Object data)
    {
        this.data = data;
    }

    @NonNull
    public final String getMessage()
    {
        return message;
    }

    public final void setDetail(@Nullable final String detail)
    {
        this.detail = detail;
    }

    public void setExtraCode(int extraCode)
    {
        this.extraCode = extraCode;
    }

    @Override
    @NonNull
    public String toString()
    {
        final StringBuilder builder = new StringBuilder(128);
        // NO_ERROR prints as ConnectionError{NoError}, because an empty message and an empty
        // detail are left out.
        builder.append("ConnectionError{").append(getCode());

        if (message != null && !TextUtils.isEmpty(message))
        {
            builder.append(", ").append(message);
        }

        if (detail != null && !TextUtils.isEmpty(detail))
        {
            builder.append(", ").append(detail);
        }

        builder.append('}');

        return builder.toString();
    }

    @Override
    public boolean equals(final Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        final ConnectionError that = (ConnectionError) o;

        // Compares extraCode and code first, then message, detail and data with null-safe equals.
        // Two errors that match in every other field but carry different data are therefore
        // unequal.
        if (extraCode != that.extraCode)
        {
            return false;
        }
        if (code != that.code)
        {
            return false;
        }
        if (message != null ? !message.equals(that.message) : that.message != null)
        {
            return false;
        }
        if (detail != null ? !detail.equals(that.detail) : that.detail != null)
        {
            return false;
        }
        return !(data != null ? !data.equals(that.data) : that.data != null);

    }

    @Override
    public int hashCode()
    {
        // Combines the same five fields as equals using the usual multiplier of 31, so equal
        // objects produce the same hash.
        int result = code != null ? code.hashCode() : 0;
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (detail != null ? detail.hashCode() : 0);
        result = 31 * result + extraCode;
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }
}
