/*
 * Holds an application's id and its account id, which is read from the JSON key "account_id".
 */
package com.ralvavan.stitch.api.entity

import com.squareup.moshi.Json

data class ApplicationEntity(val id: String,
                             @Json(name = "account_id") val accountId: String)
