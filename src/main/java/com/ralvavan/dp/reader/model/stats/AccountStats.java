/*
 * Stats descriptor keyed by an account identifier, reporting type 4; the page pattern and issue id
 * come from BaseStats.
 */
package com.ralvavan.dp.reader.model.stats;

public class AccountStats extends BaseStats {

	private static final long serialVersionUID = -5433541437641307370L;
	private String _accountID;

	public AccountStats(String accountID, String pattern) {
		super(pattern);
		_accountID = accountID;
	}

	@Override
	public boolean equals(Object o) {
		Boolean ret = Boolean.FALSE;
		// Only the account identifiers are compared, so pattern and issue id never affect
		// equality.
		if (o instanceof AccountStats) {
			ret = ((AccountStats) o).getAccountId().equals(_accountID);
		}
		return ret;
	}

	@Override
	public int getType() {
		return 4;
	}

	public String getAccountId() {
		return _accountID;
	}

}
