/*
 * Lists the saved couplets, searches them, deletes one on a long press and builds new ones.
 * itemList is loaded from MyDatabase in onCreateView and bound to an ArrayAdapter; search, close,
 * delete and save all change that same list and notify the adapter. Adding a couplet strips its
 * whitespace, stores it in JiziHelper and runs pickOrSave, which opens PickWordsFragment for each
 * character without an image. Each pick returns through onActivityResult, which writes the chosen
 * character into JiziHelper.jilianWordsArray and resumes the scan one place further, until the
 * couplet is saved and the list reloaded.
 */
package com.norrofen.lantingxu.jizi;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;

import java.util.List;

/**
 * The jizi tab: list of the saved couplets. The static itemList is read by position from
 * JiziViewPager while the pager is shown.
 */
public class JiziFragment extends Fragment {
    public static List<JiziItem> itemList;
    private ArrayAdapter<JiziItem> adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_jizi, container, false);
        setHasOptionsMenu(true);
        // Replaces the static list on each view creation; the adapter below holds this instance.
        itemList = MyDatabase.getInstance(getActivity()).queryAllJilian();
        // Each row shows the couplet text.
        adapter = new ArrayAdapter<JiziItem>(getActivity(), R.layout.listitem_jizi, R.id.jilian_text, itemList) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView) super.getView(position, convertView, parent);
                // The row shows the fanti form, set over whatever the ArrayAdapter's default
                // binding put into the TextView.
                textView.setText(getItem(position).getFanti());
                return textView;
            }
        };
        ListView listView = rootView.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Below level 2 only the first couplets open; the pager checks the swipes.
                if (ConfigUtils.getRegisterLevel(getActivity()) < 2
                        && position + 1 >= ConfigUtils.FREE_JILIAN_COUNT) {
                    // A position p is locked when p + 1 reaches FREE_JILIAN_COUNT. With a count of
                    // 3, positions 0 and 1 open, and position 2 onward shows the unlock dialog.
                    JiziViewPager.showUnlockDialog(JiziFragment.this);
                    return;
                }
                JiziViewPager viewPager = new JiziViewPager();
                Bundle bundle = new Bundle();
                // The pager reads JiziFragment.itemList at this index, so the index refers to the
                // list as it is currently filtered by search.
                bundle.putInt("selectedPageIndex", position);
                bundle.putInt("pageCount", itemList.size());
                viewPager.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                fragmentTransaction.replace(R.id.container, viewPager);
                // On the back stack, so Back returns to the list.
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Drops any items already in the menu before inflating this tab's own.
        menu.clear();
        inflater.inflate(R.menu.menu_jizi, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setQueryHint(getString(R.string.search_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke queries the database again and refills itemList, so list
                // positions follow the filtered result.
                showJilian(MyDatabase.getInstance(getActivity()).selectJilian(newText));
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                showJilian(MyDatabase.getInstance(getActivity()).selectJilian(newText));
                // Returning false leaves the SearchView's own submit handling in place after the
                // list is refilled.
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search restores the full list; returning false keeps the default
                // clearing and closing of the view.
                showJilian(MyDatabase.getInstance(getActivity()).queryAllJilian());
                return false;
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.contextmenu_jizi_listview, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.jilian_delete) {
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            // Removes the row by its id in the database, then removes the same position from
            // itemList. The position is valid there because the list view's adapter is backed by
            // itemList.
            MyDatabase.getInstance(getActivity()).deleteJilian(itemList.get(position).getId());
            itemList.remove(position);
            adapter.notifyDataSetChanged();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Refills itemList in place, which the adapter holds and the pager reads by position.
     */
    private void showJilian(List<JiziItem> items) {
        itemList.clear();
        itemList.addAll(items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_add_jilian) {
            final EditText editText = new EditText(getActivity());
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.add_jilian));
            builder.setView(editText);
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // All whitespace is removed, including any between the two lines. Input of
                    // spaces only becomes empty and just shows a toast.
                    String words = editText.getText().toString().replaceAll("\\s+", "");
                    if (words.isEmpty()) {
                        SingleToast.show(getActivity(), getString(R.string.please_input_jilian), Toast.LENGTH_SHORT);
                        return;
                    }
                    JiziHelper.jilianWords = words;
                    // jilianWords is set first; then stringToArray, called with no argument, fills
                    // the array that pickOrSave walks and onActivityResult edits.
                    JiziHelper.jilianWordsArray = JiziHelper.stringToArray();
                    pickOrSave(0);
                }
            });
            builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Opens PickWordsFragment for the first character from start on that the model lacks (its
     * index is the request code); saves the couplet when none is left.
     */
    private void pickOrSave(int start) {
        MyDatabase myDatabase = MyDatabase.getInstance(getActivity());
        for (int i = start; i < JiziHelper.jilianWordsArray.length; i++) {
            // A character whose wid lookup comes back empty has no image in the model, so the user
            // must pick a replacement for it.
            if (myDatabase.getWidByHanzi(JiziHelper.jilianWordsArray[i]).equals("")) {
                PickWordsFragment pickWordsFragment = new PickWordsFragment();
                // The index i becomes the request code, which tells onActivityResult which array
                // slot the picked character replaces.
                pickWordsFragment.setTargetFragment(JiziFragment.this, i);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                // Added on top of the container, so this fragment is not removed while the pick is
                // made.
                transaction.add(R.id.container, pickWordsFragment);
                transaction.addToBackStack(null);
                transaction.commit();
                // The return stops the scan; the next place is checked only after a result
                // arrives.
                return;
            }
        }
        String words = JiziHelper.arrayToString();
        String time = Utilities.getCurrentTimeString();
        // The new row gets the next id, the joined words, their jianti form from fanTojianString,
        // two null fields, the same time for both timestamps, and 0.
        myDatabase.insertJilian(new JiziItem(myDatabase.getNextJilianId(), words, myDatabase.fanTojianString(words), null, null, time, time, 0));
        // Reloads the full list, which also drops any search filter applied to itemList.
        showJilian(myDatabase.queryAllJilian());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing picked leaves the couplet unsaved.
        if (resultCode == 1 && data.hasExtra("selectedWord")) {
            DanziItem danziItem = (DanziItem) data.getSerializableExtra("selectedWord");
            JiziHelper.jilianWordsArray[requestCode] = danziItem.getHanzi();
            // requestCode is the slot index set in pickOrSave. For example, if the characters at 1
            // and 3 are lacking, pickOrSave(0) opens a picker with code 1; its result calls
            // pickOrSave(2), which opens one with code 3; that result's pickOrSave(4) reaches the
            // save.
            pickOrSave(requestCode + 1);
        }
    }
}
