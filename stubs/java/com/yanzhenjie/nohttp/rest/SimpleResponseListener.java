// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the result callbacks, run on the main thread.
package com.yanzhenjie.nohttp.rest;

public abstract class SimpleResponseListener<T> {
    /**
     * Called on HTTP 200.
     */
    public void onSucceed(int what, Response<T> response) {
    }

    /**
     * Called on any other status, or when the request could not be made.
     */
    public void onFailed(int what, Response<T> response) {
    }
}
