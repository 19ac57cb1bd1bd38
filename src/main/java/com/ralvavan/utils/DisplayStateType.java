package com.ralvavan.utils;

/**
 * Where a bar that animates in and out stands: coming in, shown, going out, or gone.
 */
public enum DisplayStateType {
    ADDING, ADDED, REMOVING, REMOVED
}
