package com.norrofen.lantingxu.favorite;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Adapter for fragment_favorite.xml which displays the favorite items in a
 * list.
 */
public class FavoriteAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context context;
    private List<FavoriteItem> itemList;

    /**
     * Constructor.
     *
     * @param context  activity the adapter located in.
     * @param itemList all the items shown in listview.
     */
    public FavoriteAdapter(Context context, List<FavoriteItem> itemList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemList = itemList;
        // List thumbnails decode as RGB_565 with no scaling, which uses half the memory of
        // ARGB_8888. Placeholders cover an empty URI or a failed load.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }

    /**
     * Clear all the elements in adapter at a time.
     */
    public void clear() {
        // This is the same list instance the caller passed in, so the caller's list is emptied
        // too. Call notifyDataSetChanged afterwards.
        this.itemList.clear();
    }

    /**
     * Number of favorite items shown in listview.
     *
     * @return a non-negative integer.
     */
    @Override
    public int getCount() {
        return itemList.size();
    }

    @Override
    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart. Use the position instead.
        return 0;
    }

    /**
     * Inflate listitem_favorite.xml for each view in listview. View Holder
     * Pattern is applied for better performance.
     *
     * @param position    the location of the specific item selected by user.
     * @param convertView a recyclable view.
     * @param parent      a list view for all favorite items.
     * @return a listitem view inflated from listitem_favorite.xml.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A layout is inflated only when no recycled row is offered. The holder keeps the lookups,
        // so findViewById runs once per row view.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listitem_favorite, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.favorite_image);
            holder.date = convertView.findViewById(R.id.favorite_date);
            holder.time = convertView.findViewById(R.id.favorite_time);
            holder.linmoCount = convertView.findViewById(R.id.linmo_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FavoriteItem item = itemList.get(position);
        String imagePath = Utilities.buildWordImageUri(item.getWid());
        ImageLoader.getInstance().displayImage(imagePath, holder.image, options);

        // cTime must be a date and a time joined by one space, with colons in the time. For
        // example, "<date> 12:34:56" shows the date and "12:34". Without a space, time[1] does not
        // exist.
        String[] time = item.getcTime().split(" ");
        holder.date.setText(time[0]);
        time[1] = time[1].substring(0, time[1].lastIndexOf(":"));   // ss is trimmed to reduce cluster.
        holder.time.setText(time[1]);

        // The count is read from the database each time a row is bound, so it reflects linmo added
        // since the list was loaded.
        int count = MyDatabase.getInstance(context).getLinmoCount(item.getWid());
        holder.linmoCount.setText(String.valueOf(count));

        return convertView;
    }

    /**
     * This class represents the views in listitem_favorite.xml which can be
     * recycled.
     */
    private static class ViewHolder {
        ImageView image;
        TextView date;
        TextView time;
        TextView linmoCount;
    }
}
