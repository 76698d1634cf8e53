/*
 * One Robolectric test opens About from drawer position 6 and checks the shown version text and
 * version type. It then taps the WeChat and Weibo name links. Robolectric's package manager has
 * neither app installed, so each tap must show unable_to_open and start no activity.
 */
package com.norrofen.lantingxu.about;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** About from the drawer: version, version type; WeChat and Weibo links without the apps say so. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

    @Test
    public void aboutShowsVersionAndLinksToastWithoutTheApps() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 6, 0);
        // The idle lets the drawer's screen change take effect before the views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v 1.4", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        assertEquals(activity.getString(R.string.standard_version),
                ((TextView) activity.findViewById(R.id.version_type)).getText().toString());
        for (int link : new int[]{R.id.weichat_name, R.id.weibo_name}) {
            // Reset before each tap, so the assertion sees this link's toast and not the one left
            // by the previous link.
            ShadowToast.reset();
            activity.findViewById(link).performClick();
            assertEquals(activity.getString(R.string.unable_to_open), ShadowToast.getTextOfLatestToast());
        }
        // Neither link started an activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
