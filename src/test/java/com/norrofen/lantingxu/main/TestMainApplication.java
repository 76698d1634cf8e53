package com.norrofen.lantingxu.main;

import com.norrofen.lantingxu.ads.AdmobInterstitial;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Robolectric's application for the tests (found by its name): each test gets a new application,
 * so the app's singletons, which keep the previous test's context and database, start anew.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        reset(MyDatabase.class, "instance");
        reset(AdmobInterstitial.class, "admobInterstitial");
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    }

    private static void reset(Class<?> type, String field) {
        try {
            java.lang.reflect.Field f = type.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
