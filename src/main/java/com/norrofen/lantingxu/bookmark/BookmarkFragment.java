/*
 * Lists saved bookmarks from the database and lets the user open a bookmarked page, delete one
 * bookmark from the context menu, or delete all after confirming. The list read in onCreateView is
 * the same object the adapter holds. Every change edits it in place and then calls
 * notifyDataSetChanged. Deletions go to the database first, and the in-memory list is then kept in
 * step, either by removing the one row or by reloading everything.
 */
package com.norrofen.lantingxu.bookmark;

import android.app.AlertDialog;
import android.app.Fragment;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.beitie.BeitieViewPagerFragment;
import com.norrofen.lantingxu.main.MyDatabase;

import java.util.List;

public class BookmarkFragment extends Fragment {
	
	private List<BookmarkItem> itemList;
	private BookmarkAdapter adapter;
	private ListView listView;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

    	View rootView = inflater.inflate(R.layout.fragment_bookmark, container, false);
    	
    	setHasOptionsMenu(true);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(R.string.bookmark);
        
        listView = rootView.findViewById(R.id.listView);
        // This list is shared with the adapter. Code that changes bookmarks must change this
        // object rather than replace the field, or the adapter keeps showing the old list.
        itemList = MyDatabase.getInstance(getActivity()).queryAllBookmark();
        adapter = new BookmarkAdapter(getActivity(), itemList);
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.empty_view));
    	registerForContextMenu(listView);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {  
        		
        		int pageCount = getResources().getInteger(R.integer.beitie_page_count);
        		int selectedPageIndex = itemList.get(position).getPageIndex();
        		
        		Fragment instance = new BeitieViewPagerFragment();
        		Bundle args = new Bundle();
                args.putInt("pageCount", pageCount);
        		// The stored page index is passed minus one, so a bookmark on page 1 opens the
        		// pager at position 0.
        		args.putInt("selectedPageIndex", selectedPageIndex - 1);
        		instance.setArguments(args);
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				ft.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
				// The pager fragment is added on top of this one and pushed onto the back stack,
				// so pressing back returns to the bookmark list.
				ft.add(R.id.container, instance);
				ft.addToBackStack("null");
				ft.commit();

        	}
        });
        
        return rootView;
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }

    /**
     * The adapter's clear() empties the shared itemList. Copying into that same list keeps the
     * adapter's reference valid, where assigning a new list would not.
     */
    void reloadBookmark(){
    	adapter.clear();
		List<BookmarkItem> tempItemList = MyDatabase.getInstance(getActivity()).queryAllBookmark();
		for (BookmarkItem bookmarkItem : tempItemList) {
			itemList.add(bookmarkItem);
		}
    	adapter.notifyDataSetChanged();
    }
	
	@Override	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// Clearing first leaves only this fragment's menu items, dropping any the activity added.
		menu.clear();
		inflater.inflate(R.menu.menu_bookmark, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		
		if (id == R.id.action_bookmark_deleteall) {
			boolean bookmarkTableEmpty = MyDatabase.getInstance(getActivity()).bookmarkTableEmpty();
			// The confirmation dialog appears only when there is something to delete.
			if(!bookmarkTableEmpty){
				deleteAllBookmark();
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
	    super.onCreateContextMenu(menu, v, menuInfo);
	    if (v.getId()==R.id.listView) {
	        MenuInflater inflater = getActivity().getMenuInflater();
	        inflater.inflate(R.menu.contextmenu_bookmark_listview, menu);
	    }
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    // The context menu is registered only on the list view, so getMenuInfo carries the
	    // long-pressed adapter position.
	    switch(item.getItemId()) {
	        case R.id.bookmark_delete:
			    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	            int position = info.position;
	            int pageIndex = itemList.get(position).getPageIndex();
				MyDatabase myDatabase = MyDatabase.getInstance(getActivity());
				// The database row is deleted by page index, then the row at the same position is
				// removed from the shared list so the view matches without a requery.
				myDatabase.deleteBookmark(pageIndex);
				itemList.remove(position);
				adapter.notifyDataSetChanged();
	            return true;
	        default:
	            return super.onContextItemSelected(item);
	    }
	}
	
    private void deleteAllBookmark() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setIcon(filterDrawable(getResources().getDrawable(R.drawable.ic_warning_white_24dp)));
        alertDialogBuilder.setTitle(getString(R.string.delete));
        alertDialogBuilder.setMessage(getString(R.string.delete_all_bookmark_message));
        alertDialogBuilder.setPositiveButton(getString(R.string.OK),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
            	
            	MyDatabase myDatabase = MyDatabase.getInstance(getActivity());
            	myDatabase.deleteAllBookmark();
            	// The list is refreshed only after the user confirms, and it is read back from the
            	// database.
            	reloadBookmark();
            }
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int id) {
                dialog.cancel();
            }
        });
        
        alertDialogBuilder.show();
    }
	
	private Drawable filterDrawable(Drawable mDrawable) {
		// The warning icon is tinted with the primary colour before it is used in the dialog.
		DrawableCompat.setTint(mDrawable, ContextCompat.getColor(getActivity(), R.color.colorPrimary));
		return mDrawable;
	}

}
