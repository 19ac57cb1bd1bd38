package aws.config;

import com.ralvavan.utils.CollectionsUtils;

import java.util.Map;

/**
 * Config representing the AWS and Amazon configuration.
 */
public class AwsConfig extends MapConfig {

	/** The role for authentified users. */
	private String roleAuth;

	/** The role for unauthentified users. */
	private String roleUnauth;

	/** The account id. */
	private String accountId;

	/** The cognito pool id. */
	private String poolId;

	@Override
	void load(Map<String, Object> values) {
		// Null or empty input leaves all four fields null rather than empty strings.
		if (values == null || values.isEmpty()) {
			return;
		}

		// Missing keys become empty strings here; the typed fields are filled before the raw
		// entries are copied.
		this.roleAuth = CollectionsUtils.optStringFromMap(values, "cognitoRoleAuth", "");
		this.roleUnauth = CollectionsUtils.optStringFromMap(values, "cognitoRoleUnauth", "");
		this.accountId = CollectionsUtils.optStringFromMap(values, "AWSAccountID", "");
		this.poolId = CollectionsUtils.optStringFromMap(values, "cognitoPoolID", "");

		// Every entry, including the four read above, is also kept in the raw map so unknown keys
		// stay reachable.
		for (Map.Entry<String, Object> entry : values.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}

	/**
	 * Add a custom element to the values.
	 * 
	 * @param key the key of the element
	 * @param value the value of the element
	 */
	private void put(String key, Object value) {
		this.values.put(key, value);
	}

	/**
	 * Construct a config with the values.
	 * 
	 * @param values the values of the configuration.
	 */
	public AwsConfig(Map values) {
		super(values);
	}

	public AwsConfig() {
	}
}
