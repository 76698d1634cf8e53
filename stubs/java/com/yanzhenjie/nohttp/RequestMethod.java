// Stand-in for the NoHttp library (com.yanzhenjie.nohttp): the HTTP methods a request may use.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    POST
}
