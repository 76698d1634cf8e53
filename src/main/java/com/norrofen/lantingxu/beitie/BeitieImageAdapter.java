/*
 * Feeds a grid of page thumbnails: each cell is inflated once and reused through a ViewHolder tag.
 * getView builds the page image URI from the item's id and hands it to the shared ImageLoader with
 * this adapter's display options. The list is held by reference, not copied, so the caller changes
 * it and then notifies the adapter; the count and items always read it live.
 */
package com.norrofen.lantingxu.beitie;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * Grid adapter of page thumbnails over a list owned by the caller.
 */
public class BeitieImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<BeitieImageItem> itemList;
    private DisplayImageOptions options;

    public BeitieImageAdapter(Context context, List<BeitieImageItem> list) {
        inflater = LayoutInflater.from(context);
        itemList = list;
        // Same placeholders as the danzi grid. The default scale type decodes each page at about
        // the cell's size, since the full pages are large.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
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
        // A recycled cell already carries its holder in its tag, so findViewById runs only when a
        // cell is first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_beitie, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The item's id alone picks the image; Utilities.buildPageImageUri turns it into the URI
        // the loader fetches.
        String uri = Utilities.buildPageImageUri(itemList.get(position).getId());
        ImageLoader.getInstance().displayImage(uri, holder.image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The failing URI is logged under the tag "error", while the image view itself
                // gets the fail drawable set in the options.
                super.onLoadingFailed(imageUri, view, failReason);
                Log.e("error", imageUri);
            }
        });
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
    }
}
