/*
 * Stats descriptor of type 6 exposing an advertiser id and conversion key; it is built with the
 * default %p pattern.
 */
package com.ralvavan.dp.reader.model.stats;

public class ConversionStats extends BaseStats {

	String _advertiserID;
	String _conversionKey;

	@Override
	public int getType() {
		return 6;
	}

	public String getAdvertiserId() {
		return _advertiserID;
	}

	public String getConversionKey() {
		return _conversionKey;
	}

}
