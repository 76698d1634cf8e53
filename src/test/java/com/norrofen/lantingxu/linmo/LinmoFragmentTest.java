/*
 * Covers tracing in the linmo tab and from a beitie page. In the linmo tab, characters chosen in a
 * word picker are traced one by one with previous and next arrows. The choice lives in the
 * SelectedWordsHelper singleton, whose danziArray the first test reads directly. The tests check
 * that the arrows show a toast and keep the current character at either end. They also check what
 * the arrows step through after the picker is left by Back, and that a word found by search joins
 * the choice after earlier taps.
 */
package com.norrofen.lantingxu.linmo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Tracing chosen characters (linmo tab) and a page: selection, and arrows that stop at both ends. */
@RunWith(RobolectricTestRunner.class)
public class LinmoFragmentTest {

    @Test
    public void selectedWordsAreTracedAndArrowsStopAtBothEnds() {
        MainActivity activity = start();
        GridView grid = selectWords(activity);
        SelectedWordsHelper helper = SelectedWordsHelper.getInstance();
        activity.findViewById(R.id.selectall_button).performClick();
        // Select-all puts every grid item in the shared choice; cancel empties it.
        assertEquals(grid.getCount(), helper.danziArray.size());
        activity.findViewById(R.id.cancel_button).performClick();
        assertEquals(0, helper.danziArray.size());
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        String first = ((DanziItem) grid.getItemAtPosition(0)).getHanzi();
        String second = ((DanziItem) grid.getItemAtPosition(1)).getHanzi();
        // OK opens tracing at the first chosen character.
        activity.findViewById(R.id.ok_button).performClick();
        idle();

        TextView hanzi = activity.findViewById(R.id.current_hanzi);
        assertEquals(first, hanzi.getText().toString());
        // Previous at index 0 shows the already_first_one toast and does not move.
        click(activity, R.id.previous_arrow);
        assertEquals(activity.getString(R.string.already_first_one), ShadowToast.getTextOfLatestToast());
        assertEquals(first, hanzi.getText().toString());
        click(activity, R.id.next_arrow);
        assertEquals(second, hanzi.getText().toString());
        // With two chosen, a second next is past the end: the already_last_one toast shows and the
        // second character stays.
        click(activity, R.id.next_arrow);
        assertEquals(activity.getString(R.string.already_last_one), ShadowToast.getTextOfLatestToast());
        assertEquals(second, hanzi.getText().toString());
    }

    @Test
    public void arrowsChangeNothingAfterTheWordPickerIsLeftByBack() {
        MainActivity activity = start();
        GridView grid = selectWords(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        // The tracing screen now shows the second character when the picker is opened.
        click(activity, R.id.next_arrow);
        shadowOf(activity).clickMenuItem(R.id.action_select_words); // the picker empties the choice
        idle();
        // Back leaves the picker without OK.
        activity.getFragmentManager().popBackStackImmediate(); // Back
        idle();
        TextView hanzi = activity.findViewById(R.id.current_hanzi);
        // With the choice emptied by the picker, next and previous must both leave this character
        // in place.
        String shown = hanzi.getText().toString();
        click(activity, R.id.next_arrow);
        click(activity, R.id.previous_arrow);
        assertEquals(shown, hanzi.getText().toString());

        // a word tapped in the picker before Back is the only one left, at the first place
        grid = selectWords(activity);
        // Only index 2 is tapped before Back.
        grid.performItemClick(grid.getChildAt(2), 2, 0);
        activity.getFragmentManager().popBackStackImmediate(); // Back
        idle();
        click(activity, R.id.clearImage);
        click(activity, R.id.next_arrow);
        // The expected word is read from the picker grid object kept from before Back.
        assertEquals(((DanziItem) grid.getItemAtPosition(2)).getHanzi(), hanzi.getText().toString());
    }

    @Test
    public void aWordFoundBySearchIsChosenAfterOthersAndTraced() {
        MainActivity activity = start();
        GridView grid = selectWords(activity);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        grid.performItemClick(grid.getChildAt(1), 1, 0);
        SearchView searchView = activity.findViewById(R.id.action_search);
        searchView.findViewById(androidx.appcompat.R.id.search_button).performClick();
        ((TextView) searchView.findViewById(androidx.appcompat.R.id.search_src_text)).setText("之");
        idle();
        // After the search for 之, the found word is at index 0 and is chosen third, after the two
        // earlier taps.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        activity.findViewById(R.id.ok_button).performClick();
        idle();
        // Two nexts from the first character reach the third, the searched word.
        click(activity, R.id.next_arrow);
        click(activity, R.id.next_arrow);
        assertEquals("之", ((TextView) activity.findViewById(R.id.current_hanzi)).getText().toString());
    }

    @Test
    public void pageTracingPreviousArrowSaysFirstAtTheFirstCharacter() {
        MainActivity activity = start();
        // From the beitie tab, the first page's tracing opens at its first character, so previous
        // must give the already_first_one toast.
        activity.findViewById(R.id.beitie).performClick();
        idle();
        shadowOf((GridView) activity.findViewById(R.id.grid_view)).performItemClick(0);
        idle();
        activity.findViewById(R.id.page_menu_linmo).performClick();
        idle();
        click(activity, R.id.previous_arrow);
        assertEquals(activity.getString(R.string.already_first_one), ShadowToast.getTextOfLatestToast());
    }

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the linmo tab's word picker; returns its grid. */
    private static GridView selectWords(MainActivity activity) {
        // The tab is clicked on every call, so the helper also works after Back has left the linmo
        // screens.
        activity.findViewById(R.id.linmo).performClick();
        idle();
        shadowOf(activity).clickMenuItem(R.id.action_select_words);
        idle();
        return activity.findViewById(R.id.view_gridview);
    }

    /**
     * Clicks a view and idles, so toasts and text changes are in place before the asserts.
     */
    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
