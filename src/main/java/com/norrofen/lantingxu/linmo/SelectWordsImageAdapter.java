/*
 * Adapter for the selection grid: each cell shows a word's image, loaded asynchronously by
 * Universal Image Loader, and the word's hanzi text. The text is colored by whether
 * SelectedWordsHelper flags that position as selected. The item list is the same object the
 * fragment holds, so the fragment filters it in place and then calls notifyDataSetChanged.
 */
package com.norrofen.lantingxu.linmo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziItem;
import com.norrofen.lantingxu.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class SelectWordsImageAdapter extends BaseAdapter {

    private LayoutInflater    inflater;
    /**
     * Stored as given, so changes made through the fragment's reference show up here after
     * notifyDataSetChanged.
     */
    private List<DanziItem>   itemList;
    private DisplayImageOptions options;
    private Context           context;

    public SelectWordsImageAdapter(Context context, List<DanziItem> itemList) {

        this.context = context;

        inflater = LayoutInflater.from(context);

        this.itemList = itemList;

        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, halving bitmap memory, and
        // ImageScaleType.NONE keeps the decoded size. A null or empty URI shows the picture
        // placeholder, and a failed load shows the error image.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }

    /**
     * Empties the shared list, which the fragment sees as well.
     */
    public void clear() {
        itemList.clear();
    }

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
        // Every item reports id 0, so the id passed to click listeners carries no meaning and
        // handlers rely on the position.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;

        if (view == null) {
            view = inflater.inflate(R.layout.griditem_selectwords, parent, false);

            holder = new ViewHolder();
            holder.image = view.findViewById(R.id.image);
            holder.imageDesc = view.findViewById(R.id.imageDesc);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The color is set from the flags on every bind because views are recycled: a cell reused
        // for another position must take on the highlight state of the position it now shows.
        if (SelectedWordsHelper.getInstance().selectedFlag.containsKey(position) &&
                SelectedWordsHelper.getInstance().selectedFlag.get(position)) {
            holder.imageDesc.setBackgroundResource(R.color.colorPrimary);
            holder.imageDesc.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            holder.imageDesc.setBackgroundResource(android.R.color.white);
            holder.imageDesc.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        DanziItem item = itemList.get(position);
        String imageUri = Utilities.buildWordImageUri(item.getWid());

        ImageLoader.getInstance().displayImage(imageUri, holder.image, options);

        holder.imageDesc.setText(item.getHanzi());

        return view;
    }

    /**
     * Caches the two child views in the cell's tag so findViewById runs only once per inflated
     * cell.
     */
    private static class ViewHolder {
        ImageView image;
        TextView  imageDesc;
    }
}
