/*
 * Shows one character's image at full size with four actions: open a tracing screen for it, share
 * it, add it to favourites and save it to storage. The item arrives as a Serializable argument,
 * normally through newInstance, and its wid and hanzi are copied into fields that the click
 * handlers use later. Share and save need the external storage write permission. When it is
 * missing they request it with code 101 or 102, and onRequestPermissionsResult uses that code to
 * resume the same action. Saving is also gated on register level.
 */
package com.norrofen.lantingxu.danzi;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.linmo.DanziLinmoFragment;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class DanziFullImageFragment extends Fragment {
    private DanziItem danziItem;
    private ImageView imageView;
    /**
     * 0 shows the image unchanged and 1 shows it in grayscale; see setColorFilter.
     */
    private int filterType = 0;
    private String wid;
    private String hanzi;

    /**
     * Used by the pager adapter. Keeping the item in the arguments lets the framework rebuild the
     * fragment with the same item after its state is restored.
     */
    public static DanziFullImageFragment newInstance(DanziItem danziItem) {
        final DanziFullImageFragment f = new DanziFullImageFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("danziItem", danziItem);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The lines below dereference danziItem, so the fragment must be created with a
        // "danziItem" argument, as newInstance does.
        final Bundle bundle = this.getArguments();
        if (bundle != null) {
            danziItem = (DanziItem) bundle.getSerializable("danziItem");
        }
        hanzi = danziItem.getHanzi();
        wid = danziItem.getWid();
        final View view = inflater.inflate(R.layout.fragment_danzi_fullimage, container, false);
        this.imageView = view.findViewById(R.id.full_image_view);
        // Uses ARGB_8888 (4 bytes per pixel) with EXACTLY scaling, where the grid thumbnails use
        // RGB_565. An empty URI shows the placeholder drawable and a failed load shows the error
        // drawable.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.picture)
                .showImageOnFail(R.drawable.error)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        // Applied before the image loads. With the initial filterType of 0 this clears any filter
        // and sets full opacity.
        setColorFilter(filterType);
        // The image location is derived only from the item's wid.
        String uri = Utilities.buildWordImageUri(danziItem.getWid());
        ImageLoader.getInstance().displayImage(uri, imageView, options);

        //临摹菜单操作
        ImageView linmoView = view.findViewById(R.id.danzi_menu_linmo);
        linmoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DanziLinmoFragment fragment = new DanziLinmoFragment();
                Bundle bundle = new Bundle();
                bundle.putString("wid", wid);
                bundle.putString("hanzi", hanzi);
                fragment.setArguments(bundle);

                Activity activity = getActivity();
                // Uses the activity's fragment manager, because this fragment sits in the pager's
                // child manager. Replacing the activity's container swaps out the whole pager
                // screen.
                FragmentManager fragmentManager = activity.getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                fragmentTransaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                fragmentTransaction.replace(R.id.container, fragment);
                fragmentTransaction.addToBackStack("null");
                fragmentTransaction.commit();
                // Executes at once so the tracing screen is in place before the handler returns.
                fragmentManager.executePendingTransactions();
            }
        });

        //分享菜单操作
        ImageView shareView = view.findViewById(R.id.danzi_menu_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the permission granted the share runs now; otherwise it resumes from
                // onRequestPermissionsResult under code 101.
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    shareImage();
                } else {
                    requestPermission(101);
                }
            }
        });

        //收藏
        ImageView favoriteView = view.findViewById(R.id.danzi_menu_favorite);
        favoriteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyDatabase myDatabase = MyDatabase.getInstance(getActivity());

                // Checked first so tapping again reports the existing favourite instead of storing
                // the wid twice.
                if (myDatabase.hasFavorite(wid)) {
                    SingleToast.show(getActivity(), getString(R.string.favorite_alreay_exists), Toast.LENGTH_SHORT);
                } else {
                    myDatabase.insertFavorite(wid);

                    SingleToast.show(getActivity(), getString(R.string.add_to_favorite_success), Toast.LENGTH_SHORT);
                }
            }
        });

        //SaveView
        ImageView saveView = view.findViewById(R.id.danzi_menu_save);
        saveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int rl = ConfigUtils.getRegisterLevel(getActivity());
                // Register levels below 2 get a purchase prompt instead of a save; level 2 and
                // above go on to the permission check.
                if (rl < 2) {
                    AlertDialog.Builder localBuilder1 = new AlertDialog.Builder(getActivity());
                    localBuilder1.setTitle(getString(R.string.unable_to_save));
                    Drawable localDrawable = getResources().getDrawable(R.drawable.ic_warning_white_24dp);
                    localDrawable = Utilities.filterDrawable(getActivity(), localDrawable);
                    localBuilder1.setIcon(localDrawable);
                    localBuilder1.setMessage(getString(R.string.please_buy_advanced_version));
                    localBuilder1.setPositiveButton(getString(R.string.buy),
                            new DialogInterface.OnClickListener() {
                                @SuppressLint("CommitTransaction")
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    BuyFragment myFragment = new BuyFragment();

                                    FragmentManager fragmentManager = getActivity().getFragmentManager();
                                    android.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                                    // Adds the purchase screen on top of the current content
                                    // rather than replacing it; the back-stack entry lets back
                                    // remove it.
                                    fragmentTransaction.add(R.id.container, myFragment);
                                    fragmentTransaction.addToBackStack(null);
                                    fragmentTransaction.commit();

                                }
                            });
                    localBuilder1.setNegativeButton(getString(R.string.Cancel),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                    localBuilder1.show();

                } else {
                    if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        saveImage();
                    } else {
                        // Code 102 is what onRequestPermissionsResult maps back to saveImage.
                        requestPermission(102);
                    }
                }
            }
        });

        return view;
    }

    /**
     * The request code is the only link between the click that asked and the action run after the
     * result. It must match the values checked in onRequestPermissionsResult.
     */
    private void requestPermission(int requestCode) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission turns the raw result into onSucceed or onFailed with the same code. Codes
        // other than 101 and 102 are ignored in both.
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
                // 权限申请失败回调。
                if (requestCode == 101) {
                    // A denial only shows a toast; nothing is retried until the user taps the
                    // action again.
                    SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                } else if (requestCode == 102) {
                    SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                }

            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null if the view was never created. Dropping the drawable means the view no longer
        // references the loaded bitmap.
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }

    /**
     * 分享图片到社交网络
     */
    private void shareImage() {
        // Builds the bitmap from what the image view currently holds rather than reloading the
        // URI, and passes the character along with it.
        Bitmap bitmap = Utilities.getBitmapFromView(imageView);
        Utilities.shareImage(getActivity(), bitmap, hanzi);
    }

    /**
     * 保存图片
     */
    private void saveImage() {
        // Takes the same capture as shareImage and hands it to Utilities.saveImage.
        Bitmap bitmap = Utilities.getBitmapFromView(imageView);
        Utilities.saveImage(getActivity(), bitmap);
    }

    /**
     * 设置颜色偏移
     *
     * @param ft filterType 色彩编号
     */
    public void setColorFilter(int ft) {
        // Stored first, so the value is kept even when it matches neither branch. Any value other
        // than 0 or 1 leaves the view's current filter and alpha untouched.
        filterType = ft;
        if (ft == 0) {  //取消所有偏移
            imageView.setColorFilter(null);
            imageView.setImageAlpha(255);
        } else if (ft == 1) //黑白偏移
        {
            ColorMatrix cm = new ColorMatrix();
            // Saturation 0 turns every colour into its gray equivalent.
            cm.setSaturation(0);
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            imageView.setColorFilter(f);
            imageView.setImageAlpha(255);
        }
    }
}
