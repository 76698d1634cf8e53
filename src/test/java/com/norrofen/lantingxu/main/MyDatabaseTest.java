/*
 * Queries the MyDatabase singleton against the bundled data: word order and paging, search by
 * simplified or traditional form, the per-character lookup used for couplets, and the user tables
 * for tracing counts, bookmarks, favourites and couplets. The tests expect those user tables to be
 * empty when they start, for example no tracing count for wid 5 and a next couplet id of 0, so
 * each test relies on beginning with unwritten user tables.
 */
package com.norrofen.lantingxu.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.jizi.JiziImageItem;
import com.norrofen.lantingxu.jizi.JiziItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** MyDatabase's rules that the screens rest on, through the shipped assets/databases/jiyuzhaiapp.db. */
@RunWith(RobolectricTestRunner.class)
public class MyDatabaseTest {

    /**
     * JUnit builds a new test instance for each test, so this field is fetched again every time.
     */
    private final MyDatabase db = MyDatabase.getInstance(RuntimeEnvironment.getApplication());

    @Test
    public void wordsComeInPageOrderAndSearchFindsBothForms() throws Exception {
        List<DanziItem> all = db.selectAllWords();
        for (int i = 0; i < all.size(); i++) {
            // The wids run 1, 2, 3 … in list order, so the order is numeric: index 9 must hold
            // "10", which a text sort would put after "1".
            assertEquals(String.valueOf(i + 1), all.get(i).getWid()); // page 10 after page 9
        }
        assertEquals(324, all.size());
        assertEquals("永", all.get(0).getHanzi());
        List<DanziItem> page10 = db.selectWordsByPage(10);
        // Page 10 holds the consecutive wids 244 to 270: 270 − 244 + 1 = 27 words.
        assertEquals(27, page10.size());
        assertEquals("244", page10.get(0).getWid());
        assertEquals("270", page10.get(26).getWid());

        // 會 is written twice, 稽 once; typed simplified or traditional, both find them
        assertEquals(3, db.selectWords("会稽").size());
        assertEquals("會", db.selectWords("會").get(0).getHanzi());
        assertEquals(2, db.selectWords("會").size());
        // A query with no match returns an empty list, not null.
        assertTrue(db.selectWords("x").isEmpty());

        // One item comes back per character. 蘭 is found with wid 20; 花, absent from the data, gets
        // the wid "empty" and keeps its own hanzi.
        List<JiziImageItem> items = db.queryWidByString("蘭花");
        assertEquals("20", get(items.get(0), "getWid"));
        assertEquals("empty", get(items.get(1), "getWid"));
        assertEquals("花", get(items.get(1), "getHanzi"));
    }

    @Test
    public void userTablesKeepWhatTheScreensWrite() {
        assertFalse(db.existsLinmoCount("5"));
        assertEquals(0, db.getLinmoCount("5"));
        // The insert and then one update give a count of 2.
        db.insertLinmoCount("5");
        db.updateLinmoCount("5");
        assertEquals(2, db.getLinmoCount("5"));
        // Wid "50" has no count, so the lookup matches the whole wid, not a prefix.
        assertEquals(0, db.getLinmoCount("50"));

        assertFalse(db.bookmarkExists(10));
        assertTrue(db.insertBookmark(10));
        assertTrue(db.bookmarkExists(10));
        // Only the inserted page 10 is bookmarked; page 1 is not.
        assertFalse(db.bookmarkExists(1));

        assertFalse(db.hasFavorite("12"));
        db.insertFavorite("12");
        assertTrue(db.hasFavorite("12"));
        assertFalse(db.hasFavorite("1"));
        // The favourite for wid 12 comes back as its character 初.
        assertEquals("初", db.selectAllFavorites().get(0).getHanzi());
    }

    @Test
    public void nextJilianIdFollowsTheHighest() {
        // With no couplets stored, the next id is 0.
        assertEquals(0, db.getNextJilianId());
        db.insertJilian(new JiziItem(0, "羣賢", "群贤", "t", "s", "2020-01-01 00:00:00", "", 0));
        db.insertJilian(new JiziItem(9, "崇山", "崇山", "t", "s", "2020-01-02 00:00:00", "", 0));
        // The next id is the highest id plus one: 9 + 1 = 10, not the row count of 2 plus one.
        assertEquals(10, db.getNextJilianId());
        db.deleteJilian(9);
        // After id 9 is deleted, the highest id is 0, so the next is 1.
        assertEquals(1, db.getNextJilianId());
    }

    /**
     * getDeclaredMethod finds only methods declared on the item's own class, and setAccessible
     * lets a test in another package call that package-private getter.
     */
    private static Object get(Object item, String getter) throws Exception {
        Method m = item.getClass().getDeclaredMethod(getter); // package-private accessor
        m.setAccessible(true);
        return m.invoke(item);
    }
}
