package com.ralvavan.dp.reader.model.layoutelements.states;

import java.io.Serializable;

/**
 * The saved state of a layout element, kept in the reader session between page changes and
 * restarts. Each kind of element saves its own subclass.
 */
public class LayoutState implements Serializable {

    private static final long serialVersionUID = 1L;
}
