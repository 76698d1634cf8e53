/*
 * Binds a list of MoreAppItem objects to list rows, one row per item, showing name, version, short
 * description, size and an icon fetched by Universal Image Loader. The adapter keeps the caller's
 * list rather than a copy, so getCount and getView read whatever that list holds when the ListView
 * asks. getView reuses recycled rows through a ViewHolder stored as the row's tag and fills the
 * text fields. It then starts an icon load whose listener toggles the row's progress bar and
 * reports failures through SingleToast.
 */
package com.norrofen.lantingxu.more;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Adapter for more apps
 * Uses UniversalImageLoader
 */

public class MoreAppAdapter extends BaseAdapter {
    /**
     * Caches the child views of one row so a recycled row skips the findViewById lookups; it is
     * saved as the row's tag and read back in getView.
     */
    static class ViewHolder {
        ImageView imageView;
        ProgressBar progressBar;
        TextView appName;
        TextView appVersion;
        TextView simpleDesc;
        TextView appSize;
    }

    private List<MoreAppItem> itemList;
    private LayoutInflater inflater;

    /**
     * Built once per adapter and passed to every icon load. A null or empty icon URL shows the
     * picture drawable and a failed load shows the error drawable. Loaded icons are cached in
     * memory and on disk and drawn without scaling.
     */
    private final DisplayImageOptions options;

    public MoreAppAdapter(Context context, List<MoreAppItem> itemList) {
        this.inflater = LayoutInflater.from(context);
        this.itemList = itemList;

        //prepare for UniversalImageLoader
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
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
    public View getView(int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        View rowView = view;
        // A null view means there is no recycled row. A new row is then inflated without attaching
        // it to the parent, and its holder is created and saved as the tag; otherwise the holder
        // saved earlier is reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.listitem_more, parent, false);
            holder = new ViewHolder();
            holder.imageView = rowView.findViewById(R.id.more_image_view);
            holder.progressBar = rowView.findViewById(R.id.more_image_loading);
            holder.appName = rowView.findViewById(R.id.more_app_name);
            holder.appVersion = rowView.findViewById(R.id.more_app_version);
            holder.simpleDesc = rowView.findViewById(R.id.more_simple_desc);
            holder.appSize = rowView.findViewById(R.id.more_app_size);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        MoreAppItem item = itemList.get(position);

        holder.appName.setText(item.getName());
        // For example, a version of "1.2" is shown as "v 1.2".
        String version = "v " + item.getVersion();
        holder.appVersion.setText(version);
        holder.simpleDesc.setText(item.getSimpleDesc());
        // The size is divided by 1024 and printed with one decimal plus "M": 2560 gives "2.5M" and
        // 1000 gives "1.0M".
        DecimalFormat df = new DecimalFormat("0.0");
        String appSize = df.format(((float) item.getSize()) / 1024) + "M";
        holder.appSize.setText(appSize);

        // The anonymous listener captures this call's holder, so its callbacks act on the progress
        // bar of the row being bound.
        ImageLoader.getInstance().displayImage(item.getIconUrl(), holder.imageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                holder.progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Maps the failure type to a short message shown as a toast; SingleToast cancels
                // any toast still showing, so failures in several rows leave only the latest
                // message on screen.
                String message = null;
                switch (failReason.getType()) {
                    case IO_ERROR:
                        message = "Input/Output error";
                        break;
                    case DECODING_ERROR:
                        message = "Image can't be decoded";
                        break;
                    case NETWORK_DENIED:
                        message = "Downloads are denied";
                        break;
                    case OUT_OF_MEMORY:
                        message = "Out Of Memory error";
                        break;
                    case UNKNOWN:
                        message = "Unknown error";
                        break;
                }
                SingleToast.show(view.getContext(), message, Toast.LENGTH_SHORT);

                // The spinner is hidden on failure as well as on completion, so a finished load
                // hides it whether or not it succeeded.
                holder.progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                holder.progressBar.setVisibility(View.GONE);
            }
        });

        return rowView;
    }
}
