/*
 * Holds app-wide settings derived from one metadata JSON string plus a serialized identity
 * provider, persisted in the private "AccountPref" preferences. The constructor loads from
 * preferences, setMetaData replaces the JSON and rebuilds the derived objects, and savePreferences
 * writes the JSON, the provider JSON and the session timestamp back. Settings, session, library
 * and indexation mode and the banner flag are cached when metadata loads. Store config,
 * subscription mode and the purchase flag are parsed from the raw string on every call. The
 * setters do not persist anything, so savePreferences has to follow them.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.ralvavan.dp.connection.model.AccountExtraInfo;
import com.ralvavan.dp.connection.model.IdentityProviderData;
import com.ralvavan.dp.connection.model.SessionData;
import com.ralvavan.dp.connection.model.SocialSharingMetadata;
import com.google.gson.Gson;

import aws.config.AwsConfigParser;
import aws.config.MapConfig;
import subscription.SubscriptionMode;
import subscription.SubscriptionModeParser;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationData {
   private Context context;
   private String identityProviderJson;
   private String sessionKey;
   private IdentityProviderData identityProvider;
   private AccountExtraInfo appMetaData;
   private SessionData session;
   private SocialSharingMetadata settings;
   private String metaDataJson;
   private ApplicationData.LibraryMode libraryMode;
   private ApplicationData.IndexationMode indexationMode;
   private boolean displayTitleBanner;

   /**
    * Returns false for empty metadata, the literal "null", a missing key or JSON that fails to
    * parse. A value getBoolean cannot read throws, is logged, and also leaves false.
    */
   private boolean parseDisplayTitleBanner(String metadata) {
      boolean result = false;
      if (!TextUtils.isEmpty(metadata) && !metadata.equals("null")) {
         try {
            JSONObject json = new JSONObject(metadata);
            if (json.has("displayTitleBannerInAllDetailView")) {
               result = json.getBoolean("displayTitleBannerInAllDetailView");
            }
         } catch (JSONException e) {
            Log.e("ApplicationData", "Error while parsing meta mode", e);
         }
      }

      return result;
   }

   ApplicationData(Context context) {
      // The context must be assigned before loadPreferences, which reads preferences through it.
      this.displayTitleBanner = false;
      this.metaDataJson = null;
      this.context = context;
      this.loadPreferences();
   }

   void loadPreferences() {
      SharedPreferences prefs = this.context.getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
      // A missing entry yields "", which every parser here treats like "null" and answers with its
      // default.
      this.metaDataJson = prefs.getString("ApplicationSettingsMetaData", "");
      this.settings = new SocialSharingMetadata(this.metaDataJson);
      this.session = new SessionData(this.metaDataJson);
      // The saved start time, or 0 when none was stored, is passed to refresh on the newly built
      // session.
      long startTime = prefs.getLong("ApplicationSessionStartTimeKey", 0L);
      this.session.refresh(startTime, this.context);
      this.libraryMode = ApplicationData.LibraryMode.parseFromMetadata(this.metaDataJson);
      this.indexationMode = ApplicationData.IndexationMode.parseFromMetadata(this.metaDataJson);
      this.displayTitleBanner = parseDisplayTitleBanner(this.metaDataJson);
      Gson gson = new Gson();
      this.identityProviderJson = prefs.getString("ApplicationIdentityProvider", "");
      // With no stored provider JSON, identityProvider keeps its previous value, which is null on
      // first construction.
      if (!this.identityProviderJson.isEmpty()) {
         this.identityProvider = gson.fromJson(this.identityProviderJson, IdentityProviderData.class);
      }

   }

   void savePreferences() {
      SharedPreferences prefs = this.context.getSharedPreferences("AccountPref", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = prefs.edit();
      // Android treats putString with a null value as removing the key, so a null metadata string
      // reloads as "".
      editor.putString("ApplicationSettingsMetaData", this.metaDataJson);
      editor.putString("ApplicationIdentityProvider", this.identityProviderJson);
      // session is never null here because the constructor builds it through loadPreferences
      // before any save.
      editor.putLong("ApplicationSessionStartTimeKey", this.session.getTimestamp());
      // apply commits the edit in memory at once and writes to disk in the background.
      editor.apply();
   }

   void setIdentityProvider(IdentityProviderData identityProvider) {
      this.identityProvider = identityProvider;
      Gson gson = new Gson();
      // The JSON is kept in step with the object so that savePreferences writes the current
      // provider.
      this.identityProviderJson = gson.toJson(this.identityProvider);
   }

   /**
    * Rebuilds every derived field from the new string, including appMetaData, which
    * loadPreferences never sets. The session is not refreshed with a start time here.
    */
   void setMetaData(String metaData) {
      this.metaDataJson = metaData;
      this.settings = new SocialSharingMetadata(this.metaDataJson);
      this.session = new SessionData(this.metaDataJson);
      this.appMetaData = new AccountExtraInfo(this.metaDataJson);
      this.libraryMode = ApplicationData.LibraryMode.parseFromMetadata(this.metaDataJson);
      this.indexationMode = ApplicationData.IndexationMode.parseFromMetadata(this.metaDataJson);
      this.displayTitleBanner = parseDisplayTitleBanner(this.metaDataJson);
   }

   public MapConfig getStoreConfig() {
      return AwsConfigParser.parse2(this.metaDataJson);
   }

   /**
    * Read from the "accountPurchaseEnabled" flag of the raw metadata on every call, like the store
    * config; missing, empty or unparsable metadata gives false, so purchases go through the store.
    */
   public boolean isAccountPurchaseEnabled() {
      if (!TextUtils.isEmpty(this.metaDataJson) && !this.metaDataJson.equals("null")) {
         try {
            return new JSONObject(this.metaDataJson).optBoolean("accountPurchaseEnabled", false);
         } catch (JSONException e) {
            Log.e("ApplicationData", "Error while parsing account purchase flag", e);
         }
      }
      return false;
   }

   public String getSessionKey() {
      return this.sessionKey;
   }

   public SubscriptionMode getSubscriptionMode() {
      return SubscriptionModeParser.parse(this.metaDataJson);
   }

   public IdentityProviderData getIdentityProvider() {
      return this.identityProvider;
   }

   public ApplicationData.LibraryMode getLibraryMode() {
      return this.libraryMode;
   }

   public SessionData getSessionInfo() {
      return this.session;
   }

   public SocialSharingMetadata getSettings() {
      return this.settings;
   }

   public void setSessionKey(String _sessionKey) {
      this.sessionKey = _sessionKey;
   }

   public static enum IndexationMode {
      none("NONE"),
      metadata("METADATA"),
      full("FULL");

      private String _key;

      private IndexationMode(String pKey) {
         this._key = pKey;
      }

      /**
       * Matching ignores case, so "Full" gives full. An unknown or null key gives none, since
       * equalsIgnoreCase(null) is false.
       */
      public static ApplicationData.IndexationMode fromKey(String pKey) {
         for (ApplicationData.IndexationMode _e : values()) {
            if (_e._key.equalsIgnoreCase(pKey)) {
               return _e;
            }
         }

         return none;
      }

      /**
       * Empty metadata, "null", a missing or empty "indexationMode", or a parse error all fall
       * back to none.
       */
      private static ApplicationData.IndexationMode parseFromMetadata(String pMetaData) {
         if (!TextUtils.isEmpty(pMetaData) && !pMetaData.equals("null")) {
            try {
               JSONObject json = new JSONObject(pMetaData);
               if (json.has("indexationMode")) {
                  String indexationModeStr = json.getString("indexationMode");
                  if (!TextUtils.isEmpty(indexationModeStr)) {
                     return fromKey(indexationModeStr);
                  }
               }
            } catch (JSONException e) {
               Log.e("ApplicationData", "Error while parsing indexation mode", e);
            }
         }

         return none;
      }
   }

   public static enum LibraryMode {
      Default("default"),
      FullSync("fullSync");

      private String _key;

      private LibraryMode(String pKey) {
         this._key = pKey;
      }

      public String getKey() {
         return this._key;
      }

      /**
       * For example, "FULLSYNC" gives FullSync. Any unmatched or null key gives Default.
       */
      public static ApplicationData.LibraryMode fromKey(String pKey) {
         for (ApplicationData.LibraryMode mode : values()) {
            if (mode.getKey().equalsIgnoreCase(pKey)) {
               return mode;
            }
         }

         return Default;
      }

      /**
       * Unlike IndexationMode's parser this one is public. It has the same fallbacks, but returns
       * Default.
       */
      public static ApplicationData.LibraryMode parseFromMetadata(String pMetaData) {
         if (!TextUtils.isEmpty(pMetaData) && !pMetaData.equals("null")) {
            try {
               JSONObject json = new JSONObject(pMetaData);
               if (json.has("libraryMode")) {
                  String libraryModeStr = json.getString("libraryMode");
                  if (!TextUtils.isEmpty(libraryModeStr)) {
                     return fromKey(libraryModeStr);
                  }
               }
            } catch (JSONException e) {
               Log.e("ApplicationData", "Error while parsing library mode", e);
            }
         }

         return Default;
      }
   }
}
