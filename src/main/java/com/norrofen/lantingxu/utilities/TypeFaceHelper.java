/*
 * Loads font files from the app's assets into Typefaces and caches one per known file name in a
 * static field, so each of the four fonts is read at most once. It also remembers the last one
 * returned as the current typeface. createTypeface picks the cache field by file name and loads
 * through createFontInThread on first use.
 */
package com.norrofen.lantingxu.utilities;

import android.content.Context;
import android.graphics.Typeface;

public class TypeFaceHelper {

    private static Typeface currentTypeface;
    private static Typeface fzxz;
    private static Typeface hyzs;
    private static Typeface jwdz;
    private static Typeface fjz;

    public static final String hanyizhuanshu = "hyzs.ttf";
    public static final String fangzhengxiaozhuan = "fzxz.ttf";
    public static final String jinwendazhuan = "jwdz.ttf";
    public static final String fanjiaozhuan = "fjz.ttf";

    public static Typeface createTypeface(final Context context, final String fontFileName) {
        if (fontFileName.equals(hanyizhuanshu)) {
            if (hyzs == null) {
                hyzs = createFontInThread(context, fontFileName);
            }
            currentTypeface = hyzs;
        } else if (fontFileName.equals(fangzhengxiaozhuan)) {
            if (fzxz == null) {
                fzxz = createFontInThread(context, fontFileName);
            }
            currentTypeface = fzxz;
        } else if (fontFileName.equals(jinwendazhuan)) {
            if (jwdz == null) {
                jwdz = createFontInThread(context, fontFileName);
            }
            currentTypeface = jwdz;
        } else if (fontFileName.equals(fanjiaozhuan)) {
            if (fjz == null) {
                fjz = createFontInThread(context, fontFileName);
            }
            currentTypeface = fjz;
        }
        // A file name other than the four constants leaves currentTypeface unchanged, so the
        // caller gets whatever was current before, or null if nothing was set yet.
        return currentTypeface;
    }

    public static Typeface createFontInThread (final Context context, final String fontFileName) {
        Thread lanting = new Thread(new Runnable() {
            @Override
            public void run() {
                currentTypeface = Typeface.createFromAsset(context.getAssets(), fontFileName);
            }
        });

        // run is called directly, so the Runnable executes on the calling thread and
        // currentTypeface is already set when it is returned; the loaded font also becomes the
        // current one.
        lanting.run();
        return currentTypeface;
    }

    public static Typeface getCurrentTypeface() {
        return currentTypeface;
    }

    public static void setCurrentTypeface(Typeface ct) {
        currentTypeface = ct;
    }

}
