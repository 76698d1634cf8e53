/*
 * Shows a word image from the app assets behind a finger-drawing view and a grid overlay, so the
 * user can trace the word, clear the drawing, save it or share it. The fragment's arguments pick
 * one of two modes: a "wid" shows a single word with the arrows hidden, and a "selectedPage" loads
 * that page's words into the shared SelectedWordsHelper list, which the arrows step through using
 * currentIndex. The options menu toggles the background image and sets the stroke and grid styles,
 * which are stored through ConfigUtils. Save and share first need storage permission, and a
 * request is resumed in onRequestPermissionsResult. For unregistered users, each clear counts
 * toward loading an interstitial ad, which is shown as soon as it loads.
 */
package com.norrofen.lantingxu.linmo;

import android.app.Activity;
import android.app.Fragment;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.danzi.DanziItem;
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

public class PageLinmoFragment extends Fragment {

    // Register level of users who get interstitial ads
    private static final int UNREGISTERED = 0;

    /**
     * Checked with AndPermission before every save or share, and requested when it is missing.
     */
    private static final String WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * These request codes tell onRequestPermissionsResult which action to resume, or which failure
     * message to show, once the user answers the permission prompt.
     */
    private static final int REQUEST_CODE_STORAGE_SHARE = 101;
    private static final int REQUEST_CODE_STORAGE_SAVE = 102;

    private ImageView previousButton, nextButton;

    private TextView title;

    private SmartImageView smartImageView;

    private SmartImageView mizige;

    /**
     * Toggled by the visibility menu action; it also decides whether a clear adds to the stored
     * count for the current word.
     */
    private boolean showBackground = true;

    private FingerDrawView fdv;

    /**
     * Index into SelectedWordsHelper's shared danziArray; the arrow handlers keep it between 0 and
     * size - 1.
     */
    private int currentIndex = 0;

    /**
     * This and adRequest are created only for unregistered users in onCreateView, and stay null
     * otherwise.
     */
    private InterstitialAd interstitial;

    private AdRequest adRequest;

    /**
     * Identifies the current word: it names the asset "danzi/<wid>.jpg" and keys the database
     * count; it stays null when the fragment gets no arguments.
     */
    private String wid;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_linmo_page,
                container, false);
        setHasOptionsMenu(true);
        // The host must be an AppCompatActivity with a support action bar, because both the cast
        // and setTitle depend on it.
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.linmo);
        actionBar.setDisplayShowCustomEnabled(false);

        nextButton = view.findViewById(R.id.next_arrow);
        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Increment first, then roll back at the end: with 5 words, index 4 becomes 5,
                // which equals the size, so it returns to 4 and a toast appears; updateView still
                // runs and clears the drawing.
                currentIndex++;
                if (currentIndex == SelectedWordsHelper.getInstance().danziArray
                        .size()) {
                    currentIndex--;
                    SingleToast.show(getActivity(),
                            getString(R.string.already_last_one), Toast.LENGTH_SHORT);
                }
                updateView();
            }
        });
        previousButton = view.findViewById(R.id.previous_arrow);
        previousButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same roll-back at the start of the list: index -1 is reset to 0 before the view
                // is redrawn.
                currentIndex--;
                if (currentIndex < 0) {
                    currentIndex = 0;
                    SingleToast.show(getActivity(),
                            getString(R.string.already_first_one), Toast.LENGTH_SHORT);
                }
                updateView();
            }
        });

        if (ConfigUtils.getRegisterLevel(getActivity()) == UNREGISTERED) {
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            adRequest = new AdRequest.Builder().build();
            // The ad is shown as soon as it loads, so a load started by loadAdEvery10Times leads
            // straight to display.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    displayInterstitial();
                }
            });
        }

        fdv = view.findViewById(R.id.fingerdrawview);
        mizige = view.findViewById(R.id.mizige);
        smartImageView = view.findViewById(R.id.background_image);
        title = view.findViewById(R.id.current_hanzi);

        // These calls need fdv and mizige, so they must run after the views are found; they also
        // write the stored values back to ConfigUtils.
        setStrokeStyle(ConfigUtils.getStrokeStyle(getActivity()));
        setGridStyle(ConfigUtils.getGridStyle(getActivity()));

        Bundle bundle = getArguments();
        // "wid" is checked first and wins over "selectedPage"; with neither key, no word image is
        // loaded.
        if (bundle != null) {
            if (bundle.containsKey("wid")) {
                wid = bundle.getString("wid");
                setBackgroundWordImage(wid);
                showNavigationMenu(false);
            } else if (bundle.containsKey("selectedPage")) {
                onPageSelected(bundle.getInt("selectedPage"));
            }
        }
        ImageView clear = view.findViewById(R.id.clearImage);
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateUtils.deleteLinmoImage(fdv, 500);
                // A clear adds to the word's count only while the background image is visible.
                if (showBackground) {
                    updateLinmoCount();
                }
                if (ConfigUtils.getRegisterLevel(getActivity()) == UNREGISTERED) {
                    loadAdEvery10Times();
                }
            }
        });
        return view;
    }

    /**
     * Inserts a count row the first time a word is cleared and updates it after that; nothing is
     * written while wid is null.
     */
    private void updateLinmoCount() {
        MyDatabase database = MyDatabase.getInstance(getActivity());
        if (wid != null) {
            if (database.existsLinmoCount(wid)) {
                database.updateLinmoCount(wid);
            } else {
                database.insertLinmoCount(wid);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Removes items added by the activity or other fragments before inflating this fragment's
        // menu.
        menu.clear();
        inflater.inflate(R.menu.menu_linmo, menu);
        // The positions 0, 2 and 3 depend on the item order in menu_linmo, and the stored grid and
        // stroke values are used directly as submenu indexes, so the constants must match the
        // submenu order.
        menu.getItem(0).setVisible(false);
        int selectedGrid = ConfigUtils.getGridStyle(getActivity());
        menu.getItem(2).getSubMenu().getItem(selectedGrid).setChecked(true);
        int selectedStroke = ConfigUtils.getStrokeStyle(getActivity());
        menu.getItem(3).getSubMenu().getItem(selectedStroke).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_visible) {
            // Flips the flag, swaps the icon to match, then fades the word image in or out.
            showBackground = !showBackground;
            if (showBackground) {
                item.setIcon(R.drawable.ic_visibility_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_visibility_off_white_24dp);
            }
            showBackgroundImage(showBackground);
        }
        // Without storage permission, the request code records which action to run once permission
        // is granted.
        if (id == R.id.action_save) {
            if (AndPermission.hasPermission(getActivity(), WRITE_EXTERNAL_STORAGE)) {
                saveImage();
            } else {
                requestPermission(REQUEST_CODE_STORAGE_SAVE);
            }
        } else if (id == R.id.action_share) {
            if (AndPermission.hasPermission(getActivity(), WRITE_EXTERNAL_STORAGE)) {
                shareImage();
            } else {
                requestPermission(REQUEST_CODE_STORAGE_SHARE);
            }
        } else if (id == R.id.thin) {
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_THIN);
        } else if (id == R.id.median) {
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_MEDIAN);
        } else if (id == R.id.bold) {
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_BOLD);
        } else if (id == R.id.no) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_NO);
        } else if (id == R.id.kou) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_KOU);
        } else if (id == R.id.tian) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_TIAN);
        } else if (id == R.id.mi) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_MI);
        } else if (id == R.id.jing) {
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_JING);
        }

        // The super result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the style and then hands the same constant to the drawing view as its stroke width
     * setting.
     */
    private void setStrokeStyle(final int strokeStyle) {
        ConfigUtils.setStrokeStyle(getActivity(), strokeStyle);
        fdv.setStrokeWidth(strokeStyle);
    }

    private void setGridStyle(final int gridStyle) {
        ConfigUtils.setGridStyle(getActivity(), gridStyle);
        // The animation and activity are taken on the calling thread, before the task starts, so
        // the background work and onPostExecute do not need getActivity().
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_fade_in);
        // getActivity() is null once the fragment is detached, so the task keeps this one.
        final Activity activity = getActivity();
        new AsyncTask<String, Void, Bitmap>() {

            @Override
            protected Bitmap doInBackground(String... params) {
                // GRID_NO returns null, which clears the overlay in onPostExecute; an unknown
                // value falls through to the mizige bitmap.
                if (gridStyle == ConfigUtils.GRID_NO) {
                    return null;
                } else if (gridStyle == ConfigUtils.GRID_KOU) {
                    return BitmapFactory.decodeResource(activity.getResources(), R.drawable.kouzige);
                } else if (gridStyle == ConfigUtils.GRID_TIAN) {
                    return BitmapFactory.decodeResource(activity.getResources(), R.drawable.tianzige);
                } else if (gridStyle == ConfigUtils.GRID_MI) {
                    return BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizige);
                } else if (gridStyle == ConfigUtils.GRID_JING) {
                    return BitmapFactory.decodeResource(activity.getResources(), R.drawable.jingzige);
                }
                return BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizige);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // Runs on the UI thread, so it can set the decoded bitmap and start the zoom and
                // fade animation.
                mizige.setImageBitmap(bitmap);
                mizige.startAnimation(animation);
            }
        }.execute();
    }

    private void requestPermission(int requestCode) {
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(WRITE_EXTERNAL_STORAGE)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // AndPermission calls onSucceed or onFailed with the original request code, so a grant
        // resumes the save or share that was asked for.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                if (requestCode == REQUEST_CODE_STORAGE_SHARE) {
                    shareImage();
                } else if (requestCode == REQUEST_CODE_STORAGE_SAVE) {
                    saveImage();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                if (requestCode == REQUEST_CODE_STORAGE_SHARE) {
                    SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                } else if (requestCode == REQUEST_CODE_STORAGE_SAVE) {
                    SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void saveImage() {
        // The view gets a white background while its image is taken and is reset to transparent
        // afterwards, so the JPEG, which has no alpha, shows white behind the strokes.
        fdv.setBackgroundResource(android.R.color.white);
        saveLinmoImage(true);
        fdv.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Writes the drawing as a JPEG named with the current time in milliseconds, then asks the
     * media scanner to index it. It returns the absolute path, or an empty string on any
     * exception. When showMessage is true, the success toast waits for the scan to finish.
     */
    private String saveLinmoImage(final boolean showMessage) {
        File directory = new File(Utilities.getLinmoImageSaveDir(getActivity()));
        if (!directory.exists()) {
            // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
            // throws and the catch below reports the failure.
            directory.mkdirs();
        }
        String imageName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File linmoImageFile = new File(directory, imageName);
        Bitmap bitmap = fdv.getLinmoImage();
        // Halves each side before compressing, so a 1080x1080 drawing is saved as 540x540; a false
        // filter gives unfiltered scaling.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth() / 2, bitmap.getHeight() / 2, false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Compresses at quality 100 into memory, and the loop below copies those bytes to the file
        // in 4096-byte chunks.
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        InputStream in = new ByteArrayInputStream(stream.toByteArray());
        try (OutputStream out = new FileOutputStream(linmoImageFile)) {
            byte[] buffer = new byte[4096];
            int readBytes;
            while ((readBytes = in.read(buffer)) != -1)
                out.write(buffer, 0, readBytes);
            in.close();
            out.close();
            MediaScannerConnection.scanFile(getActivity(), new String[]{linmoImageFile.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (showMessage) {
                        // The scan callback is not run on the main thread, so the toast is posted
                        // back to the UI thread.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                SingleToast.show(getActivity(), getString(R.string.save_success), Toast.LENGTH_SHORT);
                            }
                        });
                    }
                }
            });
            return linmoImageFile.getAbsolutePath();
        } catch (Exception ex) {
            // Any failure from opening, writing or scanning ends here, with a toast and an empty
            // string as the return value.
            SingleToast.show(getActivity(), getString(R.string.save_failed), Toast.LENGTH_SHORT);
        }
        return "";
    }

    /**
     * Uses the same white-background capture as saveImage, then passes the bitmap and app name to
     * the shared sharing helper.
     */
    private void shareImage() {
        fdv.setBackgroundResource(android.R.color.white);
        Bitmap linmoImage = fdv.getLinmoImage();
        String appName = AppUtils.getAppName(getActivity());
        Utilities.shareImage(getActivity(), linmoImage, appName);
        fdv.setBackgroundResource(android.R.color.transparent);
    }

    private void showBackgroundImage(boolean show) {
        if (show) {
            // Fades over 500 ms rather than toggling visibility at once.
            AnimateUtils.fadeIn(smartImageView, 500);
        } else {
            AnimateUtils.fadeOut(smartImageView, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The page position is 0-based and the database pages are 1-based, so position 0 selects page
     * 1. This replaces the shared list, resets the index and shows the first word, so the page
     * must hold at least one word or get(0) throws.
     */
    private void onPageSelected(int position) {
        MyDatabase database = MyDatabase.getInstance(getActivity());
        List<DanziItem> danziArray = database.selectWordsByPage(position + 1);
        SelectedWordsHelper.getInstance().danziArray = danziArray;
        currentIndex = 0;

        DanziItem danzi = danziArray.get(currentIndex);
        wid = danzi.getWid();
        setBackgroundWordImage(wid);
        showNavigationMenu(true);
        String currentHanzi = danzi.getHanzi();
        title.setText(currentHanzi);
    }

    private void setBackgroundWordImage(String wid) {
        AssetManager assetManager = getActivity().getAssets();
        Bitmap bitmap = null;
        String path = "danzi/" + wid + ".jpg";
        // If the asset is missing or cannot be decoded, the exception is swallowed and bitmap
        // stays null, which clears the image view.
        try (InputStream inputStream = assetManager.open(path)) {
            bitmap = BitmapFactory.decodeStream(inputStream);
        } catch (Exception ex) {
        }
        smartImageView.setImageBitmap(bitmap);
    }

    private void showNavigationMenu(boolean show) {
        if (show) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the arrows' space in the layout, so the other views do not shift in
            // single-word mode.
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    private void updateView() {
        // Clears the previous word's strokes before loading the word at currentIndex from the
        // shared list.
        fdv.clear();
        DanziItem danzi = SelectedWordsHelper.getInstance().danziArray
                .get(currentIndex);
        wid = danzi.getWid();
        setBackgroundWordImage(wid);
        title.setText(danzi.getHanzi());
    }

    private void displayInterstitial() {
        // The ad is shown only when loading has finished.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }

    /**
     * Keeps a stored counter of clears. If the threshold LINMO_COUNT_SHOW_ADS is N and the stored
     * count is N - 1, it becomes N, an ad load starts, and 0 is stored; otherwise the incremented
     * count is stored.
     */
    private void loadAdEvery10Times() {
        if (ConfigUtils.getRegisterLevel(getActivity()) == UNREGISTERED) {
            int count = ConfigUtils.getLinmoCount(getActivity()) + 1;
            if (count == ConfigUtils.LINMO_COUNT_SHOW_ADS) {
                interstitial.loadAd(adRequest);
                count = 0;
            }
            ConfigUtils.setLinmoCount(getActivity(), count);
        }
    }
}
