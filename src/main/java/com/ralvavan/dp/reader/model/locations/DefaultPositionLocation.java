package com.ralvavan.dp.reader.model.locations;

/**
 * An internal position (type -1) made from a location type code, before its value is set.
 */
public class DefaultPositionLocation extends PositionLocation {

    private static final long serialVersionUID = 1L;

    public DefaultPositionLocation() {
        super(-1);
    }
}
