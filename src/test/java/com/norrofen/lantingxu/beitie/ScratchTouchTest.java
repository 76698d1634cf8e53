package com.norrofen.lantingxu.beitie;

import static org.robolectric.Shadows.shadowOf;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScratchTouchTest {
    @Test
    public void scratch() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = activity.findViewById(R.id.grid_view);
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle();
        android.widget.ImageView cell = (android.widget.ImageView) grid.getChildAt(0);
        System.out.println("SCR cell " + cell + " " + cell.getDrawable() + " " + cell.getWidth() + "x" + cell.getHeight() + " children " + grid.getChildCount());
        shadowOf(grid).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(1500); shadowOf(Looper.getMainLooper()).idle();
        TouchImageView t = activity.findViewById(R.id.full_image_view);
        android.graphics.drawable.Drawable d = t.getDrawable();
        System.out.println("SCR view " + t.getWidth() + "x" + t.getHeight() + " drawable " + d + " " + (d == null ? "" : d.getIntrinsicWidth() + "x" + d.getIntrinsicHeight()));
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        t.getImageMatrix().mapRect(r);
        System.out.println("SCR rect " + r);
        // pinch
        long now = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[0].id = 0; pp[1].id = 1;
        float cx = t.getWidth() / 2f, cy = t.getHeight() / 2f;
        for (int i = 0; i <= 10; i++) {
            MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
            pc[0].x = cx - 20 - 10 * i; pc[0].y = cy; pc[1].x = cx + 20 + 10 * i; pc[1].y = cy;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            if (i == 0) {
                t.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
                t.dispatchTouchEvent(MotionEvent.obtain(now, now + 1, MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
            } else t.dispatchTouchEvent(MotionEvent.obtain(now, now + 20 * i, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
        }
        r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        t.getImageMatrix().mapRect(r);
        System.out.println("SCR zoomed " + r + " canScroll " + t.canScrollHorizontally(-1) + t.canScrollHorizontally(1));
    }
}
