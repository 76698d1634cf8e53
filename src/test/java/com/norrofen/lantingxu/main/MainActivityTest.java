/*
 * Starts MainActivity and checks that the four tab views exist and that the beitie grid has one
 * item per configured page. It then renders the window's decor view into a 480×800 PNG under
 * target and prints every visible non-empty text. Finally it clicks each drawer row in turn and
 * checks which fragment class fills the container afterwards. The screens array must therefore
 * follow the drawer's row order.
 */
package com.norrofen.lantingxu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.about.AboutFragment;
import com.norrofen.lantingxu.bookmark.BookmarkFragment;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.favorite.FavoriteFragment;
import com.norrofen.lantingxu.history.HistoryDanziFragment;
import com.norrofen.lantingxu.more.MoreFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start (README's start command runs this): MainActivity shows the four tabs and the beitie
 * grid, leaves target/start.png and prints the texts on screen; each drawer entry opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Test
    public void startShowsTabsAndGridAndDrawerOpensEachScreen() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (int tab : new int[]{R.id.beitie, R.id.danzi, R.id.linmo, R.id.jizi}) {
            assertNotNull(activity.findViewById(tab));
        }
        GridView grid = activity.findViewById(R.id.grid_view);
        // The grid's item count must equal the beitie_page_count integer resource.
        assertEquals(activity.getResources().getInteger(R.integer.beitie_page_count), grid.getCount());
        Thread.sleep(1000); // images load on background threads
        idle();
        screenshot(activity.getWindow().getDecorView());

        Class<?>[] screens = {MainFragment.class, BookmarkFragment.class, FavoriteFragment.class,
                HistoryDanziFragment.class, BuyFragment.class, MoreFragment.class, AboutFragment.class};
        ListView drawer = activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < screens.length; i++) {
            // A null row view is passed; the check is on the fragment the click puts into the
            // container.
            drawer.performItemClick(null, i, 0);
            idle();
            // The class must match exactly, not just be a subtype.
            assertEquals(screens[i], activity.getFragmentManager().findFragmentById(R.id.container).getClass());
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Forces a fixed 480×800 measure and layout so the image does not depend on the emulated
     * display. The path is relative to the working directory, and mkdirs' result is ignored.
     */
    private static void screenshot(View root) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        printTexts(root);
    }

    /**
     * Walks the tree depth first. A shown, non-empty TextView is printed, and that includes
     * subclasses such as buttons and edit fields. Other ViewGroups are descended into, while
     * hidden or empty TextViews and plain views are skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).length() > 0) {
            System.out.println("screen text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
