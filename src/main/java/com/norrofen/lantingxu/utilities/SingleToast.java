/*
 * Keeps one static Toast so that showing a new message first cancels the one still on screen,
 * letting rapid calls replace messages rather than queue them.
 */
package com.norrofen.lantingxu.utilities;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows only one single toast at one time
 */
public class SingleToast {

    /**
     * Shared by all callers; it holds the last toast shown, or null before the first show and
     * after shutDown.
     */
    private static Toast toast;

    public static void show (Context context, String text, int length) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, length);
        toast.show();
    }

    public static void show (Context context, String text) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void cancel() {
        if (toast != null) {
            toast.cancel();
        }
    }

    public static void shutDown() {
        // Drops the reference without cancelling, so a toast already showing runs its course.
        toast = null;
    }
}
