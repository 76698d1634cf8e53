/*
 * Shows one page image from a URI passed in the arguments, loading it with Universal Image Loader
 * into a TouchImageView. A single tap asks the parent BeitieViewPagerFragment to show its menu.
 * setColorFilter lets the parent switch the image between plain colors and grayscale.
 */
package com.norrofen.lantingxu.beitie;

import android.app.Fragment;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrofen.lantingxu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class BeitieFullImageFragment extends Fragment {
    private TouchImageView touchImageView;
    private DisplayImageOptions options;
    private int filterType = 1;

    public BeitieFullImageFragment() {
    }

    /**
     * Use this factory rather than the bare constructor, because onCreateView reads the URI from
     * the arguments, and arguments are kept when the fragment is recreated.
     */
    public static BeitieFullImageFragment newInstance(String imageUri) {
        final BeitieFullImageFragment fragment = new BeitieFullImageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("imageUri", imageUri);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment: a placeholder drawable for an empty URI, an error drawable on
        // failure, EXIF orientation applied, full 32-bit color, and scaling to the view's exact
        // size.
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beitie_fullimage, container, false);

        Bundle bundle = getArguments();
        String imageUri = bundle.getString("imageUri");
        touchImageView = view.findViewById(R.id.full_image_view);

        // The listener only logs each stage; the loader itself puts the bitmap or the fallback
        // drawable on the view.
        ImageLoader.getInstance().displayImage(imageUri, touchImageView, options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Log.e("image: ", "load start");
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                Log.e("image: ", "load failed");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                Log.e("image: ", "load complete");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Log.e("image: ", "load cancelled");
            }
        });

        touchImageView.setOnMyTouchListener(new TouchImageView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                // Requires this fragment to be a child of a BeitieViewPagerFragment; under any
                // other parent the cast fails.
                BeitieViewPagerFragment parentFragment = (BeitieViewPagerFragment) BeitieFullImageFragment.this.getParentFragment();
                parentFragment.showMenu();

            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(touchImageView != null) {
            // Dropping the drawable releases the view's hold on the loaded bitmap when the
            // fragment is destroyed.
            touchImageView.setImageDrawable(null);
        }
    }

    /**
     * Type 0 removes any filter, and type 1 sets saturation to 0 so the page shows in gray; both
     * reset alpha to 255, fully opaque. Other values are stored but leave the view unchanged. Must
     * run after onCreateView, since touchImageView is null before then.
     */
    public void setColorFilter(int filterType) {
        this.filterType = filterType;

        if (filterType == 0) {
            touchImageView.setColorFilter(null);
            touchImageView.setImageAlpha(255);

        } else if (filterType == 1) {
            // Grayscale
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ColorMatrixColorFilter cf = new ColorMatrixColorFilter(cm);
            touchImageView.setColorFilter(cf);
            touchImageView.setImageAlpha(255);

        }
    }
}
