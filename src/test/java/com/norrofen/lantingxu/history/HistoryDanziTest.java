package com.norrofen.lantingxu.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Two danzi searches, then the history screen (later search first) and its pager. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDanziTest {

    @Test
    public void searchesShowInHistoryNewestFirstAndOpenThePager() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.danzi).performClick();
        idle();
        SearchView searchView = activity.findViewById(R.id.action_search);
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        TextView query = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        query.setText("和");
        idle();
        assertEquals(2, ((GridView) activity.findViewById(R.id.view_gridview)).getCount());
        Thread.sleep(1100); // history times are kept to the second
        query.setText("永");
        idle();

        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 3, 0);
        idle();
        GridView grid = activity.findViewById(R.id.view_gridview);
        assertEquals(3, grid.getCount());
        assertEquals("永", hanzi(grid, 0));
        assertEquals("和", hanzi(grid, 2));

        shadowOf(grid).performItemClick(2);
        idle();
        android.view.View header = activity.getSupportActionBar().getCustomView();
        assertEquals("和", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("3/3", ((TextView) header.findViewById(R.id.page_number)).getText().toString());
    }

    private static String hanzi(GridView grid, int position) {
        return ((TextView) grid.getChildAt(position).findViewById(R.id.imageDesc)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
