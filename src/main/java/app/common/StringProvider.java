/*
 * Supplies a single string value on demand through getValue.
 */
package app.common;

public interface StringProvider {

    public String getValue();

}
