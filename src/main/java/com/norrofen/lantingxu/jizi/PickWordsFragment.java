/*
 * Lets the user pick one character from a grid of every word in the database and hands the choice
 * back to the fragment that opened this screen. The chosen position lives in the static
 * selectedWordIndex, which PickWordsImageAdapter reads to paint the highlight, so each change to
 * it is followed by a redraw or a data change. The search box narrows the grid to one character's
 * entries and closing it reloads all words; both refill the list object the adapter holds. OK pops
 * this screen and calls the target's onActivityResult with result code 1.
 */
package com.norrofen.lantingxu.jizi;

import android.app.Fragment;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.SingleToast;

import java.util.List;

public class PickWordsFragment extends Fragment {
    /**
     * -1 means nothing chosen; any other value is a position in itemList. It is static so the
     * adapter can read it, and onResume resets it so an earlier visit's choice does not carry
     * over.
     */
    public static int selectedWordIndex = -1;

    private GridView gridView;
    private List<DanziItem> itemList;
    private PickWordsImageAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so that onCreateOptionsMenu is called to build the search menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jizi_pick_word, container, false);

        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(R.string.select_words);

        itemList = MyDatabase.getInstance(getActivity()).selectAllWords();
        adapter = new PickWordsImageAdapter(getActivity(), itemList);
        gridView = rootView.findViewById(R.id.view_gridview);
        gridView.setFastScrollEnabled(true);
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView imageDescTextView = view.findViewById(R.id.imageDesc);
                // Tapping the chosen cell again clears the choice, and tapping another moves it.
                // Choosing 3 then 7 leaves 7, and invalidateViews redraws every cell so the
                // adapter clears the highlight on 3.
                if (selectedWordIndex == position) {
                    imageDescTextView.setBackgroundResource(android.R.color.white);
                    imageDescTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    selectedWordIndex = -1;
                } else {
                    selectedWordIndex = position;
                    imageDescTextView.setBackgroundResource(R.color.colorPrimary);
                    imageDescTextView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                }
                gridView.invalidateViews();
            }
        });

        TextView cancel = rootView.findViewById(R.id.cancel_button);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {      //将所有颜色置空
                // Only the cells now on screen are repainted here; cells scrolled in later get the
                // plain colours from the adapter because the index is -1.
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    View view = gridView.getChildAt(i);
                    TextView imageDescTextView = view.findViewById(R.id.imageDesc);
                    imageDescTextView.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    imageDescTextView.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                }
                selectedWordIndex = -1;
            }
        });

        TextView ok = rootView.findViewById(R.id.ok_button);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选好确定后
                Intent intent = new Intent();
                // With no selection, the target gets an intent without "selectedWord".
                if (selectedWordIndex >= 0) {
                    intent.putExtra("selectedWord", itemList.get(selectedWordIndex));
                }
                getFragmentManager().popBackStack();
                // The result goes straight to the target fragment set by the opener, with result
                // code 1 whether or not a word was chosen, so a target fragment must be set before
                // this screen opens.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
            }
        });

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        selectedWordIndex = -1;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Cleared after the super call so only this screen's search menu remains.
        menu.clear();

        inflater.inflate(R.menu.menu_selectwords, menu);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // The SearchView takes its searchable configuration from the host activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchWords(newText);
                // Each keystroke filters the grid, and true marks the change as handled.
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                searchWords(query);
                // Returning false lets SearchView also run its default submit action, the search
                // intent built from the searchable info.
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                //重新读取数据库
                reloadWordsFromDB();
                // Returning false lets SearchView go on with its normal close, clearing the query.
                return false;
            }
        });
    }

    private void searchWords(String hanzi) {
        // An empty key (the search text cleared, or restored empty when the menu is rebuilt)
        // shows all words again.
        if (hanzi.isEmpty()) {
            reloadWordsFromDB();
            return;
        }
        // Only a single character is searched: "永" queries the database, while "永和" only shows a
        // toast and leaves the grid as it is.
        if (hanzi.length() > 1) {
            SingleToast.show(getActivity(), getString(R.string.only_one_word_allowed), Toast.LENGTH_SHORT);
            return;
        }
        // Filled in place because the adapter holds this same list object. Assigning a new list
        // would leave the adapter showing the old one. The chosen index no longer applies.
        itemList.clear();
        selectedWordIndex = -1;
        List<DanziItem> searchWords = MyDatabase.getInstance(getActivity()).selectWords(hanzi);
        for (DanziItem danziItem : searchWords) {
            itemList.add(danziItem);
        }
        adapter.notifyDataSetChanged();
    }

    //重新查询数据库
    private void reloadWordsFromDB() {
        // Same in-place refill as searchWords, so the adapter keeps showing the list it was built
        // with.
        itemList.clear();
        selectedWordIndex = -1;
        List<DanziItem> selectAllWords = MyDatabase.getInstance(getActivity()).selectAllWords();
        for (DanziItem danziItem : selectAllWords) {
            itemList.add(danziItem);
        }
        adapter.notifyDataSetChanged();
    }
}
