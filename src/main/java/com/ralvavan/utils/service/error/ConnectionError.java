package com.ralvavan.utils.service.error;

import android.content.Context;

import com.ralvavan.utils.ServiceLocator;
import com.ralvavan.utils.types.StringUtils;

/**
 * Class representation of an error Contains the message and the type of the error.
 */
public class ConnectionError {

    /**
     * Error message.
     */
    private String _message;

    /**
     * Error type.
     */
    private ConnectionErrorType _type;
    
    private String _additionalMessage;
    
    /**
     * -1 means no HTTP response code was recorded; isServerError treats any value of 0 or more as
     * a server error.
     */
    private int _httpResponseCode = -1;

    /**
     * No error
     */
    public static final ConnectionError NO_ERROR = new ConnectionError(ConnectionErrorType.NoError, "");
    
    private Object _internalError;

    /**
     * Enumeration of error types sent from server.
     */
    public enum ConnectionErrorType {

        /** Everything is ok. */
        NoError(0),

        /** Could not access the server, no connection available */
        NoConnectionError(1),

        /** Session already in progress. */
        SessionExistError(2),

        /** No session in progress. */
        NoSessionError(3),

        /** Bad type of rights for session. */
        UserSessionExistError(4),

        /** Bad request Param. */
        BadParameterError(5),

        /** market place incorrect. */
        BadMarketPlaceError(-6),

        /** Application is incorrect. */
        BadApplicationError(6),

        /** Internal server error. */
        ServerError(7),

        /** Missing certificate for application. */
        MissingAppCertificateError(8),

        // User error.
        // /////////////

        /** Data base error. */
        DBError(101),

        /** Failed action. */
        ActionFailedError(102),

        /** Not all fields have been completed. */
        MissingFieldsError(103),

        /** The server is to late in answering and no answer has been received. */
        TimeOutError(104),

        /** Server got not exepected data. */
        MalformedDataError(105),

        /** corrupt File. */
        CorruptFileError(106),

        /** Bad request Param. */
        BadParameter(107),

        // Login
        // //////////

        /** No server connection. */
        NoServerConnectionError(201),

        /** Cannot upgrade rights by session. */
        BadLoginError(202),

        /** Invalid email. */
        InvalidLoginError(203),

        /** Invalid Password. */
        InvalidPasswordError(204),

        /** Login already used. */
        LoginAlreadeyUsedError(205),

        /** User creation failed */
        UserCreationFailedError(206),

        /** Failed to send mail. */
        SendMailFailedError(208),

        /** User limit reached for current account. */
        UserLimitReachedError(209),

        /** User not found. */
        UserNotFoundError(212),

        /** Device already linked with different login. */
        DeviceAlreadyLinkedError(216),

        // Appli device
        // /////////////

        /** There is another bundle with the same name. */
        BundleIdAlreadyUsedError(301),

        /** There is another application with the same name. */
        AppNameAlreadyUsedError(302),

        /** App not found. */
        NoAppFoundError(303),

        /** Title not found. */
        NoTitleFoundError(304),

        /** Issue not found. */
        IssueNotFoundError(305),

        /** No product for issue. */
        AddIssueNoProductFoundError(306),

        /** Product already set. */
        ProductAlreadySetError(307),

        /** There is already an issue with that date and version number. */
        TypeOfIssueAlreadyExistsError(308),

        /** Issue not acquired. */
        IssueNotAcquiredError(309),
        
        /** Issue not part of the application **/
        IssueNotPartOfApplicationError(310),
        
        /** No source found. */
        NoSourceFoundError(311),
        
        /** Malformed bundle. */
        MarlformedBundleError(312),

        // Purchase
        // /////////

        /** Manifest mismatch. */
        ManifestMismatchError(401),

        /** Receipt can't be re-used. */
        ReceiptAlreadyUsedError(403),

        // Distribution
        // /////////////

        /** Missing location data. */
        LocationUnavailable(500),

        // Vouchers
        // //////////

        /** This voucher was once used. */
        VoucherAlreadyUsedError(601),

        /** Couldn't find the voucher. */
        BadVoucherCodeError(602),

        /** This store does not have that voucher. */
        VoucherWrongApplication(604),

        /** Cant figure out what voucher this is. */
        MalformedVoucherError(605),

        // Assets
        // ///////

        /** No asset was found. */
        NoAssetFound(701),

        /** Usage limit reached. */
        LimitReached(702),

        /** Expired asset. */
        ExpirationDateReached(703),

        /** Obsolete asset. */
        ObsoleteAsset(704),

        /** No Asset type found */
        NoAssetTypeFound(705),

        /** Already Asset Link **/
        AssetAlreadyLinked(706),

        /**
         * Can't figure out what happened to the premium request.
         */
        ConnectionCouldNotBeEstablishedError(999),

        /** Oups! Something went terribly wrong. */
        UnknownError(1000),
        
        
        
        
        
        
        
        
        /**
         * Codes 2000 and above are not part of the server-sent ranges above them in this enum.
         */
        UnknownProductError(2000), // Si un produit n'est pas connu
        UserCancelNoError(2001), // Si le passage put/post est annule par l'utilisateur
        NoTitlesError(2002), // La request recuperer les titres est vide (librairie ou store...)
        NoIssuesError(2003), // La request recuperer les issues est vide (librairie ou store...)
        DemoEnable(2004),
        MissingInitializationError(2005), // Initialization is missing
        DecodedResponseError(2006),
        IssueAlreadyBoughtError(2007),
        SubscriptionAlreadyBoughtError(2008),
        NoTransactionsToRestore(2009),
        InAppProductSkuError(2010),
        ConsumableAlreadyBoughtError(2011),
        NoCategoriesError(2012),

        // ------------------------------------------------------------------------------
        // Push service error codes
        // ------------------------------------------------------------------------------
        PushServiceError(2020),
        PushServiceMissing(2021),
        PushServiceUpdateRequired(2022),
        PushServiceDisabled(2023),
        PushServiceInvalid(2024),
        
        // ------------------------------------------------------------------------------
        // Errors code catch in case of 503 http status code
        // ------------------------------------------------------------------------------
        ServerError503(2025);
        

        /** The integer value of the type. */
        private final int _connectionError;

        /**
         * Constructor.
         * 
         * @param value
         *            The integer value of the error
         */
        private ConnectionErrorType(int value) {
            // Values are looked up by this number in getConnectionErrorType, so two constants
            // sharing a value would make the later one unreachable by lookup.
            this._connectionError = value;
        }

        /**
         * Returns the type of the error from its integer value.
         * 
         * @param connectionError
         *            said integer.
         * @return The type of the error. UnknownError if the number is not correct.
         */
        public static ConnectionErrorType getConnectionErrorType(int connectionError) {
            // Linear scan over all constants; a code with no match maps to UnknownError instead of
            // null.
            for (ConnectionErrorType type : ConnectionErrorType.values()) {
                if (type._connectionError == connectionError) {
                    return type;
                }
            }
            return UnknownError;
        }

        /**
         * @return The integer value of the type.
         */
        public int getConnectionError() {
            return _connectionError;
        }

    }

    /**
     * Default constructor
     */
    public ConnectionError() {
        
    }

    /**
     * Constructor of the class.
     * 
     * @param type
     *            Type of the error.
     * @param message
     *            Message describing the error.
     */
    public ConnectionError(ConnectionErrorType type, String message) {
        // Defaults the HTTP code to -1, so such an error is not a server error by status code
        // alone.
        this(type, message, -1);
    }

    /**
     * Constructor of the class.
     * 
     * @param type
     *            Type of the error.
     * @param message
     *            Message describing the error.
     * @param httpResponseCode
     *            http response code
     */
    public ConnectionError(ConnectionErrorType type, String message, int httpResponseCode) {
        this._type = type;
        this._message = message;
        this._httpResponseCode = httpResponseCode;
    }

    /**
     * Throws NullPointerException when given null.
     */
    public static boolean isSuccess(ConnectionError connectionError){
        return connectionError.getType() == ConnectionErrorType.NoError;
    }
    
    public boolean isServerError() {
        // True if any status code was recorded (0 or more), the type is ServerError503, or an
        // internal error object is attached. getType() must be non-null, which the no-argument
        // constructor does not ensure.
        return (_httpResponseCode >= 0 || getType().equals(ConnectionErrorType.ServerError503) || _internalError != null);
    }

    public String getAdditionalMessage() {
        return _additionalMessage;
    }

    public int getHttpResponseCode() {
        return _httpResponseCode;
    }
    
    public Object getInternalError() {
        return _internalError;
    }

    /**
     * Get the message of the error.
     * 
     * @return Message of the error.
     */
    public final String getMessage() {
        return _message;
    }

    /**
     * Get the type of error.
     * 
     * @return error.
     */

    public final ConnectionErrorType getType() {
        return _type;
    }

    public final void setAditionalMessage(String aditionalMessage) {
        this._additionalMessage = aditionalMessage;
    }

    public final void setType(Context context, ConnectionErrorType type) {
        this._type = type;
        // The message is only replaced when a factory is registered; otherwise the old message
        // stays with the new type.
        ConnectionErrorFactoryInterface connectionErrorFactory = ServiceLocator.getInstance().getService(ConnectionErrorFactoryInterface.class);
        if (connectionErrorFactory != null) {
            _message = connectionErrorFactory.getStringByErrorType(context, type);
        }
    }
    
    public void setHttpResponseCode(int responseCode) {
        this._httpResponseCode = responseCode;
    }
    
    public void setInternalError(Object internalError) {
        this._internalError = internalError;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        ConnectionError that = (ConnectionError) o;

        if (_httpResponseCode != that._httpResponseCode) {
            return false;
        }
        if (_type != that._type) {
            return false;
        }
        if (_message != null ? !_message.equals(that._message) : that._message != null) {
            return false;
        }
        if (_additionalMessage != null ? !_additionalMessage.equals(that._additionalMessage) : that._additionalMessage != null) {
            return false;
        }
        // Equality covers every field, including the internal error object's own equals.
        return _internalError != null ? _internalError.equals(that._internalError) : that._internalError == null;

    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal errors hash alike.
        int result = _type != null ? _type.hashCode() : 0;
        result = 31 * result + (_message != null ? _message.hashCode() : 0);
        result = 31 * result + (_additionalMessage != null ? _additionalMessage.hashCode() : 0);
        result = 31 * result + _httpResponseCode;
        result = 31 * result + (_internalError != null ? _internalError.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(128);
        sb.append("ConnectionError{");
        sb.append(getType());
        // Empty messages are left out, so NO_ERROR prints as its type alone inside the braces.
        if (_message != null && !StringUtils.isNullOrEmpty(_message)) {
            sb.append(", ").append(_message);
        }
        if (_additionalMessage != null && !StringUtils.isNullOrEmpty(_additionalMessage)) {
            sb.append(", ").append(_additionalMessage);
        }
        sb.append('}');
        return sb.toString();
    }
}
