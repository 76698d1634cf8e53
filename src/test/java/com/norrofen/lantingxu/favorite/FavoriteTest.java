/*
 * Adds the fifth danzi cell as a favorite twice and seeds a second row directly with SQL. It then
 * works the favorite list from drawer position 2: row display, long-press delete, opening a row,
 * the save-to-buy path and delete-all. click and idle drain the main looper after each action, so
 * toasts, dialogs and fragment changes are visible to the next assertion.
 */
package com.norrofen.lantingxu.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.main.MainActivity;
import com.norrofen.lantingxu.main.MyDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Favorite twice; the list: rows, delete one, open (save offers to buy), delete all. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

    @Test
    public void favoriteListDeleteOneOpenDeleteAll() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(activity.findViewById(R.id.danzi));
        shadowOf((GridView) activity.findViewById(R.id.view_gridview)).performItemClick(4);
        idle();
        View favorite = activity.findViewById(R.id.danzi_menu_favorite);
        click(favorite);
        assertEquals(activity.getString(R.string.add_to_favorite_success), ShadowToast.getTextOfLatestToast());
        click(favorite);
        // A second add is refused because the favorite already exists.
        assertEquals(activity.getString(R.string.favorite_alreay_exists), ShadowToast.getTextOfLatestToast());
        // A row for wid 1 at a fixed time, given as two positional values, so its display can be
        // asserted exactly.
        MyDatabase.getInstance(activity).getWritableDatabase().execSQL("INSERT INTO favorite VALUES (?, ?)", new Object[]{"1", "2020-01-02 03:04:05"});

        ListView drawer = activity.findViewById(R.id.drawer_list);
        drawer.performItemClick(null, 2, 0);
        idle();
        ListView list = activity.findViewById(R.id.favorite_listview);
        assertEquals(2, list.getCount());
        // The seeded 2020 row comes second, behind the favorite added just now.
        View row = list.getChildAt(1);
        // Date and time show in separate views, with the time cut to the minute (03:04, no :05),
        // and a linmo count of 0.
        assertEquals("2020-01-02 03:04 0", text(row, R.id.favorite_date) + " "
                + text(row, R.id.favorite_time) + " " + text(row, R.id.linmo_count));

        // Deleting row 0 removes the favorite added through the button and leaves the seeded one.
        list.getChildAt(0).performLongClick();
        idle();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        idle();
        assertEquals(1, list.getCount());
        shadowOf(list).performItemClick(0);
        idle();
        View bar = activity.getSupportActionBar().getCustomView();
        // The remaining favorite opens titled 永, one page of one.
        assertEquals("永 1/1", text(bar, R.id.title) + " " + text(bar, R.id.page_number));
        click(activity.findViewById(R.id.danzi_menu_save));
        // Confirming the unpaid-save dialog puts BuyFragment in the container.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(BuyFragment.class, activity.getFragmentManager().findFragmentById(R.id.container).getClass());

        // Back to the favorite list through the drawer.
        drawer.performItemClick(null, 2, 0);
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_favorite_deleteall);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        // The list is looked up again to count the rows now on screen.
        assertEquals(0, ((ListView) activity.findViewById(R.id.favorite_listview)).getCount());
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View view) {
        view.performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
