/*
 * Covers the word picker that adding a couplet opens when the model lacks some of its characters.
 * Each pick confirmed with OK fills the next missing character in order, and OK with nothing
 * picked leaves the couplet unsaved. A search in the picker also drops a choice made earlier. It
 * reuses JiziFragmentTest's openJiziTab, add and idle, so it rests on the same jizi screen setup.
 */
package com.norrofen.lantingxu.jizi;

import static com.norrofen.lantingxu.jizi.JiziFragmentTest.add;
import static com.norrofen.lantingxu.jizi.JiziFragmentTest.idle;
import static com.norrofen.lantingxu.jizi.JiziFragmentTest.openJiziTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Adding a couplet asks for a word for each character the model lacks (明 and 月 here). */
@RunWith(RobolectricTestRunner.class)
public class PickWordsFragmentTest {

    @Test
    public void missingCharactersArePickedAndNothingPickedLeavesItUnsaved() {
        MainActivity activity = openJiziTab();
        add(activity, "清风明月");
        // This first pick fills 明; the picker stays open for 月.
        pick(activity, 0);
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof PickWordsFragment);
        // OK with no cell tapped ends the flow without saving, so the list is empty.
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(0, list.getCount());

        add(activity, "清风明月");
        String first = pick(activity, 0);
        String second = pick(activity, 1);
        assertEquals(1, list.getCount());
        // The saved couplet keeps 清风 and puts the two picks, in order, where 明 and 月 were.
        assertEquals("清风" + first + second, ((JiziItem) list.getItemAtPosition(0)).getFanti());
    }

    @Test
    public void aSearchDropsTheChoiceMadeInTheListBeforeIt() {
        MainActivity activity = openJiziTab();
        add(activity, "清风明月");
        GridView grid = activity.findViewById(R.id.view_gridview);
        // The last visible cell is used. Asserting it is past index 1 means it is not index 0,
        // where the single search result lands.
        int far = grid.getChildCount() - 1;
        assertTrue(far > 1);
        grid.performItemClick(grid.getChildAt(far), far, 0);
        SearchView searchView = activity.findViewById(R.id.action_search);
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setText("永");
        idle();
        assertEquals(1, grid.getCount());
        // The earlier tap did not survive the search, so OK finds nothing picked and no couplet is
        // saved.
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        assertEquals(0, ((ListView) activity.findViewById(R.id.listView)).getCount());
    }

    /**
     * Taps the cell, confirms with OK, then reads that cell's hanzi by position from the same grid
     * object.
     */
    private static String pick(MainActivity activity, int position) {
        GridView grid = activity.findViewById(R.id.view_gridview);
        assertTrue(grid.getCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, 0);
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        return ((DanziItem) grid.getItemAtPosition(position)).getHanzi();
    }
}
