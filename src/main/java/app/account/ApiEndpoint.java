/*
 * Names each server operation as a pair made of a category path segment and an operation key.
 * getPathSegment returns the category's string and getKey returns the operation's string. Callers
 * such as AccountLinkService pass a constant to createParams. The category enum is private, so its
 * strings are reachable only through getPathSegment.
 */
package app.account;

public enum ApiEndpoint {
   /**
    * Keys repeat across categories; "get" appears under category, title, storeModel and others. An
    * endpoint is therefore identified only by its segment and key together.
    */
   ACCOUNT_CREATE(ApiEndpoint.EndpointCategory.ACCOUNT, "create"),
   ACCOUNT_LOOKUP(ApiEndpoint.EndpointCategory.ACCOUNT, "lookup"),
   ACCOUNT_LINK(ApiEndpoint.EndpointCategory.ACCOUNT, "link"),
   ACCOUNT_UNLINK(ApiEndpoint.EndpointCategory.ACCOUNT, "unlink"),
   ACCOUNT_METADATA(ApiEndpoint.EndpointCategory.ACCOUNT, "getMetadata"),
   RIGHTS_UPDATE(ApiEndpoint.EndpointCategory.RIGHTS, "update"),
   ACCOUNT_RESET_PASSWORD(ApiEndpoint.EndpointCategory.ACCOUNT, "resetPassword"),
   CATEGORY_GET(ApiEndpoint.EndpointCategory.CATEGORY, "get"),
   CATEGORY_GET_ALL(ApiEndpoint.EndpointCategory.CATEGORY, "getAll"),
   CATEGORY_GET_ITEMS(ApiEndpoint.EndpointCategory.CATEGORY, "getContent"),
   NAVIGATION_MENU_GET(ApiEndpoint.EndpointCategory.NAVIGATION_MENU, "get"),
   ISSUE_GET(ApiEndpoint.EndpointCategory.ISSUE, "getByIds"),
   ISSUE_GET_ALL(ApiEndpoint.EndpointCategory.ISSUE, "getAll"),
   ISSUE_GET_LATEST(ApiEndpoint.EndpointCategory.ISSUE, "getLatest"),
   ISSUE_SIMPLE_QUERY(ApiEndpoint.EndpointCategory.ISSUE, "getWithSimpleQuery"),
   ISSUE_GET_WITH_SOURCE(ApiEndpoint.EndpointCategory.ISSUE, "getIssueAndSource"),
   ISSUE_GET_LATEST_WITH_SOURCE(ApiEndpoint.EndpointCategory.ISSUE, "getIssueAndSourceForTitle"),
   ISSUE_GET_SOURCE(ApiEndpoint.EndpointCategory.ISSUE, "getSourceByZaveId"),
   ISSUE_GET_OPENBOOK_SOURCE(ApiEndpoint.EndpointCategory.ISSUE, "getOpenBookSourceById"),
   /**
    * The deprecated "getSource" constant stays distinct from ISSUE_GET_SOURCE, although both live
    * under the issue segment.
    */
   @Deprecated
   ISSUE_LEGACY_GET_SOURCE(ApiEndpoint.EndpointCategory.ISSUE, "getSource"),
   FEATURED_ITEM_GET(ApiEndpoint.EndpointCategory.FEATURED_ITEM, "get"),
   ISSUE_GET_FROM_LIB(ApiEndpoint.EndpointCategory.ISSUE, "getUserLibrary"),
   ISSUE_ADD_TO_LIB(ApiEndpoint.EndpointCategory.ISSUE, "addInUserLibrary"),
   ISSUE_REMOVE_FROM_LIB(ApiEndpoint.EndpointCategory.ISSUE, "removeFromUserLibrary"),
   NOTIFICATION_SUBSCRIBE(ApiEndpoint.EndpointCategory.NOTIFICATION, "subscribe"),
   NOTIFICATION_LOCATION_UPDATE(ApiEndpoint.EndpointCategory.NOTIFICATION, "update_location"),
   NOTIFICATION_CHANNELS_UPDATE(ApiEndpoint.EndpointCategory.NOTIFICATION, "update_channel"),
   NOTIFICATION_UNSUBSCRIBE(ApiEndpoint.EndpointCategory.NOTIFICATION, "unsubscribe"),
   TITLE_GET_SUBS(ApiEndpoint.EndpointCategory.TITLE, "getAllCurrentSubscriptions"),
   PURCHASE_GET_ALL_SUBS(ApiEndpoint.EndpointCategory.PURCHASE, "getUserSubscriptions"),
   TITLE_SUBSCRIBE(ApiEndpoint.EndpointCategory.TITLE, "subscribe"),
   ISSUE_ACQUIRE(ApiEndpoint.EndpointCategory.ISSUE, "add"),
   ISSUE_ACQUIRE_WITH_SUB(ApiEndpoint.EndpointCategory.ISSUE, "selectIssue"),
   ISSUE_GET_ACQUIRED(ApiEndpoint.EndpointCategory.ISSUE, "getPurchased"),
   ACCOUNT_RESET_PURCHASES(ApiEndpoint.EndpointCategory.ACCOUNT, "clean"),
   PURCHASE_RESTORE(ApiEndpoint.EndpointCategory.PURCHASE, "restore"),
   APP_PRODUCT_GET_FROM_SKU(ApiEndpoint.EndpointCategory.APP_PRODUCT, "get"),
   VOUCHER_USE(ApiEndpoint.EndpointCategory.VOUCHER, "redeem"),
   REMOTE_USER_DATA_GET(ApiEndpoint.EndpointCategory.REMOTE_USER_DATA, "get"),
   REMOTE_USER_DATA_GET_ALL(ApiEndpoint.EndpointCategory.REMOTE_USER_DATA, "getAll"),
   REMOTE_USER_DATA_ADD(ApiEndpoint.EndpointCategory.REMOTE_USER_DATA, "add"),
   REMOTE_USER_DATA_REMOVE(ApiEndpoint.EndpointCategory.REMOTE_USER_DATA, "remove"),
   /**
    * SEARCH and APP_METADATA_GET have an empty key, so the path segment alone identifies them.
    */
   SEARCH(ApiEndpoint.EndpointCategory.SEARCH, ""),
   APP_METADATA_GET(ApiEndpoint.EndpointCategory.APP_METADATA, ""),
   STORE_MODEL_GET(ApiEndpoint.EndpointCategory.STORE_MODEL, "get"),
   STORE_MODEL_LOCALES(ApiEndpoint.EndpointCategory.STORE_MODEL, "getLocalizations"),
   TITLE_GET(ApiEndpoint.EndpointCategory.TITLE, "get"),
   TITLE_GET_ALL(ApiEndpoint.EndpointCategory.TITLE, "getAll"),
   SSO_REQUIRE_SAML_AUTHENTICATION(ApiEndpoint.EndpointCategory.SSO, "requireSamlAuthentication");

   /**
    * Holds the category whose string getPathSegment returns. Both fields are set only by the
    * constructor.
    */
   private ApiEndpoint.EndpointCategory _pattern;
   private String _key;

   private ApiEndpoint(ApiEndpoint.EndpointCategory pPattern, String pKey) {
      this._pattern = pPattern;
      this._key = pKey;
   }

   /**
    * For example, ACCOUNT_LINK returns "account" here and "link" from getKey.
    */
   public String getPathSegment() {
      return this._pattern.getKey();
   }

   public String getKey() {
      return this._key;
   }

   private static enum EndpointCategory {
      ACCOUNT("account"),
      /**
       * This segment reads like an operation name. It pairs with the empty key of
       * APP_METADATA_GET.
       */
      APP_METADATA("getSetupData"),
      APP_PRODUCT("applicationProduct"),
      CATEGORY("category"),
      ISSUE("issue"),
      FEATURED_ITEM("featuredItems"),
      NAVIGATION_MENU("navigationMenu"),
      NOTIFICATION("notification"),
      PURCHASE("purchase"),
      REMOTE_USER_DATA("dataUserCollection"),
      RIGHTS("rights"),
      SEARCH("search"),
      SSO("sso"),
      STORE_MODEL("storeModel"),
      TITLE("title"),
      VOUCHER("voucher");

      private String _key;

      private EndpointCategory(String pKey) {
         this._key = pKey;
      }

      public String getKey() {
         return this._key;
      }
   }
}
