/*
 * An unchecked exception with no message, cause or state of its own beyond its serialization id.
 */
package com.ralvavan.dp.reader.modules;

public class ModuleNotFoundException extends RuntimeException {
    private static final long serialVersionUID = -598330972247855722L;
}
