/*
 * Shows the character images of the search history in a grid, and lets the user open a cell,
 * delete one character's entries or clear them all. onCreateView makes a fresh static itemList,
 * binds a DanziImageAdapter to it and fills it through reloadHistory. Every delete path changes
 * MyDatabase first and then calls reloadHistory again, so the table, the list and the grid stay in
 * step. A tapped cell opens DanziViewPager with the item, its position and the count; the pager
 * reads itemList by that position.
 */
package com.norrofen.lantingxu.history;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziImageAdapter;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.danzi.DanziViewPager;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.Utilities;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the searched characters, newest search first. DanziViewPager opened "from" history reads
 * the static itemList by position.
 */
public class HistoryDanziFragment extends Fragment {
    public static List<DanziItem> itemList;
    private DanziImageAdapter adapter;
    private MyDatabase myDatabase;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_danzi, container, false);
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.history);

        myDatabase = MyDatabase.getInstance(getActivity());
        // A new list on every view creation. The adapter and the pager both use this instance, so
        // reloadHistory clears and refills it instead of assigning a new one.
        itemList = new ArrayList<>();
        adapter = new DanziImageAdapter(getActivity(), itemList);
        reloadHistory();
        GridView gridView = rootView.findViewById(R.id.view_gridview);
        gridView.setAdapter(adapter);
        gridView.setNumColumns(ConfigUtils.getDanziColumnCount(getActivity()));
        // A long press on a cell opens the context menu handled in onContextItemSelected, whose
        // AdapterContextMenuInfo position indexes itemList.
        registerForContextMenu(gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DanziViewPager myViewPager = new DanziViewPager();
                Bundle bundle = new Bundle();
                bundle.putSerializable("danziItem", itemList.get(position));
                bundle.putInt("selectedPageIndex", position);
                bundle.putInt("pageCount", adapter.getCount());
                // "history" makes the pager read this class's static itemList by index, so
                // selectedPageIndex is a position in that list.
                bundle.putString("from", "history");
                myViewPager.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                fragmentTransaction.replace(R.id.container, myViewPager);
                // On the back stack, so Back returns to this grid.
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
                // Runs the replace at once instead of later on the main thread.
                fragmentManager.executePendingTransactions();
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_history, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // An empty history asks nothing.
        if (item.getItemId() == R.id.action_history_deleteall && !myDatabase.historyTableEmpty()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setIcon(Utilities.filterDrawable(getActivity(), getResources().getDrawable(R.drawable.ic_warning_white_24dp)));
            builder.setTitle(getString(R.string.delete));
            builder.setMessage(getString(R.string.delete_all_history_message));
            builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Deletes in the database first; reloadHistory then reads the now empty table
                    // and leaves the grid empty.
                    myDatabase.deleteAllHistory();
                    reloadHistory();
                }
            });
            // With a null listener, Cancel only closes the dialog.
            builder.setNegativeButton(getString(R.string.Cancel), null);
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.contextmenu_history_gridview, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.history_delete) {
            int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
            // Deletion goes by character, not by cell: if one character fills three cells,
            // deleting any one of them drops all three after the reload.
            myDatabase.deleteHistroyByHanzi(itemList.get(position).getHanzi());
            reloadHistory();
            return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Refills itemList in place. Each history word is one character; it gives every place where
     * that very character occurs, as selectWords also matches its other forms.
     */
    private void reloadHistory() {
        // Cleared in place so the adapter's reference to the list stays valid.
        itemList.clear();
        for (HistoryItem historyItem : myDatabase.selectAllHistory()) {
            for (DanziItem item : myDatabase.selectWords(historyItem.getHanzi())) {
                if (item.getHanzi().equals(historyItem.getHanzi())) {
                    itemList.add(item);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }
}
