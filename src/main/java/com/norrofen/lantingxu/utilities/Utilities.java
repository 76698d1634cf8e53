package com.norrofen.lantingxu.utilities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norrofen.lantingxu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common tools: the stored main tab, times, image URIs, sharing and saving images, network state
 */
public class Utilities {
    private static final String ACTIVE_FRAGMENT = "active_fragment";

    /**
     * The last chosen main tab: "beitie", "danzi", "linmo" or "jizi". Defaults to "beitie".
     */
    public static String getActiveFragment(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(ACTIVE_FRAGMENT, "beitie");
    }

    public static void setActiveFragment(Context context, String name) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString(ACTIVE_FRAGMENT, name);
        editor.apply();
    }

    /**
     * Now as "yyyy-MM-dd HH:mm:ss", which SQLite's datetime() parses and which sorts as text.
     */
    public static String getCurrentTimeString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    /**
     * True when the string is not empty and every code point is a Han (CJK) ideograph.
     */
    public static boolean isChinese(String s) {
        if (s == null || s.isEmpty()) {
            return false;
        }
        for (int i = 0; i < s.length(); i = s.offsetByCodePoints(i, 1)) {
            if (Character.UnicodeScript.of(s.codePointAt(i)) != Character.UnicodeScript.HAN) {
                return false;
            }
        }
        return true;
    }

    public static String buildWordImageUri(String wid) {
        return "assets://danzi/" + wid + ".jpg";
    }

    public static String buildPageImageUri(int page) {
        return "assets://beitie/" + page + ".jpg";
    }

    /**
     * For example 3 of 12 gives "3/12".
     */
    public static String buildPageNumber(int number, int count) {
        return number + "/" + count;
    }

    /**
     * The drawable passed in is tinted with colorPrimary in place and returned as the same object.
     */
    public static Drawable filterDrawable(Context context, Drawable drawable) {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.colorPrimary));
        return drawable;
    }

    /**
     * Draws the view into a new bitmap of its current size, so the view must be laid out. The
     * window's background comes first, as the screen shows it through the view's clear parts.
     */
    public static Bitmap getBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        TypedArray paper = view.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        canvas.drawColor(paper.getColor(0, Color.WHITE));
        paper.recycle();
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Writes the bitmap as a JPEG into the app's external cache folder and offers it to other apps
     * through a share chooser, with a content URI that they may read. A failed write says save_failed.
     */
    public static void shareImage(Context context, Bitmap bitmap, String fileNamePrefix) {
        File file = new File(context.getExternalCacheDir(), fileNamePrefix + System.currentTimeMillis() + ".jpg");
        try {
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
        } catch (IOException e) {
            SingleToast.show(context, context.getString(R.string.save_failed));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, null));
    }

    /**
     * Writes the bitmap as a JPEG into the album folder and has the media scanner add it.
     */
    public static void saveImage(Context context, Bitmap bitmap) {
        File dir = new File(getLinmoImageSaveDir(context));
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try {
            dir.mkdirs();
            OutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.close();
            MediaScannerConnection.scanFile(context, new String[]{file.toString()}, null, null);
            SingleToast.show(context, context.getString(R.string.save_success));
        } catch (IOException e) {
            SingleToast.show(context, context.getString(R.string.save_failed));
        }
    }

    /**
     * The album folder: Pictures/<app name> on the shared storage, without a trailing separator.
     */
    public static String getLinmoImageSaveDir(Context context) {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        return new File(pictures, AppUtils.getAppName(context)).getAbsolutePath();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int len;
        while ((len = is.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        is.close();
        return out.toString("UTF-8");
    }
}
