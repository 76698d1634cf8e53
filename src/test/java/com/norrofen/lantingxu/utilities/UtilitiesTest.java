package com.norrofen.lantingxu.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.beitie.BeitieFragment;
import com.norrofen.lantingxu.danzi.DanziFragment;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the screens rest on: the stored main tab, the time format of favorites, bookmarks and
 * history, which characters the database maps through fantojian, and the pagers' counters.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    @Test
    public void chosenTabComesBackOnTheNextStart() {
        Activity first = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(shownTab(first) instanceof BeitieFragment);
        first.findViewById(R.id.danzi).performClick();
        idle();
        assertTrue(shownTab(first) instanceof DanziFragment);

        Activity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        assertTrue(shownTab(second) instanceof DanziFragment);
    }

    @Test
    public void timeIsDateSpaceTimeToTheSecond() {
        String time = Utilities.getCurrentTimeString();
        assertTrue(time, time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}"));
    }

    @Test
    public void onlyHanCharactersAreChinese() {
        assertTrue(Utilities.isChinese("蘭"));
        assertTrue(Utilities.isChinese("亭"));
        assertFalse(Utilities.isChinese("a"));
        assertFalse(Utilities.isChinese("1"));
        assertFalse(Utilities.isChinese("，"));
        assertFalse(Utilities.isChinese(""));
    }

    @Test
    public void pageNumberIsPositionOverCount() {
        assertEquals("3/12", Utilities.buildPageNumber(3, 12));
    }

    private static android.app.Fragment shownTab(Activity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
