package com.norrofen.lantingxu.favorite;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MyDatabase;

import java.util.List;

/**
 * Display favorite items in a listview, including date, time and picture url.
 */
public class FavoriteFragment extends Fragment {
    private FavoriteAdapter adapter;    // adapter for listview
    private MyDatabase myDatabase;      // instance in MyDatabase
    /**
     * This is static so FavoriteViewPager and its pages can index the same list by position. It is
     * replaced on every onCreateView and shared with the adapter.
     */
    public static List<FavoriteItem> itemList;  // favorite items listed in listview.

    /**
     * Inflate fragment_favorite.xml which contains one listview only. The
     * listitem_favorite.xml is inflated. The listview has emptyview when there
     * is no favorite item record in Favorite table.
     *
     * @param inflater           layout inflater from activity.
     * @param container          view group from activity.
     * @param savedInstanceState
     * @return a view for fragment_favorite.xml.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorite, container, false);

        setHasOptionsMenu(true);

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.favorite);

        myDatabase = MyDatabase.getInstance(getActivity());
        itemList = myDatabase.selectAllFavorites();

        // The adapter keeps this same list instance, so removals and reloads through itemList
        // appear after notifyDataSetChanged.
        adapter = new FavoriteAdapter(getActivity(), itemList);

        ListView listView = view.findViewById(R.id.favorite_listview);
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        listView.setEmptyView(view.findViewById(R.id.empty_view));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FavoriteViewPager viewpager = new FavoriteViewPager();
                Bundle args = new Bundle();
                // The pager indexes FavoriteFragment.itemList with this position and takes
                // pageCount as a fixed count. The list must still hold that many items when the
                // pager builds its pages.
                args.putInt("selectedPageIndex", position);
                args.putInt("pageCount", itemList.size());
                viewpager.setArguments(args);

                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.container, viewpager);
                // The back stack entry is named with the string "null". Back returns to this list.
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
            }
        });

        // This clears the list loaded just above and fills it again from the database, then
        // notifies the adapter.
        reloadFavorite();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Create root menu (inflate menu_favorite.xml).
     *
     * @param menu     menu.
     * @param inflater inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first drops items that other menus added, so only menu_favorite items are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_favorite, menu);
    }

    /**
     * Handle user's selection in root menu.
     *
     * @param item menu item selected by user.
     * @return boolean.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorite_deleteall:
                // The confirmation dialog appears only when the table has rows. An empty table
                // does nothing.
                if (!MyDatabase.getInstance(getActivity()).favoriteTableEmpty()) {
                    deleteAllFavorite();
                }
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Inflate contextmenu_favorite_gridview.xml.
     *
     * @param menu menu.
     * @param view view when contextmenu is inflated.
     * @param menuInfo menuInfo.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        // Only the favorite list gets this context menu.
        if (view.getId() == R.id.favorite_listview) {
            MenuInflater inflater = getActivity().getMenuInflater();
            inflater.inflate(R.menu.contextmenu_favorite_gridview, menu);
        }
    }

    /**
     * Handle user's selection in contextmenu.
     *
     * @param item contextmenu item selected by user.
     * @return boolean
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.favorite_delete:
                // get item position in given MenuItem.
                AdapterView.AdapterContextMenuInfo info =
                        (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                // With no header views added, the row position indexes itemList directly.
                int position = info.position;

                String wid = itemList.get(position).getWid();
                // Every favorite with this wid is removed from the table, but only this one entry
                // is removed from the list.
                MyDatabase.getInstance(getActivity()).deleteFavoritesByWid(wid);
                itemList.remove(position);
                adapter.notifyDataSetChanged();
                return true;
        }
        return super.onContextItemSelected(item);
    }

    /**
     * Reload Favorite table in MyDatabase.
     */
    private void reloadFavorite() {
        // The adapter and itemList hold the same list, so this clear empties itemList. The loop
        // then refills that shared list, which the pager also reads.
        adapter.clear();
        List<FavoriteItem> selectedList = myDatabase.selectAllFavorites();
        for (FavoriteItem item : selectedList) {
            itemList.add(item);
        }
        // refresh listview.
        adapter.notifyDataSetChanged();
    }

    private void deleteAllFavorite() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Drawable drawable = getResources().getDrawable(R.drawable.ic_warning_white_24dp);
        builder.setIcon(filterDrawable(drawable));
        builder.setTitle(getString(R.string.delete));
        builder.setMessage(getString(R.string.delete_all_favorite_message));

        builder.setPositiveButton(getString(R.string.OK), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The reload that follows leaves an empty list, so the empty view is shown.
                myDatabase.deleteAllFavorites();
                reloadFavorite();
            }
        });

        builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Filter input warning drawable.
     *
     * @param drawable input drawable.
     * @return a filtered drawable in given color.
     */
    private Drawable filterDrawable(Drawable drawable) {
        // The drawable passed in is tinted in place and returned as the same object.
        DrawableCompat.setTint(drawable, ContextCompat.getColor(getActivity(), R.color.colorPrimary));
        return drawable;
    }
}
