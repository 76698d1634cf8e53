/*
 * Drives the beitie grid into its page viewer. It checks the page counter in the action bar's
 * custom view, the bars that single taps show and hide, the result of the bookmark button on a
 * first and a repeated press, and paging by swipe. swipe sends synthetic touch sequences straight
 * to the pager and then advances the paused main looper by 500 ms, so timed reactions to the
 * gesture finish before the assertions.
 */
package com.norrofen.lantingxu.beitie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Beitie grid to pager: counter, swipe, single tap toggles the bars, bookmark twice. */
@RunWith(RobolectricTestRunner.class)
public class BeitiePagerTest {

    @Test
    public void gridOpensPagerThatSwipesTogglesBarsAndBookmarks() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The idle runs posted work, so the grid is filled before it is counted.
        idle();
        GridView grid = activity.findViewById(R.id.grid_view);
        assertEquals(12, grid.getCount());
        // Position 2 is the third page, so the counter reads 3/12.
        shadowOf(grid).performItemClick(2);
        idle();
        TextView counter = activity.getSupportActionBar().getCustomView().findViewById(R.id.page_number);
        assertEquals("3/12", counter.getText().toString());
        View pager = activity.findViewById(R.id.viewpager);
        View bottomMenu = activity.findViewById(R.id.bottom_menu);
        // The pager opens with the action bar hidden.
        assertFalse(activity.getSupportActionBar().isShowing());

        // a single tap on the page shows the bars, a second hides them
        swipe(pager, 0.5f, 0.5f);
        assertTrue(activity.getSupportActionBar().isShowing());
        assertEquals(View.VISIBLE, bottomMenu.getVisibility());
        swipe(pager, 0.5f, 0.5f);
        assertFalse(activity.getSupportActionBar().isShowing());
        // The bottom menu is hidden as INVISIBLE, not GONE, so it keeps its layout space.
        assertEquals(View.INVISIBLE, bottomMenu.getVisibility());

        activity.findViewById(R.id.page_menu_bookmark).performClick();
        assertEquals(activity.getString(R.string.add_bookmark_success), ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.page_menu_bookmark).performClick();
        // Bookmarking the same page again is refused with bookmark_exists.
        assertEquals(activity.getString(R.string.bookmark_exists), ShadowToast.getTextOfLatestToast());

        // The finger moves leftwards from 80% to 10% of the width, which brings the next page:
        // 4/12.
        swipe(pager, 0.8f, 0.1f);
        assertEquals("4/12", counter.getText().toString());
    }

    /** A finger from fromX to toX (fractions of the width) across the middle; equal ends tap. */
    private static void swipe(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        // The view must already be laid out; otherwise width and height are 0 and every event
        // lands at the origin.
        float y = view.getHeight() / 2f;
        // All events share downTime t; metaState 0 means no modifier keys.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * view.getWidth(), y, 0));
        for (int i = 1; i <= 5; i++) {
            // Five evenly spaced moves, 10 ms apart. For 0.8 to 0.1, x runs through 0.66, 0.52,
            // 0.38, 0.24 and 0.1 of the width.
            float x = (fromX + (toX - fromX) * i / 5) * view.getWidth();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX * view.getWidth(), y, 0));
        // idleFor moves the main looper's clock forward by 500 ms and runs the tasks that were
        // posted with delays inside that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
