/*
 * Tests FingerDrawView's brush on a detached 400×300 view, without an activity. Each view gets a
 * stroke style and synthetic touch events, and its saved image from getLinmoImage is sampled by
 * counting non-transparent pixels down the column x = 250. NATIVE graphics mode makes the bitmap
 * hold real drawn pixels. That count is used as the stroke's width, so comparisons between styles
 * and speeds depend on every stroke running horizontally along y = 150 through that column.
 */
package com.norrofen.lantingxu.linmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;

import com.norrofen.lantingxu.utilities.ConfigUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The brush: only a moved finger writes, clear empties; width grows with the style, shrinks with speed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerDrawViewTest {

    @Test
    public void aMoveWritesATapDoesNotAndClearEmpties() {
        FingerDrawView view = view(ConfigUtils.STROKE_MEDIAN);
        // Down and up at one point, with no move, write nothing and leave the image empty.
        touch(view, MotionEvent.ACTION_DOWN, 100, 150);
        touch(view, MotionEvent.ACTION_UP, 100, 150);
        assertFalse(view.isHasWrite());
        assertEquals(0, markHeight(view));

        stroke(view, 2);
        assertTrue(view.isHasWrite());
        assertTrue(markHeight(view) > 0);
        // clear resets both the written flag and the saved image.
        view.clear();
        assertFalse(view.isHasWrite());
        assertEquals(0, markHeight(view));
    }

    @Test
    public void widthGrowsWithTheStyleAndShrinksWithSpeed() {
        // A 2-pixel step between move events is a slow stroke.
        int thin = width(ConfigUtils.STROKE_THIN, 2);
        int median = width(ConfigUtils.STROKE_MEDIAN, 2);
        int bold = width(ConfigUtils.STROKE_BOLD, 2);
        // The message prints all three widths when the ordering fails.
        assertTrue(thin + " " + median + " " + bold, 0 < thin && thin < median && median < bold);
        // too fast for any width: the brush keeps its minimum
        int fast = width(ConfigUtils.STROKE_MEDIAN, 60);
        // With a 60-pixel step, the moves land at x = 20, 80, …, 380: seven events across 360
        // pixels. The width must still be positive but under half the slow median width.
        assertTrue(fast + " " + median, 0 < fast && fast < median / 2);
    }

    /**
     * A fresh view for each measurement keeps earlier strokes out of the count.
     */
    private static int width(int style, int step) {
        FingerDrawView view = view(style);
        stroke(view, step);
        return markHeight(view);
    }

    /**
     * Measure and layout give the detached view its 400×300 size, inside which x = 250 and y = 150
     * fall.
     */
    private static FingerDrawView view(int style) {
        FingerDrawView view = new FingerDrawView(RuntimeEnvironment.getApplication());
        view.setStrokeWidth(style);
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 300);
        return view;
    }

    /** A horizontal stroke along y = 150, moving step pixels an event. */
    private static void stroke(View view, int step) {
        touch(view, MotionEvent.ACTION_DOWN, 20, 150);
        // With step 2, this sends 181 move events, at x = 20, 22, …, 380.
        for (int x = 20; x <= 380; x += step) touch(view, MotionEvent.ACTION_MOVE, x, 150);
        touch(view, MotionEvent.ACTION_UP, 380, 150);
    }

    /** Marked pixels in the column x = 250 of the saved drawing, well past the stroke's start. */
    private static int markHeight(FingerDrawView view) {
        Bitmap image = view.getLinmoImage();
        int marked = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            // The top byte of the ARGB pixel is alpha; any nonzero alpha counts as marked.
            if (image.getPixel(250, y) >>> 24 != 0) marked++;
        }
        return marked;
    }

    private static void touch(View view, int action, float x, float y) {
        // Events go straight to the view; these tests do not idle the looper.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }
}
