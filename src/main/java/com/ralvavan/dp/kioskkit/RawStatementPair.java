/*
 * Pair of raw SQL strings that batchCreateOrUpdate runs around its upserts, in the order restore,
 * prepare, writes, restore.
 */
package com.ralvavan.dp.kioskkit;

abstract class RawStatementPair {

    public abstract String getRestoreSql();

    public abstract String getPrepareSql();
}
