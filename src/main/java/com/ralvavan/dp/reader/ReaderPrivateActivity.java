/*
 * A ReaderActivity that opens any document with a path by reporting verification as passed, with
 * no check.
 */
package com.ralvavan.dp.reader;

import app.reader.stats.StringRes;

public final class ReaderPrivateActivity extends ReaderActivity {

	/**
	 * Method that open the document
	 */
	@Override
	public void openDocument() {

		if (documentPath != null) {
			onVerificationResult(true);
		} else {
			showErrorAndFinish(getString(StringRes.nvr_reader_error_ioexception));
		}
	}
}
