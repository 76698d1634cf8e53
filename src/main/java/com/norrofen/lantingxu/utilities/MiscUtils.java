/*
 * Two stateless Android helpers. One hides the soft keyboard through the input method service. The
 * other tells whether a package is installed by asking the package manager for its info.
 */
package com.norrofen.lantingxu.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class MiscUtils {
    /**
     * Hides the soft keyboard of the focused view. Without a focused view nothing happens.
     */
    public static void hideKeyboard(Activity activity) {
        // getCurrentFocus gives null when no view in the window has focus, which is the case
        // skipped below.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The focused view's window token selects which window's keyboard is hidden.
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask for no extra package details; only a normal return counts as installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // NameNotFoundException means no package by that name is present.
            return false;
        }
    }
}
