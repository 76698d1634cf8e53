/*
 * Grid adapter that shows, for each DanziItem, an image loaded asynchronously by Universal Image
 * Loader from a URI built from the wid, with the hanzi as caption. The list is held by reference,
 * not copied, so changes the owner makes to it appear after notifyDataSetChanged. Rows are
 * recycled through a ViewHolder kept in each view's tag.
 */
package com.norrofen.lantingxu.danzi;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class DanziImageAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<DanziItem> itemList;
    private DisplayImageOptions options;

    public DanziImageAdapter(Context context, List<DanziItem> list) {
        inflater = LayoutInflater.from(context);
        itemList = list;
        // RGB_565 needs 2 bytes per pixel against 4 for ARGB_8888, which halves thumbnail memory.
        // NONE leaves the decoded image unscaled.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .build();
    }

    /**
     * Empties the caller's list as well, since it is the same object.
     */
    void clear() {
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
        // Every row reports id 0, so callers must identify items by position.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // children are cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.griditem_danzi, parent, false);
            holder = new ViewHolder();
            holder.image = convertView.findViewById(R.id.image);
            holder.imageDesc = convertView.findViewById(R.id.imageDesc);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DanziItem item = itemList.get(position);
        String uri = Utilities.buildWordImageUri(item.getWid());

        ImageLoader.getInstance().displayImage(uri, holder.image, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // The error drawable set in options is shown by the loader; this override only
                // adds a log entry with an empty message.
                super.onLoadingFailed(imageUri, view, failReason);
                Log.e("error", "");
            }
        });
        holder.imageDesc.setText(item.getHanzi());
        return convertView;
    }

    private static class ViewHolder {
        ImageView image;
        TextView imageDesc;
    }
}
