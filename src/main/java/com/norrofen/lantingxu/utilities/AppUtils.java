package com.norrofen.lantingxu.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.norrofen.lantingxu.BuildConfig;
import com.norrofen.lantingxu.R;

/**
 * Facts about this app and the device, and links to the app's accounts
 */
public class AppUtils {
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The manifest's versionName, or "" when the package manager does not know this package.
     */
    public static String getAppVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getPlatform() {
        return "android";
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getFlavor() {
        return BuildConfig.FLAVOR;
    }

    public static void launchWeixin(Context context) {
        launchApp(context, "com.tencent.mm");
    }

    public static void launchWeibo(Context context) {
        launchApp(context, "com.sina.weibo");
    }

    /**
     * Starts the installed app; without it a toast says it cannot be opened.
     */
    private static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            SingleToast.show(context, context.getString(R.string.unable_to_open));
        } else {
            context.startActivity(intent);
        }
    }
}
