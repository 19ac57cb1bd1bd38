/*
 * Every constructor and method throws a RuntimeException, so the class compiles against callers
 * but none of its code can run.
 */
package com.amazon.geo.maps;

import android.view.View;

public final class MapController implements android.view.View.OnKeyListener {

    MapController() {
        throw new RuntimeException("Stub!");
    }

    public int a(int latitudeSpan) {
        throw new RuntimeException("Stub!");
    }

    public void a(GeoPoint center) {
        throw new RuntimeException("Stub!");
    }

    @Override
    public boolean onKey(View v, int keyCode, android.view.KeyEvent event) {
        throw new RuntimeException("Stub!");
    }
}
