/*
 * Shows every character from the database as an image grid whose column count is saved in config
 * and can be changed from the options menu. A search box refills the grid with matching characters
 * and records each hit in history; closing the search reloads the full set. The static itemList is
 * the same list object the grid adapter holds, and DanziViewPager reads it by position, so after
 * creation it is only cleared and refilled in place. Tapping a cell opens DanziViewPager on that
 * position in place of this screen.
 */
package com.norrofen.lantingxu.danzi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.widget.SearchView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.MiscUtils;
import com.norrofen.lantingxu.utilities.Utilities;

import java.util.List;

public class DanziFragment extends Fragment {
    private DanziImageAdapter adapter;
    private GridView gridView;
    private MyDatabase myDatabase;
    /**
     * Shared by reference with the adapter and read by DanziViewPager. Assigning a new object
     * instead of mutating this one would leave both reading a stale list.
     */
    public static List<DanziItem> itemList;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_danzi, container, false);
        setHasOptionsMenu(true);
        myDatabase = MyDatabase.getInstance(getActivity());
        // Reloaded on each view creation, so the grid starts from the full set whenever the view
        // is rebuilt.
        itemList = MyDatabase.getInstance(getActivity()).selectAllWords();
        adapter = new DanziImageAdapter(getActivity(), itemList);
        gridView = rootView.findViewById(R.id.view_gridview);
        gridView.setAdapter(adapter);
        // The saved count is applied here and also used to tick the matching menu item, so the
        // grid and the menu agree.
        int column = ConfigUtils.getDanziColumnCount(getActivity());
        gridView.setNumColumns(column);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MiscUtils.hideKeyboard(getActivity());
                DanziViewPager myViewPager = new DanziViewPager();
                Bundle bundle = new Bundle();
                // The pager gets the tapped item for its header, the position to open on, and the
                // current count, which fixes how many pages it shows. For example, tapping the
                // third cell of a 40-item search result opens at "3/40".
                bundle.putSerializable("danziItem", itemList.get(position));
                bundle.putInt("selectedPageIndex", position);
                bundle.putInt("pageCount", adapter.getCount());
                // "danzi" tells the pager to read items from this class's itemList rather than the
                // history list.
                bundle.putString("from", "danzi");
                myViewPager.setArguments(bundle);
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                fragmentTransaction.replace(R.id.container, myViewPager);
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
                // Runs the replacement at once instead of waiting for the next pass of the main
                // thread.
                fragmentManager.executePendingTransactions();
            }
        });
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Cleared first so items left by another screen's menu are not merged with this one.
        menu.clear();
        inflater.inflate(R.menu.menu_danzi, menu);
        int column = ConfigUtils.getDanziColumnCount(getActivity());
        // The saved column count doubles as the menu index of the item to tick, so this depends on
        // the order of items in the menu resource.
        MenuItem menuItem = menu.getItem(column);
        menuItem.setChecked(true);
        SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        final SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        searchView.setQueryHint(getString(R.string.search_hint));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                searchWords(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                searchWords(newText);
                return false;
            }
        });

        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                reloadWordsFromDB();
                return false;
            }

        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // Each column option ticks itself and saves the new count; any other item just goes to the
        // superclass.
        if (itemId == R.id.action_one_column) {
            item.setChecked(true);
            setColumnCount(1);
        } else if (itemId == R.id.action_two_column) {
            item.setChecked(true);
            setColumnCount(2);
        } else if (itemId == R.id.action_three_column) {
            item.setChecked(true);
            setColumnCount(3);
        } else if (itemId == R.id.action_four_column) {
            item.setChecked(true);
            setColumnCount(4);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 设置图片列显示模式
     */
    private void setColumnCount(int count) {
        // Takes effect on the visible grid at once. The stored value is what later view and menu
        // creation read back.
        gridView.setNumColumns(count);
        //保存设置
        ConfigUtils.setDanziColumnCount(getActivity(), count);
    }

    /**
     * 搜索字词
     *
     * @param key 搜索关键字
     */
    private void searchWords(String key) {
        // Users below register level 2 may only search one character at a time. A key like "ab"
        // (length 2) opens the purchase prompt and leaves the list untouched, while "a" or an
        // empty key goes on to the database.
        int rl = ConfigUtils.getRegisterLevel(getActivity());
        if (rl < 2) {
            if (key.length() > 1) {
                AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(getActivity());
                localBuilder1.setTitle(getString(R.string.unable_to_search));
                Drawable localDrawable = getResources().getDrawable(R.drawable.ic_warning_white_24dp);
                localDrawable = Utilities.filterDrawable(getActivity(), localDrawable);
                localBuilder1.setIcon(localDrawable);
                localBuilder1.setMessage(getString(R.string.please_buy_advanced_version_to_search_more_words));
                localBuilder1.setPositiveButton(getString(R.string.buy),
                        new DialogInterface.OnClickListener() {
                            @SuppressLint("CommitTransaction")
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                BuyFragment myFragment = new BuyFragment();
                                FragmentManager fragmentManager = getFragmentManager();
                                android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                // Replaces this screen with the purchase screen; the back-stack
                                // entry lets back return to the grid.
                                fragmentTransaction.replace(R.id.container, myFragment);
                                fragmentTransaction.addToBackStack(null);
                                fragmentTransaction.commit();
                            }
                        });
                localBuilder1.setNegativeButton(getString(R.string.Cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                localBuilder1.show();
                return;
            }
        }

        //清空列表
        itemList.clear();
        // The list was cleared before this query, so a search with no matches leaves the grid
        // empty.
        List<DanziItem> words = MyDatabase.getInstance(getActivity()).selectWords(key);
        for (DanziItem item : words) {
            itemList.add(item);
            insertSearchHistory(item.getHanzi());   //保存搜索记录
        }
        // Needed because the adapter holds the same list; without it the grid keeps drawing the
        // rows it had before the change.
        adapter.notifyDataSetChanged();
    }

    /**
     * 记录搜索字符串
     */
    private void insertSearchHistory(String key) {
        // Updates an existing entry instead of inserting a second one for the same character.
        if (myDatabase.hasHistory(key)) {
            myDatabase.updateHistory(key);
        } else {
            myDatabase.insertHistory(key);
        }
    }

    /**
     * Restores every character after the search closes, mutating itemList in place for the same
     * reason searchWords does.
     */
    private void reloadWordsFromDB() {
        itemList.clear();
        List<DanziItem> words = MyDatabase.getInstance(getActivity()).selectAllWords();
        for (DanziItem item : words) {
            itemList.add(item);
        }
        adapter.notifyDataSetChanged();
    }
}
