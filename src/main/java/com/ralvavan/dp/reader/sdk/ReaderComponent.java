package com.ralvavan.dp.reader.sdk;

/**
 * Base interface for reader components.
 * 
 * Reader components manage interaction with the UI or the book content.
 */
public interface ReaderComponent {

	/**
	 * Release all resources held by this reader component.
	 */
	void release();

}
