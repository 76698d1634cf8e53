/*
 * Shows one favorite character's full image and offers three actions on it: opening
 * DanziLinmoFragment, sharing the image and saving it. The item comes in through the arguments set
 * by newInstance; its wid builds the image URI and, with its hanzi, is passed on to
 * DanziLinmoFragment. Share and save both need write access to external storage; when it is
 * missing, a request is sent with code 101 or 102, and onRequestPermissionsResult resumes the
 * matching action. Saving is also gated by the register level, with a purchase dialog shown below
 * level 2.
 */
package com.norrofen.lantingxu.favorite;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.linmo.DanziLinmoFragment;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

/**
 * Fragment to display full image of a character.
 */
public class FavoriteFullImageFragment extends Fragment {
    /**
     * Holds the full image view; shareImage and saveImage build their bitmap from it, and
     * onDestroy clears it.
     */
    private ImageView imageView;
    /**
     * Read from the arguments in onCreateView and used later by the click handlers.
     */
    private FavoriteItem favoriteItem;

    /**
     * Create a new FullImageFragment instance with given FavoriteItem object.
     *
     * @param favoriteItem the selected favorite item.
     * @return a new FullImageFragment instance.
     */
    public static FavoriteFullImageFragment newInstance(FavoriteItem favoriteItem) {
        // Passing the item through arguments rather than a constructor lets the framework restore
        // it when it re-creates the fragment, since Fragment arguments are saved with its state.
        FavoriteFullImageFragment fragment = new FavoriteFullImageFragment();
        Bundle arg = new Bundle();
        arg.putSerializable("favoriteItem", favoriteItem);
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Inflate fragment_favorite_fullimage.xml.
     *
     * @param inflater           layout inflater from activity.
     * @param container          view group from activity.
     * @param savedInstanceState .
     * @return a view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            favoriteItem = (FavoriteItem) args.getSerializable("favoriteItem");
        }

        View view = inflater.inflate(R.layout.fragment_favorite_fullimage, container, false);

        // load image if the full image is previously downloaded. Otherwise,
        // show target full image on screen.

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        String imagePath = Utilities.buildWordImageUri(favoriteItem.getWid());

        imageView = view.findViewById(R.id.full_image_view);
        // Loads asynchronously into the full image view. An empty URI shows the picture
        // placeholder and a failed load shows the error drawable, with full ARGB_8888 colour and
        // EXACTLY scaling for the large view.
        ImageLoader.getInstance().displayImage(imagePath, imageView, options);

        // This local variable shadows the field, so the field keeps referring to the full image
        // view while the local one is reused for each of the three menu buttons.
        ImageView imageView = view.findViewById(R.id.danzi_menu_linmo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanziLinmoFragment danziLinmoFragment = new DanziLinmoFragment();
                FragmentManager fragmentManager = getActivity().getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Passes the word's wid and hanzi to DanziLinmoFragment.
                Bundle args = new Bundle();
                args.putString("wid", favoriteItem.getWid());
                args.putString("hanzi", favoriteItem.getHanzi());
                danziLinmoFragment.setArguments(args);
                // Replacing the shared container and adding to the back stack lets Back return to
                // this image.
                fragmentTransaction.replace(R.id.container, danziLinmoFragment);
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
            }
        });

        imageView = view.findViewById(R.id.danzi_menu_share);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares at once when the permission is already held; otherwise the request
                // carries code 101 so onRequestPermissionsResult can share after it is granted.
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage();
                } else {
                    requestPermission(101);
                }
            }
        });

        imageView = view.findViewById(R.id.danzi_menu_save);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Register levels below 2 cannot save. A dialog offers to open BuyFragment or
                // dismiss, and the early return skips the permission check and the save.
                if (ConfigUtils.getRegisterLevel(getActivity()) < 2) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.unable_to_save));
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_warning_white_24dp);
                    drawable = Utilities.filterDrawable(getActivity(), drawable);
                    builder.setIcon(drawable);
                    String message = getString(R.string.please_buy_advanced_version);
                    builder.setMessage(message);
                    builder.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            BuyFragment buyFragment = new BuyFragment();
                            FragmentManager fragmentManager = getActivity().getFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                            fragmentTransaction.replace(R.id.container, buyFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                    return;
                }

                // Same permission flow as sharing, with code 102 marking a pending save.
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    saveImage();
                } else {
                    requestPermission(102);
                }
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the image view's drawable when the fragment is destroyed, so the view no longer
        // holds the loaded bitmap.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * The request code is the only link between a click and its result: 101 means share and 102
     * means save.
     */
    private void requestPermission(int code) {
        AndPermission.with(this).requestCode(code).permission(Manifest.permission.WRITE_EXTERNAL_STORAGE).send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission maps the raw results to onSucceed or onFailed for the same request code;
        // codes other than 101 and 102 trigger nothing.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (requestCode == 101) {
                    shareImage();
                } else if (requestCode == 102) {
                    saveImage();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // A denial only shows a short toast naming the failed action; nothing is retried.
                if (requestCode == 101) {
                    SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                } else if (requestCode == 102) {
                    SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    public void saveImage(){
        // Builds the bitmap from the full image view instead of the image URI, then hands it to
        // Utilities for saving.
        Bitmap bitmap = Utilities.getBitmapFromView(imageView);
        Utilities.saveImage(getActivity(), bitmap);
    }

    public void shareImage(){
        // Same bitmap capture as saveImage, passed to Utilities for sharing.
        Bitmap bitmap = Utilities.getBitmapFromView(imageView);
        Utilities.shareImage(getActivity(), bitmap, "");
    }
}
