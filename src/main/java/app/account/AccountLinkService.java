/*
 * Sends account link and unlink requests to the core URL and updates the stored user account from
 * each reply. The sign-up and create methods build a ConnectionAccount and pass it to
 * linkDeviceWithUser, and unlinkAccount passes one to unlinkDeviceWithUser. Each request method
 * creates an anonymous MapRequestCallback. Its getParams encodes the account fields into a single
 * "data" form field beside the endpoint params, and its onSuccess and onError write to the app's
 * user data before answering the ResultCallback. Requests use a per-method, per-account cache key,
 * caching on and priority 2, and are then enqueued on the app.
 */
package app.account;

import android.text.TextUtils;

import requests.RequestBuilder;
import app.callback2.ResultCallback;
import com.ralvavan.dp.connection.model.ConnectionAccount;
import com.ralvavan.utils.CollectionsUtils;
import com.ralvavan.utils.service.error.ConnectionError;
import request.DeliverableRequest;
import app.connection.request.RequestManager;

import java.util.Map;

public class AccountLinkService extends RequestManager {
   private boolean busy;

   public AccountLinkService(ConnectionManager app) {
      super(app);
   }

   /**
    * Set by ServerApi once its configuration has loaded.
    */
   public void setBusy(boolean busy) {
      this.busy = busy;
   }

   public void createAccount(final ConnectionAccount account, final ResultCallback<Void> callback) {
      // Passing null externalData means neither the "externalData" param nor the identifier-based
      // mail replacement in onSuccess can apply, because both require non-empty externalData.
      this.linkDeviceWithUser(account, (String)null, callback);
   }

   public void linkDeviceWithUser(final ConnectionAccount account, final String externalData, final ResultCallback<Void> callback) {
      RequestBuilder.MapRequestCallback cb = new RequestBuilder.MapRequestCallback() {
         @Override
         public Map<String, Object> getParams() {
            Map<String, Object> params = AccountLinkService.this.createTokenParams();
            params.put("email", account.getMail());
            // Only a null password is left out, so an empty password is still sent here. Unlink
            // skips empty passwords too.
            if (account.getPassword() != null) {
               params.put("password", account.getPassword());
            }

            // External data is sent only when it is non-empty and the account is in override mode.
            // onSuccess checks the same pair of conditions before reading "identifier".
            if (!TextUtils.isEmpty(externalData) && account.isOverride()) {
               params.put("externalData", externalData);
            }

            // The token, when present, is appended to the connection type key
            String typeId = account.getConnectionType().getKey();
            // For example, key "x" with token "abc" sends "xabc". signUpWithExternalData stores
            // its external data as the token, so on that path the data reaches the server only
            // through this field.
            params.put("connectionType", account.getToken() == null ? typeId : typeId + account.getToken());
            // The account fields travel encoded inside "data". The outer map holds only the
            // endpoint params from createParams plus that field.
            String encoded = AccountLinkService.this.encodeBody(params);
            Map<String, Object> formParams = AccountLinkService.this.createParams(ApiEndpoint.ACCOUNT_LINK);
            formParams.put("data", encoded);
            return formParams;
         }

         @Override
         public void onError(int requestId, ConnectionError error) {
            // Shared error handling runs first. The caller then receives the same error and a null
            // result, and the stored account is left untouched.
            AccountLinkService.this.handleError(error);
            callback.onResult(null, requestId, error);
         }

         @Override
         public void onSuccess(int requestId, Map<String, Object> map) {
            // Metadata is taken only when the reply holds a String under "metadata". Any other
            // value, or a null reply, leaves it null for withMetadata.
            String metadata = null;
            if (map != null) {
               Object meta = map.get("metadata");
               if (meta instanceof String) {
                  metadata = (String)meta;
               }
            }

            // The stored account is a copy of the request account with only the metadata replaced,
            // and the mail too in override mode.
            ConnectionAccount.ConnectionAccountBuilder mailBuilder = (new ConnectionAccount.ConnectionAccountBuilder()).from(account).withMetadata(metadata);
            // In override mode with external data, a String "identifier" in the reply becomes the
            // account's mail. Any other type keeps the original mail.
            if (!TextUtils.isEmpty(externalData) && account.isOverride() && map != null) {
               Object identifier = map.get("identifier");
               if (identifier instanceof String) {
                  mailBuilder = mailBuilder.withMail((String)identifier);
               }
            }

            ConnectionAccount newAccount = mailBuilder.build();
            // The account is set first and then persisted. Success is always reported as NO_ERROR
            // with a null result.
            AccountLinkService.this.app.getUserData().setAccount(newAccount);
            AccountLinkService.this.app.getUserData().savePreferences();
            callback.onResult(null, requestId, ConnectionError.NO_ERROR);
         }
      };
      String url = this.app.getConnectionConfig().getCoreUrl();
      // The key combines the method name with account.describe(), so different accounts get
      // different cache keys.
      String cacheKey = buildKey("linkDeviceWithUser", account.describe());
      DeliverableRequest request = (new RequestBuilder(this.app)).setUrl(url).setCallback(cb).setCacheKey(cacheKey).setShouldCache(true).setPriority(2).build();
      this.app.enqueue(request);
   }

   public void signUp(String email, String password, ConnectionAccount.ConnectionType2 type, ResultCallback<Void> callback) {
      ConnectionAccount account = new ConnectionAccount(email, password, type);
      this.createAccount(account, callback);
   }

   public void signUpWithExternalData(String email, ConnectionAccount.ConnectionType2 type, String externalData, ResultCallback<Void> callback) {
      // The external data goes in as the token and createAccount passes null externalData, so this
      // path never sends the "externalData" param.
      ConnectionAccount account = new ConnectionAccount(email, "", type, true, "");
      account.setToken(externalData);
      this.createAccount(account, callback);
   }

   public void unlinkDeviceWithUser(final ConnectionAccount account, final ResultCallback<Void> callback) {
      RequestBuilder.MapRequestCallback cb = new RequestBuilder.MapRequestCallback() {
         @Override
         public Map<String, Object> getParams() {
            Map<String, Object> params = AccountLinkService.this.createTokenParams();
            params.put("email", account.getMail());
            if (!TextUtils.isEmpty(account.getPassword())) {
               params.put("password", account.getPassword());
            }

            params.put("connectionType", account.getConnectionType().getKey());
            String encoded = AccountLinkService.this.encodeBody(params);
            Map<String, Object> formParams = AccountLinkService.this.createParams(ApiEndpoint.ACCOUNT_UNLINK);
            formParams.put("data", encoded);
            return formParams;
         }

         @Override
         public void onError(int requestId, ConnectionError error) {
            AccountLinkService.this.handleError(error);
            // Failure resets the local account to an empty ConnectionAccount just as success does,
            // but nothing is persisted here.
            AccountLinkService.this.app.getUserData().setAccount(new ConnectionAccount());
            callback.onResult(null, requestId, error);
         }

         @Override
         public void onSuccess(int requestId, Map<String, Object> map) {
            AccountLinkService.this.app.getUserData().setAccount(new ConnectionAccount());
            // The token is optional. savePreferences runs only when a new token arrives, so the
            // cleared account is persisted only in that case.
            String newToken = CollectionsUtils.optStringFromMap(map, "token", (String)null);
            if (newToken != null) {
               AccountLinkService.this.app.getUserData().setSessionToken(newToken);
               AccountLinkService.this.app.getUserData().savePreferences();
            }

            callback.onResult(null, requestId, ConnectionError.NO_ERROR);
         }
      };
      String url = this.app.getConnectionConfig().getCoreUrl();
      String cacheKey = buildKey("unlinkDeviceWithUser", account.describe());
      DeliverableRequest request = (new RequestBuilder(this.app)).setUrl(url).setCallback(cb).setCacheKey(cacheKey).setShouldCache(true).setPriority(2).build();
      this.app.enqueue(request);
   }

   public void unlinkAccount(String email, String password, ConnectionAccount.ConnectionType2 type, ResultCallback<Void> callback) {
      ConnectionAccount account = new ConnectionAccount(email, password, type);
      this.unlinkDeviceWithUser(account, callback);
   }
}
