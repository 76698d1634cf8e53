package com.norrofen.lantingxu.danzi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.GridView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A danzi page: share asks for storage (cancelled: no share; granted: a chooser); save while unpaid offers to buy. */
@RunWith(RobolectricTestRunner.class)
public class ShareSaveTest {

    @Test
    public void shareAsksThenSharesAndSaveUnpaidOffersBuy() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.danzi).performClick();
        idle();
        shadowOf((GridView) activity.findViewById(R.id.view_gridview)).performItemClick(4);
        idle();

        shadowOf(activity).receiveResult(share(activity), Activity.RESULT_CANCELED, null);
        idle();
        assertEquals(activity.getString(R.string.share_failed_by_permission), ShadowToast.getTextOfLatestToast());

        Intent ask = share(activity);
        String[] asked = ask.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        shadowOf(activity.getApplication()).grantPermissions(asked);
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_GRANTED}));
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND + " image/*", send.getAction() + " " + send.getType());

        activity.findViewById(R.id.danzi_menu_save).performClick();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unable_to_save), shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(BuyFragment.class, activity.getFragmentManager().findFragmentById(R.id.container).getClass());
    }

    /** Taps share; returns the permission request that it starts. */
    private static Intent share(Activity activity) {
        activity.findViewById(R.id.danzi_menu_share).performClick();
        idle();
        return shadowOf(activity).getNextStartedActivityForResult().intent;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
