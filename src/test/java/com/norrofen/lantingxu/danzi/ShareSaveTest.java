/*
 * Runs with native graphics, so drawn bitmaps and the saved JPEG hold real pixels. One test opens
 * a danzi page and taps share twice. A cancelled storage-permission request yields a toast; a
 * granted one yields a chooser, whose JPEG in the external cache is decoded and its corner pixel
 * checked. Save while unpaid then leads through a dialog to the buy screen, and the test checks
 * that this screen is opaque and swallows a tap at the favorite button's position. Permission
 * answers are fed back to the pending request through receiveResult.
 */
package com.norrofen.lantingxu.danzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.main.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * A danzi page: share asks for storage (cancelled: no share; granted: a chooser with the picture on
 * the screen's paper); save while unpaid offers to buy, on a screen that covers the page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareSaveTest {

    @Test
    public void shareAsksThenSharesAndSaveUnpaidOffersBuy() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switch to the danzi tab, then open the fifth cell's page.
        activity.findViewById(R.id.danzi).performClick();
        idle();
        shadowOf((GridView) activity.findViewById(R.id.view_gridview)).performItemClick(4);
        idle();

        // RESULT_CANCELED with no data stands for a dismissed permission dialog; share then
        // reports share_failed_by_permission.
        shadowOf(activity).receiveResult(share(activity), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.share_failed_by_permission), ShadowToast.getTextOfLatestToast());

        Intent ask = share(activity);
        // The request lists the permissions it asks for; the first must be storage write access.
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // Granting in the shadow application makes later permission checks pass, matching the
        // result array sent back.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI's last segment is used as the file name in the external cache, where the
        // JPEG was written.
        byte[] jpeg = Files.readAllBytes(new File(activity.getExternalCacheDir(), stream.getLastPathSegment()).toPath());
        Bitmap shared = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // the band above the character is the screen's light paper, not black
        assertTrue(Color.red(shared.getPixel(0, 0)) > 200);
        // The favorite button's position is taken here, before the buy screen covers it.
        View favorite = activity.findViewById(R.id.danzi_menu_favorite);

        activity.findViewById(R.id.danzi_menu_save).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // An unpaid save shows unable_to_save; its positive button leads to the buy screen.
        assertEquals(activity.getString(R.string.unable_to_save), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // BuyFragment now occupies the container.
        Fragment buy = activity.getFragmentManager().findFragmentById(R.id.container);
        assertEquals(BuyFragment.class, buy.getClass());

        // the buy screen added on top covers the page and takes a tap where the favorite button lies under it
        assertEquals(PixelFormat.OPAQUE, buy.getView().getBackground().getOpacity());
        int[] at = new int[2];
        favorite.getLocationInWindow(at);
        // The tap goes to the centre of the favorite button's window position.
        tap(activity, at[0] + favorite.getWidth() / 2f, at[1] + favorite.getHeight() / 2f);
        // The favorite table stays empty, so the tap never reached the button underneath.
        assertTrue(MyDatabase.getInstance(activity).favoriteTableEmpty());
    }

    private static void tap(Activity activity, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, sent through the decor view so that whatever
        // lies on top receives them.
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Taps share; returns the permission request that it starts. */
    private static Intent share(Activity activity) {
        activity.findViewById(R.id.danzi_menu_share).performClick();
        idle();
        // The permission request is started for result; its intent is returned so that answers can
        // be delivered to it.
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
