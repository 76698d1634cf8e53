// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): a request with form fields.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class Request<T> {
    final String url;
    final RequestMethod method;
    private final StringBuilder form = new StringBuilder();

    protected Request(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    /**
     * Adds a form field; fields are sent form-encoded in the order they were added.
     */
    public Request<T> add(String key, String value) {
        try {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    String formBody() {
        return form.toString();
    }

    /**
     * Turns the response body into the result type.
     */
    protected abstract T parse(byte[] body);
}
