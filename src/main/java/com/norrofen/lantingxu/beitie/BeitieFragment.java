/*
 * Lists the beitie pages as a grid whose column count, one to four, is read from and saved to
 * ConfigUtils through the options menu. Tapping a cell replaces the grid with a pager fragment
 * opened at that page. The transaction goes on the back stack so back returns to the grid.
 */
package com.norrofen.lantingxu.beitie;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.ConfigUtils;

import java.util.ArrayList;
import java.util.List;

public class BeitieFragment extends Fragment {
    private List<BeitieImageItem> itemList = new ArrayList<>();
    private BeitieImageAdapter adapter;
    private GridView gridView;


    public BeitieFragment() {}

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beitie, container, false);
        setHasOptionsMenu(true);


        // The fragment instance survives while its view is on the back stack, so onCreateView runs
        // again on return; without clearing, the list would gain a second set of items.
        itemList.clear();
        final int beitiePageCount = getResources().getInteger(R.integer.beitie_page_count);
        // Item ids run from 1 to the page count while grid positions start at 0, so position p
        // shows item p + 1.
        for (int i = 1; i <= beitiePageCount; i++) {
            BeitieImageItem item = new BeitieImageItem(i);
            itemList.add(item);
        }

        adapter = new BeitieImageAdapter(getActivity(), itemList);

        gridView = view.findViewById(R.id.grid_view);
        gridView.setAdapter(adapter);
        int columnCount = ConfigUtils.getBeitieColumnCount(getActivity());
        gridView.setNumColumns(columnCount);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                BeitieViewPagerFragment beitieViewPagerFragment = new BeitieViewPagerFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("pageCount", beitiePageCount);
                // The 0-based grid position is passed unchanged: with 20 pages, tapping the third
                // cell sends pageCount 20 and selectedPageIndex 2.
                bundle.putInt("selectedPageIndex", position);
                beitieViewPagerFragment.setArguments(bundle);
                FragmentManager manager = getFragmentManager();
                FragmentTransaction ft = manager.beginTransaction();
                ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                ft.replace(R.id.container, beitieViewPagerFragment);
                ft.addToBackStack("null");
                ft.commit();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.clear();
        inflater.inflate(R.menu.menu_beitie, menu);

        // Menu items are ordered by column count, starting at one column
        int columnCount = ConfigUtils.getBeitieColumnCount(getActivity());
        // A stored count of 3 checks item index 2, so the count must stay between 1 and the number
        // of menu items.
        menu.getItem(columnCount-1).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is checked by hand to keep the menu in step, and the new count is applied to
        // the grid and saved.
        switch (item.getItemId()) {
            case R.id.action_one_column:
                item.setChecked(true);
                setColumnCount(1);
                break;
            case R.id.action_two_column:
                item.setChecked(true);
                setColumnCount(2);
                break;
            case R.id.action_three_column:
                item.setChecked(true);
                setColumnCount(3);
                break;
            case R.id.action_four_column:
                item.setChecked(true);
                setColumnCount(4);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The grid changes now, and the stored value drives the column count and menu check when the
     * view is next built.
     */
    private void setColumnCount(int columnCount) {
        gridView.setNumColumns(columnCount);
        ConfigUtils.setBeitieColumnCount(getActivity(), columnCount);
    }

}
