/*
 * Binds a list of bookmarks to rows of the bookmark list layout, showing a fixed title, the page
 * position and the bookmark's date and time. The list is held by reference, so clear() empties the
 * caller's list, and the fragment refills that same list before notifying the adapter. Recycled
 * rows keep their view lookups in a ViewHolder tag.
 */
package com.norrofen.lantingxu.bookmark;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norrofen.lantingxu.R;

import java.util.List;

class BookmarkAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater l_Inflater;
	private List<BookmarkItem> itemList;

	BookmarkAdapter(Context context, List<BookmarkItem> itemList) {
    	this.context = context;
    	l_Inflater = LayoutInflater.from(context);
    	this.itemList = itemList;
	}

	public void clear() {
		itemList.clear();
	}
	
	public int getCount() {
        return itemList.size();
    }

    public Object getItem(int position) {
        return itemList.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A new row is inflated only when there is no recycled view. A recycled view already carries
     * its ViewHolder, so findViewById runs once per row view.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = l_Inflater.inflate(R.layout.listitem_bookmark, parent, false);
            holder = new ViewHolder();
            
            holder.beitie = convertView.findViewById(R.id.beitie);
            holder.pageInfo = convertView.findViewById(R.id.page_info);
            holder.date = convertView.findViewById(R.id.bookmark_date);
            holder.time = convertView.findViewById(R.id.bookmark_time);
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        BookmarkItem bookmarkItem = itemList.get(position);
        
        holder.beitie.setText(R.string.app_name);
        int pageCount = context.getResources().getInteger(R.integer.beitie_page_count);
        // Page index 3 is shown as "3/" followed by the page-count resource.
        String text = bookmarkItem.getPageIndex() + "/" + String.valueOf(pageCount);
        holder.pageInfo.setText(text);
        // ctime must hold a date and a time separated by a space, and the time must contain a
        // colon. Otherwise the index or the substring call below throws.
        String[] dateTimeArray = bookmarkItem.getCtime().split(" ");
        holder.date.setText(dateTimeArray[0]);
        String timeWithSeconds = dateTimeArray[1];
        // The text after the last colon is cut off, so "14:05:33" is shown as "14:05".
        String time = timeWithSeconds.substring(0, timeWithSeconds.lastIndexOf(":"));
        holder.time.setText(time);
        return convertView;
    }

    private class ViewHolder {
        TextView beitie;
        TextView pageInfo;
        TextView date;
        TextView time;
    }
}
