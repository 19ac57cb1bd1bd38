/*
 * Callback interface that hands one boolean result to its implementer.
 */
package callbacks2;

public  interface BooleanCallback {

	void onResult(boolean result) ;
}
