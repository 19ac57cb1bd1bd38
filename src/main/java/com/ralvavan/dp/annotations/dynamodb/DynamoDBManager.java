package com.ralvavan.dp.annotations.dynamodb;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.dynamodbv2.AmazonDynamoDBClient;
import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * Builds the DynamoDB client lazily from Cognito settings. It is created on the first call to
 * ddb() or validateCredentials().
 */
public class DynamoDBManager {


    private static final String LOG_TAG = "AmazonClientManager";

    private Context context;

    private AmazonDynamoDBClient ddb = null;

    private Map<String, Object> _connectionSettings = null;

    /**
     * Clé du rôle Cognito authentifié
     */
    private static final String AMAZON_COGNITO_ROLE_AUTH_PARAMS = "cognitoRoleAuth";

    /**
     * Clé du rôle Cognito non authentifié
     */
    private static final String AMAZON_COGNITO_ROLE_UNAUTH_PARAMS = "cognitoRoleUnauth";

    /**
     * Identifiant du pool d'identités Cognito
     */
    private static final String AMAZON_COGNITO_POOL_ID_PARAMS = "cognitoPoolID";

    /**
     * Identifiant du compte Amazon
     */
    private static final String AMAZON_AWS_ACCOUNT_ID_PARAMS = "AWSAccountID";

    private String _roleAuth;
    private String _roleUnauth;
    private String _accountId;
    private String _poolId;
    private String _regionName;

    /**
     * Settings come from the annotation's connection map. A null or empty map leaves every
     * credential field null.
     */
    public DynamoDBManager(Context context, Map<String, Object> connectionSettings) {
        this.context = context;
        this._connectionSettings = connectionSettings;
        parseAnnotationData(connectionSettings);
    }

    public DynamoDBManager(Context context, String accountId, String poolId, String roleAuth, String roleUnauth) {
        this.context = context;
        this._accountId = accountId;
        this._poolId = poolId;
        this._roleAuth = roleAuth;
        this._roleUnauth = roleUnauth;
        // The region is the part of the pool id before ':', e.g. "eu-west-1:xyz" gives
        // "eu-west-1". A pool id without ':' yields the whole string as the region name.
        String[] split = poolId.split(":");
        _regionName = split.length > 0 ? split[0] : Regions.DEFAULT_REGION.getName();
    }

    /**
     * Initialisation des credentials de l'annotation courrante si nécessaire
     * ainsi que le client DynamoDb
     */
    private void initClients() {
        // With no account id no client is built, and ddb() then returns null.
        if (_accountId != null && !_accountId.isEmpty()) {
            try {
                // Any failure here, such as an unknown region name from Regions.fromName, is
                // printed and leaves ddb null. The next ddb() call tries again.
                CognitoCachingCredentialsProvider amazonCredentialsManager = new CognitoCachingCredentialsProvider(
                        context, _accountId,            // AWS account ID
                        _poolId,                        // identity pool ID
                        _roleUnauth,                    // unauthenticated role ARN
                        _roleAuth,                      // authenticated role ARN
                        Regions.fromName(_regionName)   // region
                );
                ddb = new AmazonDynamoDBClient(amazonCredentialsManager);
                ddb.setRegion(Region.getRegion(Regions.fromName(_regionName)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Récupération des valeurs d'authentification sur Amazon dans les paramètres de l'annotations
     *
     * @param connectionSettings les paramètres de connexion sur l'annotation
     */
    private void parseAnnotationData(Map<String, Object> connectionSettings) {
        if (connectionSettings == null || connectionSettings.isEmpty()) return;
        _roleAuth = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_ROLE_AUTH_PARAMS, "");
        _roleUnauth = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_ROLE_UNAUTH_PARAMS, "");
        _accountId = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_AWS_ACCOUNT_ID_PARAMS, "");
        _poolId = CollectionsUtils.optStringFromMap(connectionSettings, AMAZON_COGNITO_POOL_ID_PARAMS, "");
        // Keys missing from the map default to "", and an empty pool id makes the region name "".
        String[] split = _poolId.split(":");
        _regionName = split.length > 0 ? split[0] : Regions.DEFAULT_REGION.getName();
    }

    /**
     * Retourne le client DynamoDb nécessaire à la communication avec AWS
     *
     * @return le client DynamoDb
     */
    public AmazonDynamoDBClient ddb() {
        // Builds the client on first use, so settings are only turned into credentials when
        // needed.
        validateCredentials();
        return this.ddb;
    }

    /**
     * Si le client DynamoDB est absent alors l'initialisation est faite
     * à partir des paramètres de connexion connus.
     */
     public void validateCredentials() {
         if (null == ddb)
             initClients();
     }
}
