/*
 * Covers the danzi search history. Searches typed into the danzi tab's SearchView are recorded.
 * The history screen at drawer position 3 shows one grid cell for each place a searched character
 * occurs, with later searches first. The tests also open the pager from a history cell, check the
 * count for a character that shares its simplified form, and delete history both by long press and
 * by delete-all, which asks for confirmation only when there is something to delete. Fixtures
 * either search through the UI or insert rows into the history table directly.
 */
package com.norrofen.lantingxu.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.main.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Danzi searches, then the history screen (later search first, each character's own places) and its pager; delete. */
@RunWith(RobolectricTestRunner.class)
public class HistoryDanziTest {

    @Test
    public void searchesShowInHistoryNewestFirstAndOpenThePager() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TextView query = danziSearch(activity);
        // Setting the field's text runs the search; 和 gives two cells.
        query.setText("和");
        idle();
        assertEquals(2, ((GridView) activity.findViewById(R.id.view_gridview)).getCount());
        Thread.sleep(1100); // history times are kept to the second
        query.setText("永");
        idle();

        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 3, 0);
        idle();
        GridView grid = activity.findViewById(R.id.view_gridview);
        // Three cells: 永 first, then the two 和, because the later search comes first.
        assertEquals(3, grid.getCount());
        assertEquals("永", hanzi(grid, 0));
        assertEquals("和", hanzi(grid, 2));

        // Position 2 is the second 和; the pager counts all three cells, so the counter reads 3/3.
        shadowOf(grid).performItemClick(2);
        idle();
        android.view.View header = activity.getSupportActionBar().getCustomView();
        assertEquals("和", ((TextView) header.findViewById(R.id.title)).getText().toString());
        assertEquals("3/3", ((TextView) header.findViewById(R.id.page_number)).getText().toString());
    }

    @Test
    public void aCharacterSharingItsSimplifiedFormListsOnlyItsOwnPlaces() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        danziSearch(activity).setText("于"); // one 于, five 於
        idle();
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 3, 0);
        idle();
        // Six cells for that single search, matching the places counted at the search.
        assertEquals(6, ((GridView) activity.findViewById(R.id.view_gridview)).getCount());
    }

    @Test
    public void longPressDeletesOneCharacterAndDeleteAllTheRest() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MyDatabase db = MyDatabase.getInstance(activity);
        // Seeded history with fixed times; 永 is the newer row, so it comes first.
        db.getWritableDatabase().execSQL("INSERT INTO history VALUES (?, ?)", new Object[]{"永", "2020-01-02 03:04:05"});
        db.getWritableDatabase().execSQL("INSERT INTO history VALUES (?, ?)", new Object[]{"和", "2020-01-01 03:04:05"});
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 3, 0);
        idle();
        GridView grid = activity.findViewById(R.id.view_gridview);
        // One 永 cell and two 和 cells.
        assertEquals(3, grid.getCount());

        grid.getChildAt(1).performLongClick(); // a 和
        idle();
        // Item 0 deletes the whole character, so both 和 cells go and the count drops from 3 to 1.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        idle();
        assertEquals(1, grid.getCount());
        assertEquals("永", hanzi(grid, 0));

        shadowOf(activity).clickMenuItem(R.id.action_history_deleteall);
        idle();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // After confirmation the grid is empty.
        assertEquals(0, grid.getCount());
        shadowOf(activity).clickMenuItem(R.id.action_history_deleteall); // empty: asks nothing
        idle();
        // No new dialog appeared, so the latest dialog is still the earlier confirmation.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Opens the danzi tab's search; returns its text field. */
    private static TextView danziSearch(MainActivity activity) {
        activity.findViewById(R.id.danzi).performClick();
        idle();
        SearchView searchView = activity.findViewById(R.id.action_search);
        // The search view starts collapsed; AppCompat's search_button expands it, and
        // search_src_text is its editable field.
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        return searchView.findViewById(androidx.appcompat.R.id.search_src_text);
    }

    private static String hanzi(GridView grid, int position) {
        // imageDesc holds the character shown under each cell.
        return ((TextView) grid.getChildAt(position).findViewById(R.id.imageDesc)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
