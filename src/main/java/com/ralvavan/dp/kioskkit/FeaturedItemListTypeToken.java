/*
 * Subclassing TypeToken keeps the generic List<FeaturedItem> type available at runtime for Gson.
 */
package com.ralvavan.dp.kioskkit;

import com.ralvavan.dp.connection.model.FeaturedItem;
import com.google.gson.reflect.TypeToken;

import java.util.List;

class FeaturedItemListTypeToken extends TypeToken<List<FeaturedItem>> {
}
