// Stand-in for the NoHttp library (com.yanzhenjie.nohttp), which no registry serves here:
// only the members that this app calls.
package com.yanzhenjie.nohttp;

import android.content.Context;

public final class NoHttp {
    private NoHttp() {
    }

    /**
     * Nothing to set up: each request opens its own HttpURLConnection.
     */
    public static void initialize(Context context) {
    }
}
