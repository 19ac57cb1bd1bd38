package jp.co.valvilio.api.rae.engine.model;

/**
 * OAuth grant types of the engine token request; {@link #getValue()} is the grant_type parameter.
 */
public enum GrantType {
    PASSWORD("password"),
    AUTHORIZATION_CODE("authorization_code"),
    REFRESH_TOKEN("refresh_token"),
    CLIENT_CREDENTIALS("client_credentials"),
    GLOBAL_ID("global_id");

    private final String value;

    GrantType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
