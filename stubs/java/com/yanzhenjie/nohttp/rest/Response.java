// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the outcome of a request.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int responseCode;
    private final T result;

    Response(int responseCode, T result) {
        this.responseCode = responseCode;
        this.result = result;
    }

    /**
     * The HTTP status code, or -1 when no answer came.
     */
    public int responseCode() {
        return responseCode;
    }

    /**
     * The parsed body, or null when no answer came.
     */
    public T get() {
        return result;
    }
}
