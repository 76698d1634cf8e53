/*
 * Binds a couplet's characters to grid cells, reusing each cell through a ViewHolder tag. A cell
 * whose item's wid is "empty" shows the character as text with no image. Any other wid becomes a
 * word image URI through Utilities.buildWordImageUri and is loaded by the shared ImageLoader with
 * this adapter's options. The list is held by reference, so the caller changes it and then
 * notifies the adapter.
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

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

/**
 * Grid cells of a couplet's character images. A character the model lacks (wid "empty") shows as
 * text on a plain cell.
 */
public class JiziFullViewAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<JiziImageItem> itemList;
    private DisplayImageOptions options;

    public JiziFullViewAdapter(Context context, List<JiziImageItem> itemList) {
        inflater = LayoutInflater.from(context);
        this.itemList = itemList;
        // ImageScaleType.NONE decodes each character image at its full size instead of scaling it
        // down toward the cell, unlike the page grid.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_jizi, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.imageDesc = convertView.findViewById(R.id.imageDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JiziImageItem item = itemList.get(position);
        if (item.getWid().equals("empty")) {
            // Cancels any load still running for this recycled view. Without this, an earlier
            // item's image could be set into this text cell after the text appears.
            ImageLoader.getInstance().cancelDisplayTask(holder.image);
            // Clears the bitmap left over from the cell's previous item.
            holder.image.setImageDrawable(null);
            holder.imageDesc.setText(item.getHanzi());
            holder.imageDesc.setVisibility(View.VISIBLE);
        } else {
            ImageLoader.getInstance().displayImage(Utilities.buildWordImageUri(item.getWid()), holder.image, options);
            // Hides text that a recycled text cell may still show.
            holder.imageDesc.setVisibility(View.GONE);
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView imageDesc;
    }
}
