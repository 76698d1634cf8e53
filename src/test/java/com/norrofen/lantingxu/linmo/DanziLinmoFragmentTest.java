/*
 * Walks from the danzi tab to the tracing screen for the first character. It checks through
 * MyDatabase that clearing a drawn tracing while the model is visible adds one to that character's
 * tracing count, and that a clear with the model hidden adds nothing. It then checks that a grid
 * style chosen from the menu replaces the grid image only once background work has posted back to
 * the main looper, and that ConfigUtils reports the new style.
 */
package com.norrofen.lantingxu.linmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Tracing one character from the danzi full view: draw, clear counts while the model shows. */
@RunWith(RobolectricTestRunner.class)
public class DanziLinmoFragmentTest {

    @Test
    public void clearCountsOneTracingWhileTheModelShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.danzi).performClick();
        idle();
        shadowOf((GridView) activity.findViewById(R.id.view_gridview)).performItemClick(0);
        idle();
        activity.findViewById(R.id.danzi_menu_linmo).performClick();
        idle();
        // The wid comes from the fragment's arguments, so the count queried belongs to the
        // character being traced.
        String wid = activity.getFragmentManager().findFragmentById(R.id.container).getArguments().getString("wid");

        FingerDrawView fdv = activity.findViewById(R.id.fingerdrawview);
        // A move between down and up is what makes the view count as written; a tap alone would
        // not.
        touch(fdv, MotionEvent.ACTION_DOWN, 20, 20);
        touch(fdv, MotionEvent.ACTION_MOVE, 60, 80);
        touch(fdv, MotionEvent.ACTION_UP, 60, 80);
        assertTrue(fdv.isHasWrite());
        activity.findViewById(R.id.clearImage).performClick();
        idle();
        MyDatabase db = MyDatabase.getInstance(activity);
        // One clear after one drawn tracing gives a count of exactly 1.
        assertEquals(1, db.getLinmoCount(wid));

        // with the model hidden a clear does not count
        shadowOf(activity).clickMenuItem(R.id.action_visible);
        activity.findViewById(R.id.clearImage).performClick();
        idle();
        assertEquals(1, db.getLinmoCount(wid));

        // a grid style from the menu: decoded off the main thread, set on it, and kept
        ImageView mizige = activity.findViewById(R.id.mizige);
        Drawable before = mizige.getDrawable();
        shadowOf(activity).clickMenuItem(R.id.tian);
        // Without idling, the drawable is still the old one after 300 ms, which shows that setting
        // the new image waits on the main looper.
        Thread.sleep(300);
        assertSame(before, mizige.getDrawable());
        // Polls up to 200 times at 10 ms, idling each time so the posted result can run, and stops
        // as soon as the drawable changes.
        for (int i = 0; i < 200 && mizige.getDrawable() == before; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNotSame(before, mizige.getDrawable());
        // After the tian menu item, getGridStyle returns 2.
        assertEquals(2, ConfigUtils.getGridStyle(activity));
    }

    /**
     * Builds an event with down time, event time and meta state all 0, then idles so any work it
     * posts has run.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
