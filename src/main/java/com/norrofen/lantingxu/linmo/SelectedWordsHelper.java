/*
 * Holds one process-wide word selection: the chosen items in order and a map from grid position to
 * selected state. Both are public, edited directly by the fragment and read by the adapter.
 */
package com.norrofen.lantingxu.linmo;

import com.norrofen.lantingxu.danzi.DanziItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectedWordsHelper {

    private static SelectedWordsHelper instance = null;

    public List<DanziItem> danziArray = new ArrayList<>();

    public Map<Integer, Boolean> selectedFlag = new HashMap<>();

    private SelectedWordsHelper() {
    }

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls cannot
     * create two.
     */
    public static synchronized SelectedWordsHelper getInstance() {
        if (instance == null) {
            instance = new SelectedWordsHelper();
        }
        return instance;
    }

    /**
     * Resets both collections together so that the flags and the items stay consistent.
     */
    public void clear () {
        danziArray.clear();
        selectedFlag.clear();
    }
}
