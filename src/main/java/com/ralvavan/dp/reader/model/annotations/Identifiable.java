/*
 * Exposes a string identifier through getId.
 */
package com.ralvavan.dp.reader.model.annotations;

public interface Identifiable
{
	public String getId();

}
