/*
 * Drives the jizi tab of a real MainActivity: couplets are typed into the add dialog from the
 * menu, then checked in the list, in the pager a click opens, through search and through
 * long-press delete. The static helpers openJiziTab, add and idle are also used by
 * PickWordsFragmentTest. In every test openJiziTab runs before add, because add needs the jizi
 * screen's menu item. idle follows each click so that queued main-looper work, such as fragment
 * transactions and dialogs, has run before the next lookup or assertion.
 */
package com.norrofen.lantingxu.jizi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.main.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jizi tab: add a couplet from the menu, open it in the pager; unpaid users stop at the fifth; search, delete. */
@RunWith(RobolectricTestRunner.class)
public class JiziFragmentTest {

    @Test
    public void addedCoupletIsListedAndOpensInPager() {
        MainActivity activity = openJiziTab();
        add(activity, "惠风和畅天");
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(1, list.getCount());
        assertEquals("惠风和畅天", ((JiziItem) list.getItemAtPosition(0)).getFanti());

        // Opening a couplet is a fragment change; idle runs it before the page number and grids
        // are read.
        shadowOf(list).performItemClick(0);
        idle();
        assertEquals("1/1", pageNumber(activity));
        GridView images = activity.findViewById(R.id.jilian_grid);
        // two columns, right to left: the first line in the right column; the odd one alone
        assertEquals(5, images.getCount());
        // With five characters, 惠 (the first) is at index 1 and 和 (the third) at index 0, so those
        // two share the top row; 天 (the fifth) is at index 4.
        assertEquals("惠", ((JiziImageItem) images.getItemAtPosition(1)).getHanzi());
        assertEquals("和", ((JiziImageItem) images.getItemAtPosition(0)).getHanzi());
        assertEquals("天", ((JiziImageItem) images.getItemAtPosition(4)).getHanzi());
        GridView text = activity.findViewById(R.id.shiwen_grid);
        // The text grid has one entry more than the five characters, with "|" at index 2, so its
        // positions do not map one-to-one onto the image grid.
        assertEquals(6, text.getCount());
        assertEquals("|", text.getItemAtPosition(2));
    }

    @Test
    public void unpaidUserIsStoppedAtTheFifthCouplet() {
        MainActivity activity = openJiziTab();
        for (String words : new String[]{"惠风", "和畅", "天朗", "气清", "清和"}) {
            add(activity, words);
        }
        ListView list = activity.findViewById(R.id.listView);
        assertEquals(5, list.getCount());
        // Index 4 is the fifth couplet. An unpaid user gets the unable_to_open dialog instead of
        // the pager, so no jizi_viewpager exists yet.
        shadowOf(list).performItemClick(4);
        idle();
        AlertDialog stop = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.unable_to_open), shadowOf(stop).getTitle().toString());
        assertNull(activity.findViewById(R.id.jizi_viewpager));
        // The dialog is dismissed before the next click.
        stop.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The fourth couplet opens. "4/5" shows the pager still counts all five couplets.
        shadowOf(list).performItemClick(3);
        idle();
        assertEquals("4/5", pageNumber(activity));

        ViewPager pager = activity.findViewById(R.id.jizi_viewpager);
        // Paging onto the fifth couplet is refused as well: the dialog shows and the pager returns
        // to item 3, leaving the page number unchanged.
        pager.setCurrentItem(4);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.unable_to_open), shadowOf(dialog).getTitle().toString());
        assertEquals(3, pager.getCurrentItem());
        assertEquals("4/5", pageNumber(activity));
    }

    @Test
    public void searchOpensTheCoupletFoundAndLongPressDeletes() {
        MainActivity activity = openJiziTab();
        add(activity, "惠风和畅");
        add(activity, "天朗氣清"); // typed in traditional characters
        SearchView searchView = activity.findViewById(R.id.action_search);
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        TextView key = searchView.findViewById(androidx.appcompat.R.id.search_src_text);
        key.setText("气"); // simplified
        idle();
        ListView list = activity.findViewById(R.id.listView);
        // Only the second couplet contains the character, and it is found by either its simplified
        // or its traditional form.
        assertEquals(1, list.getCount());
        key.setText("氣"); // traditional
        idle();
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        idle();
        // The first text entry of the opened couplet is its first character.
        assertEquals("天", ((GridView) activity.findViewById(R.id.shiwen_grid)).getItemAtPosition(0));
        activity.getFragmentManager().popBackStackImmediate(); // Back
        idle();

        // The list is looked up again because Back shows the list screen anew.
        list = activity.findViewById(R.id.listView);
        assertEquals(2, list.getCount());
        // A long press on the first visible row opens a dialog whose first entry deletes the
        // couplet.
        list.getChildAt(0).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        idle();
        assertEquals(1, list.getCount());
        // The delete reaches the database as well as the list.
        assertEquals(1, MyDatabase.getInstance(activity).queryAllJilian().size());
    }

    /**
     * setup() takes the activity through create, start and resume; idle then flushes posted work
     * before the tab is clicked.
     */
    static MainActivity openJiziTab() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        activity.findViewById(R.id.jizi).performClick();
        idle();
        return activity;
    }

    /**
     * The dialog's content view is cast to EditText; the positive button saves the typed words.
     */
    static void add(MainActivity activity, String words) {
        shadowOf(activity).clickMenuItem(R.id.action_add_jilian);
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(words);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * The page number sits in the action bar's custom view, not in the fragment layout.
     */
    private static String pageNumber(MainActivity activity) {
        TextView page = activity.getSupportActionBar().getCustomView().findViewById(R.id.page_number);
        return page.getText().toString();
    }

    /**
     * Runs every task queued on the main looper, which Robolectric does not run by itself.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
