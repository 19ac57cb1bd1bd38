// Stand-in for the newer PDF SDK's base of its native-backed objects (see Library): it keeps whether
// the object owns its native peer. With no engine there is no peer to release.
package com.zaltero.sdk.common;

public class Base {

    protected transient boolean swigCMemOwn;

    public Base(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
    }

    public synchronized void delete() {
        swigCMemOwn = false;
    }
}
