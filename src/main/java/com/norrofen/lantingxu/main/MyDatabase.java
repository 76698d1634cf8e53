/*
 * Wraps a SQLite database bundled with the app and opened through SQLiteAssetHelper. It looks up
 * characters in the ziku table and stores user data: history, favorites, bookmarks, per-wid linmo
 * counts and jilian entries. Text input first passes through fanTojianString, which maps each
 * character through the fantojian table, and is then matched against the hanzi or jianti columns.
 * Most reads use the cached readable handle and writes the cached writable one, while some methods
 * call getReadableDatabase() again. Each query copies its cursor rows into item objects and closes
 * the cursor before returning.
 */
package com.norrofen.lantingxu.main;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.norrofen.lantingxu.bookmark.BookmarkItem;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.favorite.FavoriteItem;
import com.norrofen.lantingxu.history.HistoryItem;
import com.norrofen.lantingxu.jizi.JiziImageItem;
import com.norrofen.lantingxu.jizi.JiziItem;
import com.norrofen.lantingxu.utilities.Utilities;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.util.ArrayList;
import java.util.List;

public class MyDatabase extends SQLiteAssetHelper {

    private static final String DATABASE_NAME = "jiyuzhaiapp.db";
    /**
     * Passed to the helper, which compares it with the version stored in the installed database
     * when it opens.
     */
    private static final int DATABASE_VERSION = 1;    // Database Version

    /**
     * Table names spliced into the format-built queries; ziku is written literally inside its own
     * queries.
     */
    private final String HISTORY_TABLE = "history";
    private final String FAVORITE_TABLE = "favorite";
    private final String BOOKMARK_TABLE = "bookmark";
    private final String FANTOJIAN_TABLE = "fantojian";
    private final String JILIAN_TABLE = "jilian";
    private final String STATISTICS_TABLE = "statistics";

    /**
     * One shared helper for the whole process, created lazily by getInstance.
     */
    private static MyDatabase instance; // Database Helper
    private SQLiteDatabase readableDB;
    private SQLiteDatabase writeableDB;

    /**
     * Opens both handles at construction, so the first call to getInstance does the opening work,
     * including SQLiteAssetHelper copying the bundled database into place on first use.
     */
    private MyDatabase(Context ctx){
        super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
        readableDB = getReadableDatabase();
        writeableDB = getWritableDatabase();
    }

    /**
     * Synchronized so that concurrent first calls cannot build two helpers; the context given on
     * the first call is the one kept, and later contexts are ignored.
     */
    public static synchronized MyDatabase getInstance(Context ctx){
        if (instance == null) instance = new MyDatabase(ctx);
        return instance;
    }

    /**
     * Both sort keys are cast to integers so that numbering stays numeric: page "10" sorts after
     * page "9", not before "2" as text ordering would put it.
     */
    public List<DanziItem> selectAllWords() {
        List<DanziItem> result = new ArrayList<>();
        Cursor cursor = readableDB.rawQuery("SELECT * FROM ziku order by CAST(yehao as integer), CAST(zihao as integer)", null);
        if(cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("wid"));
                String danzi = cursor.getString(cursor.getColumnIndex("hanzi"));
                DanziItem p = new DanziItem(id, danzi);
                result.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    /**
     * Returns every ziku row matching each character, in input order, so one character can yield
     * several items and a character with no match yields none.
     */
    public List<DanziItem> selectWords(String words) {
        String converted = fanTojianString(words);
        List<DanziItem> res = new ArrayList<>();
        // The lookahead "(?!^)" splits between every pair of characters without dropping any, so
        // "abc" becomes ["a", "b", "c"].
        for (String w : converted.split("(?!^)")) {
            String query = "SELECT * FROM ziku WHERE hanzi = ? or jianti = ?";
            Cursor csr = readableDB.rawQuery(query, new String[]{w, w});
            if (csr.moveToFirst()) {
                do {
                    String id = csr.getString(csr.getColumnIndex("wid"));
                    String danzi = csr.getString(csr.getColumnIndex("hanzi"));
                    DanziItem p = new DanziItem(id, danzi);
                    res.add(p);
                } while (csr.moveToNext());
            }
            csr.close();
        }
        return res;
    }

    /**
     * The page number is formatted straight into the SQL text and rows are ordered by zihao as an
     * integer; a page with no rows gives an empty list.
     */
    public List<DanziItem> selectWordsByPage(int page) {
        List<DanziItem> res = new ArrayList<>();
        String query = String.format("SELECT * FROM ziku WHERE yehao = %s order by CAST(zihao as integer)", String.valueOf(page));
        Cursor cursor = readableDB.rawQuery(query, null);
        if(cursor.moveToFirst()) {
            do {
                String id = cursor.getString(cursor.getColumnIndex("wid"));
                String danzi = cursor.getString(cursor.getColumnIndex("hanzi"));
                DanziItem p = new DanziItem(id, danzi);
                res.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Unlike selectWords, this returns exactly one item per input character, so a three-character
     * input always gives three items in the same positions.
     */
    public List<JiziImageItem> queryWidByString(String words) {
        // convert traditional chinese to simplified chinese
        String converted = fanTojianString(words);
        List<JiziImageItem>result = new ArrayList<>();
        // for each character in string
        for (final String word : converted.split("(?!^)")) {
            // query wid from database
            String query = "SELECT wid, hanzi FROM ziku WHERE hanzi = ? or jianti = ? LIMIT 0, 1";
            // LIMIT 0, 1 keeps only the first matching row when a character matches several.
            Cursor cursor = readableDB.rawQuery(query, new String[]{word, word});
            JiziImageItem item;
            if(cursor.moveToFirst()) {
                String id = cursor.getString(cursor.getColumnIndex("wid"));
                String danzi = cursor.getString(cursor.getColumnIndex("hanzi"));
                item = new JiziImageItem(id, danzi);
            } else {
                // An unmatched character still gets an item, with wid "empty", so that positions
                // stay aligned with the input.
                item = new JiziImageItem("empty", word);
            }
            result.add(item);
            cursor.close();
        }
        return result;
    }

    // History Manager
    public void insertHistory(String word) {
        // Adds a new row on every call without checking whether the word is already stored; a
        // failed insert, signalled by -1, is only logged.
        String time = Utilities.getCurrentTimeString();
        ContentValues newRow = new ContentValues();
        newRow.put("hanzi", word);
        newRow.put("ctime", time);
        long result = writeableDB.insert(HISTORY_TABLE,null ,newRow);
        if(result == -1)
            Log.i("zdd:", "insert to history error!");
    }
    /**
     * Sets ctime to the current time on every history row whose hanzi equals word, so a caller can
     * refresh an existing entry instead of inserting another.
     */
    public boolean updateHistory(String word) {
        String time = Utilities.getCurrentTimeString();
        ContentValues newRow = new ContentValues();
        newRow.put("ctime", time);
        String where = "hanzi=?";
        String[] value = {word};
        return writeableDB.update(HISTORY_TABLE,newRow, where, value) != -1;
    }
    /**
     * True when at least one history row has this exact hanzi; the word is compared as given,
     * without simplified conversion.
     */
    public boolean hasHistory(String word) {
        String query = "SELECT * FROM " + HISTORY_TABLE + " WHERE hanzi=?";
        Cursor cursor = readableDB.rawQuery(query, new String[]{word});
        boolean temp = cursor.moveToFirst();
        cursor.close();
        return temp;
    }
    public List<HistoryItem> selectAllHistory() {
        // Newest first; any ctime that SQLite's datetime() cannot parse becomes NULL, and those
        // rows sort last in descending order.
        String sqlQuery = "SELECT * from history ORDER BY datetime(ctime) DESC";
        Cursor cursor = readableDB.rawQuery(sqlQuery, null);
        List<HistoryItem> res = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                String word = cursor.getString(cursor.getColumnIndex("hanzi"));
                String time = cursor.getString(cursor.getColumnIndex("ctime"));
                HistoryItem p = new HistoryItem(word, time);
                res.add(p);
            } while(cursor.moveToNext());
        }
        cursor.close();
        return res;
    }
    public void deleteHistroyByHanzi(String word) {
        String[] wherearg = {word};
        // Removes every history row for the word, including duplicates left by repeated
        // insertHistory calls.
        writeableDB.delete(HISTORY_TABLE, "hanzi=?", wherearg);
    }
    public void deleteAllHistory() {
        writeableDB.delete(HISTORY_TABLE, null, null);
    }
    public boolean historyTableEmpty() {
        // Returns true when the table has no rows; LIMIT 0, 1 stops the scan after the first row
        // is found.
        String Query = String.format("SELECT * FROM %s LIMIT 0, 1", HISTORY_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(Query, null);
        boolean temp = !cursor.moveToFirst();
        cursor.close();
        return temp;
    }

    // Favorite Manager
    public void insertFavorite(String wid) {
        // As with history, no duplicate check is made here; hasFavorite lets a caller test for the
        // wid first.
        String time = Utilities.getCurrentTimeString();
        ContentValues newRow = new ContentValues();
        newRow.put("wid", wid);
        newRow.put("ctime", time);
        long result = writeableDB.insert(FAVORITE_TABLE,null ,newRow);
        if(result == -1)
            Log.i("zdd:", "insert to favorite error!");
    }

    /**
     * True when at least one favorite row has this wid.
     */
    public boolean hasFavorite(String wid) {
        String query = "SELECT * FROM " + FAVORITE_TABLE + " WHERE wid = ?";
        String[] value = {wid};
        Cursor cursor = readableDB.rawQuery(query, value);
        boolean temp = cursor.moveToFirst();
        cursor.close();
        return temp;
    }
    public List<FavoriteItem> selectAllFavorites() {
        StringBuilder sb = new StringBuilder();
        // The inner join drops any favorite whose wid has no row in ziku, and it supplies the
        // hanzi shown for each favorite.
        sb.append("SELECT * FROM ziku z ");
        sb.append("INNER JOIN favorite f ");
        sb.append("ON f.wid=z.wid ORDER BY f.ctime DESC");
        Cursor cursor = readableDB.rawQuery(sb.toString(), null);
        List<FavoriteItem>  res = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                // Both tables have a wid column, but the join condition makes them equal, so
                // whichever one getColumnIndex picks gives the same value.
                String wid = cursor.getString(cursor.getColumnIndex("wid"));
                String hanzi = cursor.getString(cursor.getColumnIndex("hanzi"));
                String time = cursor.getString(cursor.getColumnIndex("ctime"));
                FavoriteItem p = new FavoriteItem(wid, hanzi, time);
                res.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }
    public boolean favoriteTableEmpty() {
        // Same check as historyTableEmpty: true only when the favorite table has no rows.
        String Query = String.format("SELECT * FROM %s LIMIT 0, 1", FAVORITE_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(Query, null);
        boolean temp = !cursor.moveToFirst();
        cursor.close();
        return temp;
    }
    public void deleteFavoritesByWid(String wid) {
        String[] wherearg = {wid};
        // Removes every favorite row for this wid.
        writeableDB.delete(FAVORITE_TABLE, "wid=?", wherearg);
    }
    public void deleteAllFavorites() {
        writeableDB.delete(FAVORITE_TABLE, null, null);
    }

    public List<BookmarkItem> queryAllBookmark() {
        // Bookmarks newest first by ctime, with pageindex read as an int.
        String query = String.format("SELECT * FROM %s ORDER BY ctime DESC", BOOKMARK_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        ArrayList<BookmarkItem> Books = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                int page = cursor.getInt(cursor.getColumnIndex("pageindex"));
                String time = cursor.getString(cursor.getColumnIndex("ctime"));
                BookmarkItem Book = new BookmarkItem(page, time);
                Books.add(Book);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return Books;
    }
    /**
     * Inserts without checking for an existing row, so bookmarkExists is the way to avoid a
     * duplicate page; returns false when insert reports -1.
     */
    public boolean insertBookmark(int page) {
        ContentValues cv = new ContentValues();
        cv.put("pageindex", page);
        cv.put("ctime", Utilities.getCurrentTimeString());
        long result = writeableDB.insert(BOOKMARK_TABLE, null, cv);
        return result != -1;
    }
    /**
     * The page is bound as text and compared with pageindex, removing every bookmark for that
     * page.
     */
    public boolean deleteBookmark(int page) {
        String [] pageArr ={String.valueOf(page)};
        long result = writeableDB.delete(BOOKMARK_TABLE,"pageindex = ?", pageArr);
        return result != -1;
    }
    public boolean deleteAllBookmark() {
        // Clears the whole bookmark table.
        long result = writeableDB.delete(BOOKMARK_TABLE,null,null);
        return result != -1;
    }

    /**
     * True when any bookmark has this page index; only one row is fetched.
     */
    public boolean bookmarkExists(int pageIndex) {
        String query = String.format("SELECT * FROM %s WHERE pageindex = ? LIMIT 0, 1", BOOKMARK_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        String[] pageName = {String.valueOf(pageIndex)};
        Cursor cursor = db.rawQuery(query, pageName);
        boolean res = cursor.moveToFirst();
        cursor.close();
        return res;
    }
    public boolean bookmarkTableEmpty() {
        // True when the bookmark table has no rows.
        String query = String.format("SELECT pageindex FROM %s LIMIT 0, 1", BOOKMARK_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);
        boolean res = !cursor.moveToFirst();
        cursor.close();
        return res;
    }

    /**
     * Converts the whole input and matches it as one value, so it finds a wid only when the
     * converted string equals a hanzi or jianti cell, normally a single character; it returns the
     * first match's wid, or "" when nothing matches.
     */
    public String getWidByHanzi(String word) {
        // convert traditional chinese to simplified chinese
        String converted = fanTojianString(word);
        // query wid from database
        String query = "SELECT wid FROM ziku WHERE hanzi = ? or jianti = ?";
        Cursor cursor = readableDB.rawQuery(query, new String[]{converted, converted});
        String res = "";
        if(cursor.moveToFirst()) {
            res = cursor.getString(cursor.getColumnIndex("wid"));
        }
        cursor.close();
        return res;
    }

    /**
     * True when a statistics row already exists for this wid, which tells a caller whether to
     * insert or update.
     */
    public boolean existsLinmoCount(String wid) {
        String query = String.format("SELECT * FROM %s WHERE wid = ?", STATISTICS_TABLE);
        String[] value = {wid};
        Cursor cursor = readableDB.rawQuery(query, value);
        boolean temp = cursor.moveToFirst();
        cursor.close();
        return temp;
    }
    /**
     * A new statistics row starts at 1, counting the current use.
     */
    public boolean insertLinmoCount(String wid){
        ContentValues newRow = new ContentValues();
        newRow.put("wid", wid);
        newRow.put("linmo_count", 1);
        long result = writeableDB.insert(STATISTICS_TABLE,null ,newRow);
        return result != -1;
    }
    /**
     * Reads the count and writes it back plus one, so a stored 4 becomes 5. With no row,
     * getLinmoCount gives 0 and the update matches no rows, so insertLinmoCount must create the
     * row first.
     */
    public boolean updateLinmoCount(String wid) {
        int currentCount = getLinmoCount(wid);
        ContentValues newRow = new ContentValues();
        newRow.put("linmo_count", currentCount + 1);
        String where = "wid = ?";
        String[] value = {wid};
        long result = writeableDB.update(STATISTICS_TABLE,newRow, where, value);
        return result != -1;
    }
    /**
     * Returns 0 when the wid has no statistics row.
     */
    public int getLinmoCount(String wid) {
        String query = String.format("SELECT linmo_count FROM %s WHERE wid = ?", STATISTICS_TABLE);
        String[] value = {wid};
        Cursor cursor = readableDB.rawQuery(query, value);
        int res = 0;
        if(cursor.moveToFirst()) {
            res = cursor.getInt(cursor.getColumnIndex("linmo_count"));
        }
        cursor.close();
        return res;
    }

    /**
     * The id comes from the caller, for example from getNextJilianId, rather than being generated
     * by the table.
     */
    public boolean insertJilian(JiziItem item){
        ContentValues newRow = new ContentValues();
        newRow.put("id", item.getId());
        newRow.put("fanti", item.getFanti());
        newRow.put("jianti", item.getJianti());
        newRow.put("type", item.getType());
        newRow.put("ctime", item.getcTime());
        newRow.put("latime", item.getLaTime());
        newRow.put("viewcount", item.getViewCount());
        newRow.put("source", item.getSource());
        long result = writeableDB.insert(JILIAN_TABLE,null ,newRow);
        return result != -1;
    }
    /**
     * Returns one more than the highest stored id, so ids 3 and 7 give 8; an empty table gives 0.
     */
    public int getNextJilianId(){
        String sqlQuery = String.format("SELECT id FROM %s ORDER BY id DESC LIMIT 0, 1", JILIAN_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);
        int next = 0;
        if (cursor.moveToFirst()) {
            next = cursor.getInt(cursor.getColumnIndex("id")) + 1;
        }
        cursor.close();
        return next;
    }
    public List<JiziItem> queryAllJilian(){
        // All jilian rows, newest ctime first, each mapped field by field into a JiziItem.
        String sqlQuery = String.format("SELECT * FROM %s ORDER BY ctime DESC", JILIAN_TABLE);
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, null);
        List<JiziItem> res = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String fanti = cursor.getString(cursor.getColumnIndex("fanti"));
                String jianti = cursor.getString(cursor.getColumnIndex("jianti"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String ctime = cursor.getString(cursor.getColumnIndex("ctime"));
                String latime = cursor.getString(cursor.getColumnIndex("latime"));
                int viewcount = cursor.getInt(cursor.getColumnIndex("viewcount"));
                String source = cursor.getString(cursor.getColumnIndex("source"));
                JiziItem p = new JiziItem(id, fanti, jianti, type, source, ctime, latime, viewcount);
                res.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    /**
     * Converts the input to simplified form and then does a substring match on either column, so a
     * converted input "ab" becomes the pattern "%ab%".
     */
    public List<JiziItem> selectJilian(String words){
        String converted = fanTojianString(words);
        String sqlQuery = String.format("SELECT * FROM %s WHERE fanti like ? or jianti like ? ORDER BY ctime DESC", JILIAN_TABLE);
        String pattern = "%" + converted + "%";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(sqlQuery, new String[]{pattern, pattern});
        List<JiziItem> res = new ArrayList<>();
        if(cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String fanti = cursor.getString(cursor.getColumnIndex("fanti"));
                String jianti = cursor.getString(cursor.getColumnIndex("jianti"));
                String type = cursor.getString(cursor.getColumnIndex("type"));
                String ctime = cursor.getString(cursor.getColumnIndex("ctime"));
                String latime = cursor.getString(cursor.getColumnIndex("latime"));
                int viewcount = cursor.getInt(cursor.getColumnIndex("viewcount"));
                String source = cursor.getString(cursor.getColumnIndex("source"));
                JiziItem p = new JiziItem(id, fanti, jianti, type, source, ctime, latime, viewcount);
                res.add(p);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return res;
    }

    public boolean deleteJilian(int id){
        String [] pageArr ={String.valueOf(id)};
        // Removes the jilian row or rows with this id.
        long result = writeableDB.delete(JILIAN_TABLE,"id = ?", pageArr);
        return result != -1;
    }

    /**
     * Builds the result one character at a time. A Chinese character with a fantojian entry is
     * replaced by its jian value, and every other character is kept as it is.
     */
    public String fanTojianString(String input){
        String output = "";
        // split into single characters and map each traditional one to its simplified form
        for (String x : input.split("(?!^)")) {
            if (Utilities.isChinese(x)) {
                String myquery = String.format("SELECT jian FROM %s WHERE fan = ?", FANTOJIAN_TABLE);
                String[] myvalue = {x};
                // Runs one query per Chinese character, so cost grows with input length.
                Cursor rcCursor = getReadableDatabase().rawQuery(myquery, myvalue);
                if (rcCursor.moveToFirst()) {
                    output += rcCursor.getString(rcCursor.getColumnIndex("jian"));
                } else {
                    output += x;
                }
                rcCursor.close();
            } else {
                output += x;
            }
        }
        return output;
    }
}
