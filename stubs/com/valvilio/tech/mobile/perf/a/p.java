// Stand-in for com.valvilio.tech.mobile.perf.a.p, the method-timing entry point of the maker's
// performance-tracking SDK (not served by any registry). a(owner, method) starts a measurement and
// returns its token; a(token) ends it and logs the elapsed time. Nothing is sent anywhere.
package com.valvilio.tech.mobile.perf.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public final class p {
    private static final Map<Integer, Object[]> RUNNING = new HashMap<>();
    private static int next;

    private p() {
    }

    /** Called before a measured block starts; the stand-in has nothing to prepare. */
    public static void d() {
    }

    public static synchronized int a(Object owner, String method) {
        int token = ++next;
        RUNNING.put(token, new Object[]{owner.getClass().getSimpleName() + "." + method, System.nanoTime()});
        return token;
    }

    public static synchronized void a(int token) {
        Object[] started = RUNNING.remove(token);
        if (started != null) {
            long micros = (System.nanoTime() - (Long) started[1]) / 1000;
            Log.d("perf", started[0] + " took " + micros + " us");
        }
    }
}
