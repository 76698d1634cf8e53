/*
 * Shows a practice page for one character: a reference image loaded from assets by the "wid"
 * argument sits under a FingerDrawView where the user traces, with a grid overlay chosen from a
 * menu. Stroke and grid choices are persisted through ConfigUtils, reapplied on the next creation
 * and marked as checked in the options menu. Save and share need the external-storage permission;
 * when it is missing, the request code carries the pending action through AndPermission to
 * onRequestPermissionsResult, which resumes it. Clearing while the reference is visible also
 * updates a per-character practice count in MyDatabase.
 */
package com.norrofen.lantingxu.linmo;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.ads.AdmobInterstitial;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.main.SmartImageView;
import com.norrofen.lantingxu.utilities.AnimateUtils;
import com.norrofen.lantingxu.utilities.AppUtils;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class DanziLinmoFragment extends Fragment {

    private TextView title;
    private FingerDrawView fdv;
    private SmartImageView mizige;
    private SmartImageView smartImageView;
    /**
     * Starts true to match the reference image being visible; toggled by the visibility menu item,
     * and it also decides whether a clear counts as a practice.
     */
    private boolean showBackground = true;
    /**
     * Character id taken from the arguments; stays null when no "wid" argument is given, and
     * serves both as part of the asset path and as the database key for the practice count.
     */
    private String wid;

    private AdRequest adRequest;

    public DanziLinmoFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_linmo_danzi, container, false);
        // Needed so onCreateOptionsMenu and onOptionsItemSelected are called for this fragment.
        setHasOptionsMenu(true);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.linmo);

        fdv = view.findViewById(R.id.fingerdrawview);
        mizige = view.findViewById(R.id.mizige);
        smartImageView = view.findViewById(R.id.background_image);
        title = view.findViewById(R.id.current_hanzi);

        // The stored styles are applied at start; because setStrokeStyle and setGridStyle persist
        // whatever they get, this also writes the same values back to ConfigUtils.
        setStrokeStyle(ConfigUtils.getStrokeStyle(getActivity()));
        setGridStyle(ConfigUtils.getGridStyle(getActivity()));

        Bundle bundle = getArguments();
        // Without a "wid" argument neither the reference image nor the title is set, and wid stays
        // null.
        if(bundle!=null && bundle.containsKey("wid")) {
            this.wid = bundle.getString("wid");
            setBackgroundWordImage(wid);
            String hanziValue = bundle.getString("hanzi");
            title.setText(hanziValue);
        }

        ImageView clearImage = view.findViewById(R.id.clearImage);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateUtils.deleteLinmoImage(fdv, 500);
                // A clear only counts as a practice while the reference image is shown, so
                // clearing with it hidden leaves the count unchanged.
                if(showBackground) {
                    updateLinmoCount();
                }

                // Each clear is reported to AdmobInterstitial with 8 and the "showAdsCount" key;
                // whether an ad appears is decided there.
                AdmobInterstitial.getIntance(getActivity()).displayInterstitialAd(8, "showAdsCount");

            }
        });
        return view;
    }




    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Checks for an existing record first, so an existing count for wid is updated and a new one
     * is inserted only when none exists.
     */
    private void updateLinmoCount() {

        MyDatabase db = MyDatabase.getInstance(getActivity());
        if(db.existsLinmoCount(wid)) {
            db.updateLinmoCount(wid);
        } else {
            db.insertLinmoCount(wid);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items the host already put in the menu, so only the items from menu_linmo are
        // shown.
        menu.clear();
        inflater.inflate(R.menu.menu_linmo, menu);
        // Items are addressed by position here, so the order of items in menu_linmo must stay in
        // step with these indices.
        menu.getItem(0).setVisible(false);

        int gridStyle = ConfigUtils.getGridStyle(getActivity());
        // The stored value is used directly as the submenu position, so each GRID_* constant must
        // equal the position of its item in the third item's submenu; the same holds for STROKE_*
        // and the fourth item.
        menu.getItem(2).getSubMenu().getItem(gridStyle).setChecked(true);
        int strokeStyle = ConfigUtils.getStrokeStyle(getActivity());
        menu.getItem(3).getSubMenu().getItem(strokeStyle).setChecked(true);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if(id == R.id.action_visible) {
            // Flips reference visibility and swaps the icon to show the new state before fading
            // the image.
            showBackground = !showBackground;
            if(showBackground) {
                item.setIcon(R.drawable.ic_visibility_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_visibility_off_white_24dp);
            }
            showBackgroundImage(showBackground);
        }

        if(id == R.id.action_save) {
            // With the permission already granted the image is saved at once; otherwise the
            // request code SAVE_IMAGE tells onRequestPermissionsResult to save after it is
            // granted.
            if(AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                saveImage();
            } else {
                requestPermission(SAVE_IMAGE);
            }

        } else if(id == R.id.action_share) {
            if(AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                shareImage();
            } else {
                requestPermission(SHARE_IMAGE);
            }

        }

        // Each style item marks itself checked, then persists and applies its style through
        // setStrokeStyle or setGridStyle.
        if(id == R.id.thin) {
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_THIN);
        } else if(id == R.id.median) {
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_MEDIAN);
        } else if(id == R.id.bold) {
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_BOLD);
        } else if(id == R.id.no) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_NO);
        } else if(id == R.id.kou) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_KOU);
        } else if(id == R.id.tian) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_TIAN);
        } else if(id == R.id.mi) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_MI);
        } else if(id == R.id.jing) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_JING);
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Persists the choice first, then hands it to the drawing view, which turns it into brush
     * sizes.
     */
    private void setStrokeStyle(int strokeStyle) {
        ConfigUtils.setStrokeStyle(getActivity(), strokeStyle);
        fdv.setStrokeWidth(strokeStyle);
    }

    private void setGridStyle(final int gridStyle) {
        ConfigUtils.setGridStyle(getActivity(), gridStyle);
        // The animation is loaded on the calling thread and only started on the UI thread once the
        // bitmap is ready.
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_fade_in);
        // getActivity() is null once the fragment is detached, so the thread keeps this one.
        final Activity activity = getActivity();
        // The grid drawable is decoded off the UI thread and the result is posted back with
        // runOnUiThread, since views may only be touched on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bm;
                // GRID_NO yields a null bitmap for the overlay; any unrecognised style falls back
                // to the mizige drawable.
                if(gridStyle==ConfigUtils.GRID_NO) {
                    bm = null;
                } else if(gridStyle==ConfigUtils.GRID_KOU) {
                    bm = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.kouzige);
                } else if(gridStyle==ConfigUtils.GRID_TIAN) {
                    bm = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.tianzige);
                } else if(gridStyle==ConfigUtils.GRID_MI) {
                    bm = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.mizige);
                } else if(gridStyle==ConfigUtils.GRID_JING){
                    bm = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.jingzige);
                } else {
                    bm = BitmapFactory.decodeResource(activity.getResources(),
                            R.drawable.mizige);
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mizige.setImageBitmap(bm);
                        mizige.startAnimation(animation);
                    }
                });
            }
        }).start();

    }

    /**
     * Request codes that route a permission result back to the action that asked for it.
     */
    private static final int SAVE_IMAGE = 102;
    private static final int SHARE_IMAGE = 101;

    private void requestPermission(int requestCode) {
        // 申请权限。
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 把结果交给AndPermission处理,最后再把结果回调回来。
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                if(requestCode==SHARE_IMAGE) {
                    shareImage();
                } else  if(requestCode==SAVE_IMAGE){
                    saveImage();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if(requestCode==SHARE_IMAGE) {
                    SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                } else if(requestCode==SAVE_IMAGE) {
                    SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                }
            }
        });
    }


    private void saveImage() {
        // A white background is set just for the capture so undrawn areas come out white in the
        // JPEG, which has no transparency, then reset to transparent so the reference image shows
        // through again.
        fdv.setBackgroundResource(android.R.color.white);
        saveLinmoImage(true);
        fdv.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Writes the drawing as a JPEG into the linmo directory and returns its absolute path, or an
     * empty string if writing fails.
     */
    private String saveLinmoImage(final boolean showMsg) {
        File dir = new File(Utilities.getLinmoImageSaveDir(getActivity()));
        if(!dir.exists()) {
            dir.mkdirs();
        }
        // Naming by the current time in milliseconds keeps successive saves apart unless two fall
        // in the same millisecond.
        final String fileName = System.currentTimeMillis()+".jpg";
        File file = new File(dir, fileName);

        Bitmap bitmap = fdv.getLinmoImage();
        // The capture is halved in each dimension with integer division, e.g. a 1080x1795 view
        // gives 540x897, then encoded at JPEG quality 100.
        Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth()/2, bitmap.getHeight()/2, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // The encoded bytes are held in memory and then copied to the file in 4096-byte chunks.
        InputStream is = new ByteArrayInputStream(baos.toByteArray());

        try (OutputStream out = new FileOutputStream(file)) {
            byte[] buf = new byte[4096];
            int len;
            while ((len = is.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            is.close();
            out.close();

            // Scanning registers the new file with the media store so galleries can list it; the
            // success toast is posted to the UI thread from the scan callback when showMsg is
            // true.
            MediaScannerConnection.scanFile(getActivity(),
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            if(showMsg) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        SingleToast.show(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    });

            return file.getAbsolutePath();
        } catch (Exception e) {
            // On any failure a toast is shown and the method falls through to return an empty
            // string.
            SingleToast.show(getActivity(), getString(R.string.save_failed), Toast.LENGTH_SHORT);
        }
        return "";
    }

    private void shareImage() {
        // Uses the same white-background capture as saveImage, but passes the full-size bitmap to
        // Utilities.shareImage along with the app name.
        fdv.setBackgroundResource(android.R.color.white);
        Bitmap bitmap = fdv.getLinmoImage();
        String appName = AppUtils.getAppName(getActivity());
        Utilities.shareImage(getActivity(), bitmap, appName);
        fdv.setBackgroundResource(android.R.color.transparent);
    }


    private void showBackgroundImage(boolean isVisual) {
        if(isVisual) {
            // Only the reference image fades; the drawing and the grid overlay stay as they are.
            AnimateUtils.fadeIn(smartImageView, 500);
        } else {
            AnimateUtils.fadeOut(smartImageView, 500);
        }
    }

    private void setBackgroundWordImage(String wid) {
        AssetManager am = getActivity().getAssets();
        // Reference images are looked up in the assets as danzi/<wid>.jpg.
        String path = "danzi/"+wid+".jpg";
        Bitmap bm = null;
        // Any failure to open or decode the asset is swallowed and leaves bm null, and that null
        // is what the view receives.
        try (InputStream is = am.open(path)) {
            bm = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        }
        smartImageView.setImageBitmap(bm);
    }

}
