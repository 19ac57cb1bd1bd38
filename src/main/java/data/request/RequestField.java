package data.request;

/**
 * The fields of requests
 * 
 */
public enum RequestField {

	/**
	 * The ID 
	 */
	ID, 
	/**
	 * The url of the request
	 */
	URL, 
	/**
	 * The Datas.
	 */
	DATA,
	/**
	 * The source of the request.
	 */
	SOURCE,
	/**
	 * The code result of the Request. 
	 */
	CODE,
	/**
	 * The target of the request.
	 */
	TARGET,
	/**
	 * The possible response.
	 */
	RESPONSE,
	/**
	 * The last update date of the request.
	 */
	DATE;
}
