/*
 * Fills the word-picking grid: each cell shows a character image loaded by Universal Image Loader
 * from a URI built from the item's wid, with the hanzi as its label. The adapter stores the list
 * it is given, so PickWordsFragment changes that same list in place and then calls
 * notifyDataSetChanged. Each getView sets the label's highlight from
 * PickWordsFragment.selectedWordIndex.
 */
package com.norrofen.lantingxu.jizi;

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

public class PickWordsImageAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private DisplayImageOptions options;
    private Context context;
    private List<DanziItem> itemList;

    public PickWordsImageAdapter(Context context, List<DanziItem> itemList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.itemList = itemList;

        // An empty URI shows the picture placeholder and a failed load shows the error drawable.
        // RGB_565 stores two bytes per pixel instead of four, and NONE leaves the image unscaled.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }

    /**
     * Empties the shared list, so the fragment's itemList is emptied too.
     */
    public void clear() {
        this.itemList.clear();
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A new cell gets a ViewHolder stored as its tag; a recycled cell reuses it and skips the
        // findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_selectwords, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.imageDesc = convertView.findViewById(R.id.imageDesc);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both branches set the colours because a recycled cell may still carry the highlight of
        // the position it showed before.
        if(position == PickWordsFragment.selectedWordIndex) {
            holder.imageDesc.setBackgroundResource(R.color.colorPrimary);
            holder.imageDesc.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        } else {
            holder.imageDesc.setBackgroundResource(android.R.color.white);
            holder.imageDesc.setTextColor(ContextCompat.getColor(context, R.color.gray));
        }

        DanziItem wordItem = itemList.get(position);
        String imageUri = Utilities.buildWordImageUri(wordItem.getWid());
        ImageLoader.getInstance().displayImage(imageUri, holder.image, options);

        // Show name of image on overlay view
        holder.imageDesc.setText(wordItem.getHanzi());
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView imageDesc;
    }
}
