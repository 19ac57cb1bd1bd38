/*
 * Holds one issue's id, acquired flag, computed availability flag and availability value; Gson
 * turns these private fields, by name, into the JSON keys IssueLogMapper emits.
 */
package com.ralvavan.dp.kioskkit.model.log;

import app.account.ProductConstants;

public class IssueLog {

    private String id;
    private boolean acquired;
    private boolean isAvailable;
    private ProductConstants.IssueAvailability avaibility;

    public IssueLog(final String id, boolean acquired, boolean isAvailable, ProductConstants.IssueAvailability avaibility) {
        this.id = id;
        this.acquired = acquired;
        this.isAvailable = isAvailable;
        this.avaibility = avaibility;
    }
}
