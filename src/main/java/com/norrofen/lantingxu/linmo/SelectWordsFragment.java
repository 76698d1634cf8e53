/*
 * Shows every word from the database in a grid and lets the user pick a set of them. The choice is
 * kept in the process-wide SelectedWordsHelper, so it outlives this fragment. Taps, select-all and
 * cancel change the helper's position flags and item list, and repaint the visible cells.
 * SelectWordsImageAdapter paints cells from those same flags as they scroll in. The search box
 * refills the shared item list in place, gated by the register level, and the OK button tells the
 * target fragment only whether anything was chosen, then pops back.
 */
package com.norrofen.lantingxu.linmo;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.Utilities;

import java.util.List;

public class SelectWordsFragment extends Fragment {

    /**
     * Shared by reference with the adapter, so it is refilled in place rather than replaced; a new
     * list object would leave the grid showing the old one.
     */
    private List<DanziItem> itemList;
    private SelectWordsImageAdapter adapter;
    private GridView gridView;
    private SelectedWordsHelper selectedWordsHelper;
    /**
     * True after select-all has selected everything, so the next press of that button deselects
     * instead; set back to false by cancel, onResume and view creation.
     */
    private Boolean selectAllButtonClickFlag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework never calls onCreateOptionsMenu, and the search box would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_select_words, container, false);

        // Casts the host, so this fragment must live in an AppCompatActivity that has a support
        // action bar.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.select_words);

        itemList = MyDatabase.getInstance(getActivity()).selectAllWords();

        adapter = new SelectWordsImageAdapter(getActivity(), itemList);

        // The helper is a singleton, so a selection made earlier in the process is still there
        // until onResume clears it.
        selectedWordsHelper = SelectedWordsHelper.getInstance();

        selectAllButtonClickFlag = false;

        gridView = rootView.findViewById(R.id.view_gridview);
        gridView.setFastScrollEnabled(true);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TextView word = view.findViewById(R.id.imageDesc);
                int deletePosition;

                DanziItem item= (DanziItem) adapter.getItem(position);

                // Toggle keyed on grid position, where an absent key counts as unselected. For
                // example, the first tap on position 3 highlights it, stores 3 → true and appends
                // the item; a second tap stores 3 → false and removes that item from danziArray.
                if (selectedWordsHelper.selectedFlag.containsKey(position) &&
                        selectedWordsHelper.selectedFlag.get(position)) {
                    word.setBackgroundResource(android.R.color.white);
                    word.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    selectedWordsHelper.selectedFlag.put(position, false);
                    // indexOf finds the first element equal to the item, and remove(int) then
                    // drops it by that index.
                    deletePosition = selectedWordsHelper.danziArray.indexOf(item);
                    selectedWordsHelper.danziArray.remove(deletePosition);
                } else {
                    word.setBackgroundResource(R.color.colorPrimary);
                    word.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    selectedWordsHelper.selectedFlag.put(position, true);
                    selectedWordsHelper.danziArray.add(item);
                }
            }
        });


        LinearLayout bottomBar = rootView.findViewById(R.id.bottom_bar);

        // disable touch on background grids.
        bottomBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        TextView cancelButton = (android.widget.TextView) rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                selectAllButtonClickFlag = false;

                // Only the cells currently on screen exist as children; off-screen cells get their
                // colors from the cleared flags in the adapter's getView when they scroll in.
                for (int i = 0; i < gridView.getChildCount(); i++) {
                    TextView word = gridView.getChildAt(i).findViewById(R.id.imageDesc);
                    word.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    word.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                }
                selectedWordsHelper.clear();
            }
        });

        TextView okButton = rootView.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent returnIntent = new Intent();
                // Only a yes/no flag travels in the intent; the chosen words themselves stay in
                // SelectedWordsHelper.danziArray for the receiver to read.
                if (selectedWordsHelper.danziArray.size() > 0) {
                    returnIntent.putExtra("wordSelected", true);
                } else {
                    returnIntent.putExtra("wordSelected", false);
                }

                // Calls the target fragment directly with result code 1, so whoever opens this
                // fragment must set a target fragment and request code first.
                getTargetFragment().onActivityResult(getTargetRequestCode(), 1, returnIntent);
                getFragmentManager().popBackStack();
            }
        });

        TextView selectAllButton = (android.widget.TextView) rootView.findViewById(R.id.selectall_button);
        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Deselect branch, doing the same reset as the cancel button.
                if (selectAllButtonClickFlag) {
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        TextView word = gridView.getChildAt(i).findViewById(R.id.imageDesc);
                        word.setBackgroundColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                        word.setTextColor(ContextCompat.getColor(getActivity(), R.color.gray));
                    }
                    selectedWordsHelper.clear();
                } else {
                    int count = adapter.getCount();
                    // Cleared first so that words already picked by single taps are not added a
                    // second time by the loop below.
                    selectedWordsHelper.clear();
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        TextView word = gridView.getChildAt(i).findViewById(R.id.imageDesc);
                        word.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorPrimary));
                        word.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
                    }

                    DanziItem item;
                    // Flags and items cover every adapter position, not only the visible ones. For
                    // example, with 120 words in the list, keys 0 to 119 become true and
                    // danziArray gets 120 entries in list order.
                    for (Integer i = 0; i < count; i++) {
                        selectedWordsHelper.selectedFlag.put(i, true);
                        item = (DanziItem) adapter.getItem(i);
                        selectedWordsHelper.danziArray.add(item);
                    }
                }
                selectAllButtonClickFlag = !selectAllButtonClickFlag;
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Every return to this screen starts with an empty selection, including a resume after the
        // buy screen or another activity.
        selectAllButtonClickFlag = false;
        selectedWordsHelper.clear();

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or by earlier fragments so that only this fragment's
        // menu shows.
        menu.clear();
        inflater.inflate(R.menu.menu_selectwords, menu);

        final SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

        searchView.setQueryHint(getString(R.string.search_hint));

        // display search result
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                searchWords(newText);
                // Returning false lets SearchView also carry out its default submit action;
                // onQueryTextChange returns true because the list has already been filtered on
                // each keystroke.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                searchWords(newText);
                return true;
            }
        });


        // reset word list
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Returning false lets SearchView run its normal close handling after the full
                // list is restored.
                reloadWordsFromDB();
                return false;
            }
        });
    }


    /**
     * Runs on every keystroke and on submit. When a search is refused, it returns before touching
     * the list, so the grid keeps its previous contents. For example, at register level 1 typing
     * one character filters the grid, but typing a second one brings up the dialog.
     */
    private void searchWords(String searchStr) {
        int registerLevel = ConfigUtils.getRegisterLevel(getActivity());
        // below register level 2, only single-character searches are allowed
        if (registerLevel < 2 &&
                searchStr.length() > 1) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.unable_to_search));
            Drawable warningIcon = getResources().getDrawable(R.drawable.ic_warning_white_24dp);
            builder.setIcon (Utilities.filterDrawable(getActivity(), warningIcon));
            builder.setMessage(getString(R.string.please_buy_advanced_version_to_search_more_words));
            builder.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // Replaces whatever is in the activity's container with the buy screen and
                    // adds the change to the back stack, so Back returns here.
                    Fragment newFragment = new BuyFragment();
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, newFragment);

                    // Apply the changes
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            builder.show();
            return;
        } else {
            // Refilled in place because the adapter holds this list reference. The flags of the old
            // positions no longer apply; the words already chosen stay in danziArray.
            itemList.clear();
            selectedWordsHelper.selectedFlag.clear();
            List<DanziItem> items;
            items = MyDatabase.getInstance(getActivity()).selectWords(searchStr);
            for (DanziItem item : items) {
                itemList.add(item);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Undoes a search by refilling the shared list with all words. It drops the position flags,
     * which no longer match the new positions, but keeps the chosen words in danziArray.
     */
    private void reloadWordsFromDB() {
        itemList.clear();
        selectedWordsHelper.selectedFlag.clear();
        List<DanziItem> items;
        items = MyDatabase.getInstance(getActivity()).selectAllWords();
        for (DanziItem item : items) {
            itemList.add(item);
        }
        adapter.notifyDataSetChanged();
    }


}
