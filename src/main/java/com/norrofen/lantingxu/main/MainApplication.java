/*
 * Application subclass that initializes NoHttp once at process start, before the app sends any
 * requests.
 */
package com.norrofen.lantingxu.main;

import android.app.Application;

import com.yanzhenjie.nohttp.NoHttp;

public class MainApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        NoHttp.initialize(this);
    }
}
