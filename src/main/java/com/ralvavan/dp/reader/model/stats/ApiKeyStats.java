/*
 * Stats descriptor keyed by an API key, reporting type 5; BaseStats holds its page pattern and
 * issue id.
 */
package com.ralvavan.dp.reader.model.stats;

public class ApiKeyStats extends BaseStats {

	private static final long serialVersionUID = -338596814672483392L;

	private String _apiKey;

	public ApiKeyStats(String apiKey, String pattern) {
		super(pattern);
		_apiKey = apiKey;
	}

	@Override
	public boolean equals(Object o) {
		Boolean ret = Boolean.FALSE;
		// Equal when the keys match, whatever the patterns or issue ids.
		if (o instanceof ApiKeyStats) {
			ret = ((ApiKeyStats) o)._apiKey.equals(_apiKey);
		}
		return ret;
	}

	@Override
	public int getType() {
		return 5;
	}

	public String getApiKey() {
		return _apiKey;
	}
}
