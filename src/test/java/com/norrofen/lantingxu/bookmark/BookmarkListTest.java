/*
 * Seeds two bookmarks straight through MyDatabase and opens the bookmark list from drawer position
 * 1. It checks the rows, opens the pager from a row and goes back, then deletes one row through
 * its long-press menu and the rest through delete-all with confirmation. Row order is not
 * asserted: the test remembers which page came first and expects the other one after the single
 * delete.
 */
package com.norrofen.lantingxu.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.main.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Bookmark list from the drawer: rows, open the pager there, delete one, delete all. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkListTest {

    @Test
    public void listOpensPagerDeletesOneAndAll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        MyDatabase db = MyDatabase.getInstance(activity);
        // Bookmarks for pages 3 and 5, which the list shows as 3/12 and 5/12.
        db.insertBookmark(3);
        db.insertBookmark(5);
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 1, 0);
        idle();
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        String first = text(list, 0, R.id.page_info);
        assertTrue(first.equals("3/12") || first.equals("5/12"));
        // The time column shows hours and minutes only, two digits each.
        assertTrue(text(list, 0, R.id.bookmark_time).matches("\\d\\d:\\d\\d"));

        shadowOf(list).performItemClick(0);
        idle();
        TextView counter = activity.getSupportActionBar().getCustomView().findViewById(R.id.page_number);
        // The pager's counter matches the row that opened it.
        assertEquals(first, counter.getText().toString());
        activity.getFragmentManager().popBackStackImmediate(); // Back (Robolectric's onBackPressed only finishes)
        idle();
        // The list is fetched again after going back, so the checks below read the list now on
        // screen.
        list = activity.findViewById(R.id.listView);

        // long press the first row, then "delete" in its context menu
        list.getChildAt(0).performLongClick();
        idle();
        // The context menu is an AlertDialog, and its list view takes the item click.
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(menu.getListView()).performItemClick(0);
        idle();
        // One row is left, holding the page that was not deleted, and the table agrees.
        assertEquals(1, list.getCount());
        assertEquals(first.equals("3/12") ? "5/12" : "3/12", text(list, 0, R.id.page_info));
        assertEquals(1, db.queryAllBookmark().size());

        shadowOf(activity).clickMenuItem(R.id.action_bookmark_deleteall);
        idle();
        // Delete all asks first; the positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, list.getCount());
        assertTrue(db.bookmarkTableEmpty());
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
