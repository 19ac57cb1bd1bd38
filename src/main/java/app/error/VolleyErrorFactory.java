/*
 * Turns Volley request failures, numeric codes and error types into ConnectionError objects, and
 * maps each ConnectionErrorType to a message shown to the user. A single shared instance holds the
 * application context, which it hands to ConnectionError.setType whenever it assigns a type. The
 * numeric getError goes through createError, which resolves the code to a type, and the
 * one-argument typed getError also delegates, so both end in getError(type, code).
 * toConnectionError assigns types itself, from the class of the Volley exception.
 */
package app.error;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralvavan.dp.connection.error.VolleyConnectionError;
import com.ralvavan.utils.service.error.ConnectionError;
import com.ralvavan.utils.service.error.ConnectionError.ConnectionErrorType;
import com.ralvavan.utils.service.error.ConnectionErrorFactoryInterface;

import app.res.StringResources;

public class VolleyErrorFactory implements ConnectionErrorFactoryInterface {

	/**
	 * Created by the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	private static VolleyErrorFactory mInstance;
	private Context mContext;
	
	private VolleyErrorFactory(Context context) {
		// Only the application context is kept, so the static instance does not hold on to a
		// shorter-lived context a caller may pass, such as an activity.
		mContext = context.getApplicationContext();
	}
	
	public static VolleyErrorFactory getInstance(Context context) {
		if ( mInstance == null ) {
			mInstance = new VolleyErrorFactory(context);
		}
		
		return mInstance;
	}
	
	/**
	 * Chooses a type from the class of the Volley exception; the checks run in order and the first
	 * match wins.
	 */
	public ConnectionError toConnectionError(VolleyError arg0){
		ConnectionError error = new ConnectionError();
		
		// The original exception is stored on the new error, but the VolleyConnectionError branch
		// below replaces that object with the one the exception already carries, so the returned
		// error has neither this internal error nor a newly set type.
		error.setInternalError(arg0);
		
		if (arg0 instanceof VolleyConnectionError) {
			error = ((VolleyConnectionError)arg0).getConnectionError();
		} else if( arg0 instanceof AuthFailureError ) {
			// An authentication failure is reported as having no server connection, which
			// getStringByErrorType shows with the same message as
			// ConnectionCouldNotBeEstablishedError.
			error.setType(mContext, ConnectionErrorType.NoServerConnectionError);
						
		} else if( arg0 instanceof NoConnectionError ) {
			error.setType(mContext, ConnectionErrorType.NoConnectionError);
						
		} else if( arg0 instanceof NetworkError ) {
			error.setType(mContext, ConnectionErrorType.ConnectionCouldNotBeEstablishedError);
						
		}else if( arg0 instanceof ParseError ) {
			error.setType(mContext, ConnectionErrorType.DecodedResponseError);
						
		} else if( arg0 instanceof TimeoutError ) {
			error.setType(mContext, ConnectionErrorType.TimeOutError);
						
		} else if( arg0 instanceof ServerError ) {
			error.setType(mContext, ConnectionErrorType.ServerError);
						
		} else {
			// Any other VolleyError, including a plain VolleyError, falls back to UnknownError.
			error.setType(mContext, ConnectionErrorType.UnknownError);				
		}
		
		return error;
	}

	@Override
	public ConnectionError getError(int errorCode) {
		// createError turns the numeric code into a ConnectionErrorType and sets -1 as the HTTP
		// response code.
		ConnectionError result = createError(errorCode, -1);
		
		return result;
	}

	/**
	 * Looks up the user-facing text with the caller's context rather than the stored one. Several
	 * types share one string resource; for example, the three login errors each get the bad-login
	 * text, a space, and the details line. NoError yields an empty string, and a null errorType
	 * throws NullPointerException at the switch, as any switch on an enum does.
	 */
	@Override
    public String getStringByErrorType(Context context, ConnectionErrorType errorType) {
        String messageToDisplay = "";
		switch (errorType) {
		case NoError:
			messageToDisplay = "";
			break;
		case UnknownProductError:
			messageToDisplay = context.getString(StringResources.error_unknown_product);
			break;
		case ServerError:
			messageToDisplay = context
					.getString(StringResources.error_server);
			break;
		case ServerError503:
            messageToDisplay = context.getString(StringResources.error_server_503);
            break;
		case BadApplicationError:
			messageToDisplay = context
					.getString(StringResources.error_bad_application);
			break;
		case BadMarketPlaceError:
			messageToDisplay = context
					.getString(StringResources.error_bad_marketplace);
			break;
		case BadParameterError:
			messageToDisplay = context
					.getString(StringResources.error_bad_parameter);
			break;
		case ActionFailedError:
			messageToDisplay = context
					.getString(StringResources.error_action_failed);
			break;
		case MissingFieldsError:
			messageToDisplay = context
					.getString(StringResources.error_missing_fields);
			break;
		case TimeOutError:
            messageToDisplay = context
                    .getString(StringResources.error_timeout);
			break;
		case ConnectionCouldNotBeEstablishedError:
		case NoServerConnectionError:
			messageToDisplay = context
					.getString(StringResources.error_connection_failed);
			break;
		case MissingAppCertificateError:
			messageToDisplay = context
					.getString(StringResources.error_missing_app_certificate);
			break;
		case NoConnectionError:
            messageToDisplay = context
                    .getString(StringResources.error_no_connection);
			break;
		case BadVoucherCodeError:
			messageToDisplay = context.getString(StringResources.error_bad_voucher_code);
			break;
		case DBError:
			messageToDisplay = context
					.getString(StringResources.error_database);
			break;
		case IssueNotFoundError:
		case AddIssueNoProductFoundError:
            messageToDisplay = context
                    .getString(StringResources.error_issue_not_found);
			break;
		case IssueNotAcquiredError:
            messageToDisplay = context
                    .getString(StringResources.error_issue_not_acquired);
			break;
		case NoTitlesError:
		case NoIssuesError:
		case NoCategoriesError:
            messageToDisplay = context
                    .getString(StringResources.error_no_content);
			break;
		case SessionExistError:
            messageToDisplay = context
                    .getString(StringResources.error_session_exists);
			break;
		case UserCreationFailedError:
            messageToDisplay = context
                    .getString(StringResources.error_user_session);
			break;
		case UserSessionExistError:
            messageToDisplay = context
                    .getString(StringResources.error_user_session);
			break;
		case InvalidPasswordError:
        case InvalidLoginError:
        case BadLoginError:
            messageToDisplay = context
                    .getString(StringResources.error_bad_login)
                    + " "
                    + context.getString(StringResources.error_bad_login_details);
			break;
		case ManifestMismatchError:
            messageToDisplay = context
                    .getString(StringResources.error_manifest_mismatch);
			break;
		case UserLimitReachedError:
            messageToDisplay = context
                    .getString(StringResources.error_user_limit_reached);
			break;
		case PushServiceError:
			messageToDisplay = context
					.getString(StringResources.error_push_service);
			break;
		case PushServiceMissing:
			messageToDisplay = context
					.getString(StringResources.error_push_service_missing);
			break;
		case PushServiceInvalid:
			messageToDisplay = context
					.getString(StringResources.error_push_service);
			break;
		case PushServiceUpdateRequired:
			messageToDisplay = context
					.getString(StringResources.error_push_service_update_required);
			break;
		case PushServiceDisabled:
			messageToDisplay = context
					.getString(StringResources.error_push_service_disabled);
			break;
		case LocationUnavailable:
            messageToDisplay = context
                    .getString(StringResources.error_location_unavailable);
			break;
		case LoginAlreadeyUsedError:
			messageToDisplay = context.getString(StringResources.error_login_already_used);
			break;
		case MalformedDataError:
			messageToDisplay = context.getString(StringResources.error_malformed_data);		
			break;
		case NoSessionError:
			messageToDisplay = context.getString(StringResources.error_no_session);
			break;
		case NoTransactionsToRestore:
			// These three types return fixed English text instead of a localized resource.
			messageToDisplay = "No transactions to restore.";
			break;
		case DecodedResponseError:
			messageToDisplay = "Error occurred while decoding response.";
			break;
		case ReceiptAlreadyUsedError:
			messageToDisplay = "This transaction receipt was already used on the server. Adding the asset for this user failed.";
			break;
		case UnknownError:
		case ConsumableAlreadyBoughtError:
            messageToDisplay = context
                    .getString(StringResources.error_unknown);
			break;
		case DemoEnable:
			messageToDisplay = context.getString(StringResources.error_demo_enabled);
			break;
		case InAppProductSkuError:
			messageToDisplay = context
					.getString(StringResources.error_in_app_product_sku);
			break;
		default:
            // Any type not listed above gets the generic unknown-error message, the same one
            // UnknownError gets.
            messageToDisplay = context.getString(StringResources.error_unknown);
            break;
		}
		return messageToDisplay;
	}

	@Override
	public ConnectionError getError(ConnectionErrorType errorType) {
		// Delegates with -1 as the HTTP response code.
		return getError(errorType, -1);
	}

	@Override
	public ConnectionError getError(ConnectionErrorType errorType, int httpResponseCode) {
		// Every error built here carries both the type, set with the stored application context,
		// and the given response code.
		ConnectionError result = new ConnectionError();
		
		result.setType(mContext, errorType);
		result.setHttpResponseCode(httpResponseCode);
		
		return result;
	}
	
	/**
	 * The code is resolved by ConnectionErrorType.getConnectionErrorType, so what an unrecognized
	 * code becomes depends on that method.
	 */
	protected ConnectionError createError(int errorType, int httpResponseCode){
		ConnectionErrorType type = ConnectionErrorType.getConnectionErrorType(errorType);
		return getError(type, httpResponseCode);
	}
}
