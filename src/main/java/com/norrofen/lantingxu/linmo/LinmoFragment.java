/*
 * Hosts a tracing screen where the user writes over a sample character image, steps through a
 * shared list of chosen words, and saves or shares what was written. Word choice comes back from
 * SelectWordsFragment through onActivityResult, after which updateView clears the drawing and
 * loads the word's asset image and text. Menu actions persist grid and stroke styles through
 * ConfigUtils and apply them to the views, while save and share first require writing and storage
 * permission. Each clear counts practice per word in MyDatabase and, for register level 0,
 * advances a counter that triggers an interstitial ad load.
 */
package com.norrofen.lantingxu.linmo;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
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

public class LinmoFragment extends Fragment {
    private SmartImageView mizige;
    private SmartImageView smartImageView;
    private TextView currentHanzi;
    private FingerDrawView fdv;

    /**
     * Whether the sample word image is visible; toggled from the menu, and clears only count as
     * practice while it is true.
     */
    private boolean showBackground = true;

    private ImageView nextButton;
    private ImageView previousButton;

    /**
     * Position in SelectedWordsHelper's danziArray of the word being shown; the arrow handlers
     * keep it within 0 to size - 1.
     */
    private int currentIndex = 0;

    private InterstitialAd interstitial;
    private AdRequest adRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_linmo, container, false);
        nextButton = rootView.findViewById(R.id.next_arrow);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stepping past the end undoes the increment and shows a toast, e.g. with 3 words
                // at index 2 the index goes to 3, equals the size, and returns to 2. updateView
                // still runs, so the drawing is cleared even when the index does not move.
                if (SelectedWordsHelper.getInstance().danziArray.size() > 0) {
                    currentIndex++;
                    if (currentIndex == SelectedWordsHelper.getInstance().danziArray.size()) {
                        currentIndex--;
                        SingleToast.show(getActivity(), getString(R.string.already_last_one), Toast.LENGTH_SHORT);
                    }
                    updateView();
                }
            }
        });
        previousButton = rootView.findViewById(R.id.previous_arrow);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirror of the next handler: the index is clamped at 0 with a toast, and
                // updateView still clears the drawing.
                if (SelectedWordsHelper.getInstance().danziArray.size() > 0) {
                    currentIndex--;
                    if (currentIndex < 0) {
                        currentIndex = 0;
                        SingleToast.show(getActivity(), getString(R.string.already_first_one), Toast.LENGTH_SHORT);
                    }
                    updateView();
                }
            }
        });

        // interstitial ads
        if(ConfigUtils.getRegisterLevel(getActivity())==0){
            // The ad object exists only for register level 0; everywhere else interstitial stays
            // null, so every later ad call sits behind the same level check.
            interstitial = new InterstitialAd(getActivity());
            interstitial.setAdUnitId(getString(R.string.interstitial_ad_unit_id));
            adRequest = new AdRequest.Builder().build();
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Loading is started only by loadAdEvery10Times, so the ad shows as soon as
                    // each such load completes.
                    displayInterstitial();
                }
            });
        }

        fdv = rootView.findViewById(R.id.fingerdrawview);
        mizige = rootView.findViewById(R.id.mizige);
        smartImageView = rootView.findViewById(R.id.background_image);
        currentHanzi = rootView.findViewById(R.id.current_hanzi);

        // Re-applying the stored styles through the setters writes the same values back and sets
        // up the stroke width and grid image for this new view.
        setStrokeStyle(ConfigUtils.getStrokeStyle(getActivity()));
        setGridStyle(ConfigUtils.getGridStyle(getActivity()));

        ImageView clearImage = rootView.findViewById(R.id.clearImage);
        clearImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnimateUtils.deleteLinmoImage(fdv, 500);
                if (showBackground) {
                    // The practice count is kept only when the sample image is showing and there
                    // is a current word, so clears with the background hidden are not recorded.
                    if (SelectedWordsHelper.getInstance().danziArray.size() > 0) {
                        String wid = SelectedWordsHelper.getInstance().danziArray
                                .get(currentIndex).getWid();
                        updateLinmoCount(wid);
                    }
                }
                if(ConfigUtils.getRegisterLevel(getActivity())==0){
                    loadAdEvery10Times();
                }

            }
        });
        return rootView;
    }
    /**
     * Upsert of the per-word practice count: the first clear for a word id inserts a row, and
     * later clears update it.
     */
    private void updateLinmoCount(String wid){
        MyDatabase db = MyDatabase.getInstance(getActivity());
        if(db.existsLinmoCount(wid)){
            db.updateLinmoCount(wid);
        } else {
            db.insertLinmoCount(wid);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first keeps items from being added twice when the menu is rebuilt, for example
        // after invalidateOptionsMenu in onActivityResult.
        menu.clear();
        inflater.inflate(R.menu.menu_linmo, menu);

        int gridStyle = ConfigUtils.getGridStyle(getActivity());
        // Relies on item 2 holding the grid submenu and item 3 the stroke submenu, with each
        // stored style value equal to the position of its item in that submenu.
        menu.getItem(2).getSubMenu().getItem(gridStyle).setChecked(true);

        int strokeStyle = ConfigUtils.getStrokeStyle(getActivity());
        menu.getItem(3).getSubMenu().getItem(strokeStyle).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_visible) {
            // Only the flag, the icon and the fade change; the image bitmap stays loaded, so
            // showing it again needs no reload.
            showBackground = !showBackground;
            if (showBackground) {
                item.setIcon(R.drawable.ic_visibility_white_24dp);
            } else {
                item.setIcon(R.drawable.ic_visibility_off_white_24dp);
            }

            showBackgroundImage(showBackground);
        } else if (id == R.id.action_select_words) {
            // The picker empties the shared choice, so the index starts again at its first word.
            currentIndex = 0;
            // Request code 1 is what onActivityResult checks to take the picker's result.
            SelectWordsFragment selectWordsFragment = new SelectWordsFragment();
            FragmentManager fragmentManager = getFragmentManager();
            selectWordsFragment.setTargetFragment(LinmoFragment.this, 1);
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.container, selectWordsFragment);
            transaction.addToBackStack(null);
            transaction.commit();
        } else if(id == R.id.action_save){
            // Save and share both stop early with a toast when nothing has been written yet.
            if(!fdv.isHasWrite()){
                SingleToast.show(getActivity(), getString(R.string.please_write_frist), Toast.LENGTH_SHORT);
                return true;
            }
            if(AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                saveImage();
            } else {
                // Codes 102 for save and 101 for share are matched in onRequestPermissionsResult
                // to resume the right action once permission is granted.
                this.requestPermission(102);
            }
        } else if(id == R.id.action_share){
            if(!fdv.isHasWrite()){
                SingleToast.show(getActivity(), getString(R.string.please_write_frist), Toast.LENGTH_SHORT);
                return true;
            }
            if(AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                shareImage();
            } else {
                this.requestPermission(101);
            }
        } else if(id == R.id.thin){
            // Each style item marks itself checked and then persists and applies the choice, so
            // the menu, the stored setting and the view agree.
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_THIN);
        } else if(id == R.id.median){
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_MEDIAN);
        } else if(id == R.id.bold){
            item.setChecked(true);
            setStrokeStyle(ConfigUtils.STROKE_BOLD);
        } else if(id == R.id.no){
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_NO);
        } else if(id == R.id.kou){
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_KOU);
        } else if(id == R.id.tian){
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_TIAN);
        } else if(id == R.id.mi){
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_MI);
        } else if(id == R.id.jing){
            item.setChecked(true);
            setGridStyle(ConfigUtils.GRID_JING);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Stores the style and passes the same integer to the drawing view, which reads it as the
     * stroke width setting.
     */
    private void setStrokeStyle(int strokeStyle){
        ConfigUtils.setStrokeStyle(getActivity(), strokeStyle);
        fdv.setStrokeWidth(strokeStyle);
    }

    private void setGridStyle(int gridStyle) {

        ConfigUtils.setGridStyle(getActivity(), gridStyle);

        // The animation is loaded here on the calling thread, and the worker only hands it back to
        // the UI thread to start.
        final Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.zoom_in_fade_in);

        // The grid bitmap is decoded off the UI thread, and the view is updated back on it. The
        // thread keeps the activity it started from, since getActivity() is null once detached.
        final Activity activity = getActivity();
        new Thread(new Runnable() {
            public void run() {
                final Bitmap finalBitmap;
                // GRID_NO yields a null bitmap, which empties the grid view instead of leaving the
                // previous grid in place.
                if (gridStyle == ConfigUtils.GRID_NO) {
                    finalBitmap = null;
                } else if(gridStyle == ConfigUtils.GRID_KOU){
                    finalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.kouzige);
                } else if(gridStyle == ConfigUtils.GRID_TIAN){
                    finalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.tianzige);
                } else if(gridStyle == ConfigUtils.GRID_MI){
                    finalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizige);
                } else if(gridStyle == ConfigUtils.GRID_JING){
                    finalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.jingzige);
                } else {
                    // unknown style falls back to the mi grid
                    finalBitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.mizige);
                }

                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        mizige.setImageBitmap(finalBitmap);
                        mizige.startAnimation(animation);
                    }
                });
            }
        }).start();
    }

    /**
     * Request permission to write external storage.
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
        // AndPermission maps the raw result to onSucceed or onFailed, and the request code says
        // which action was waiting on the permission.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults, new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantedPermissions) {
                // Permission granted
                if(requestCode== 101){
                    shareImage();
                } else if(requestCode == 102){
                    saveImage();
                }
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
                // Permission denied
                if(requestCode== 101){
                    SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                } else if(requestCode == 102){
                    SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void saveImage(){
        // The white background is set only around the capture and restored right after, so the
        // on-screen canvas stays transparent over the sample image.
        fdv.setBackgroundResource(android.R.color.white);
        this.saveLinmoImage(true);
        fdv.setBackgroundResource(android.R.color.transparent);
    }

    /**
     * Writes the drawing as a half-size JPEG under the app's save directory, named by the current
     * time in milliseconds, and returns its absolute path, or an empty string on a write failure.
     */
    private String saveLinmoImage(boolean isSave) {
        File file = new File(Utilities.getLinmoImageSaveDir(getActivity()));
        if (!file.exists()) {
            // A failed mkdirs is not checked here; it surfaces as an exception from
            // FileOutputStream and ends in the save_failed toast.
            file.mkdirs();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        final File f = new File(file, fileName);
        Bitmap originalBitmap = fdv.getLinmoImage();
        // Both sides are halved with integer division, e.g. 801x600 becomes 400x300; filter false
        // picks nearest-neighbour sampling.
        Bitmap smallBitmap = Bitmap.createScaledBitmap(originalBitmap, originalBitmap.getWidth()/2, originalBitmap.getHeight()/2, false);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        smallBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        InputStream in = new ByteArrayInputStream(baos.toByteArray());
        // The JPEG bytes are encoded fully in memory first, then copied to the file in 4096-byte
        // chunks; try-with-resources closes the file stream even if a write fails.
        try (OutputStream out = new FileOutputStream(f)) {
            int read = 0;
            byte[] bytes = new byte[4096];
            while ((read = in.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            in.close();
            out.close();

            // Registering the file with the media scanner lets it appear in gallery apps; the
            // toast waits for the scan to finish rather than for the write.
            MediaScannerConnection.scanFile(getActivity(), new String[]{f.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            if (isSave) {
                                // The scan callback is not assumed to run on the UI thread, so the
                                // toast is posted through runOnUiThread.
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        SingleToast.show(getActivity(), getString(R.string.save_to_album), Toast.LENGTH_SHORT);
                                    }
                                });
                            }
                        }
                    });
        } catch (Exception e) {
            SingleToast.show(getActivity(), getString(R.string.save_failed), Toast.LENGTH_SHORT);
            return  "";
        }
        return f.getAbsolutePath();
    }

    private void shareImage() {
        fdv.setBackgroundResource(android.R.color.white);
        // As in saveImage, the background is white only while the bitmap is taken and handed to
        // Utilities.shareImage.
        Bitmap bitmap = fdv.getLinmoImage();
        String appName = AppUtils.getAppName(getActivity());
        Utilities.shareImage(getActivity(), bitmap, appName);
        fdv.setBackgroundResource(android.R.color.transparent);
    }

    private void showBackgroundImage(boolean willShow) {
        if (willShow) {
            AnimateUtils.fadeIn(smartImageView, 500);
        } else {
            AnimateUtils.fadeOut(smartImageView, 500);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume so the fragment takes part in the options menu again when it returns
        // to the front.
        setHasOptionsMenu(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 and result code 1 pair with the target set when the picker is opened; the
        // extras must carry the wordSelected flag.
        if (requestCode == 1) {
            if (resultCode == 1) {
                boolean wordSelected = data.getExtras().getBoolean("wordSelected");
                if (wordSelected) {
                    currentIndex = 0;
                    updateView();
                    // The arrows are only revealed when there is more than one word; nothing in
                    // this method hides them again.
                    if (SelectedWordsHelper.getInstance().danziArray.size() > 1) {
                        showNavigationMenu(true);
                    }
                    // Rebuilding the menu runs onCreateOptionsMenu again, which re-checks the
                    // stored grid and stroke items.
                    getActivity().invalidateOptionsMenu();
                }
            }
        }
    }

    private void setBackgroundWordImage(String wid) {
        AssetManager assetManager = getActivity().getAssets();
        Bitmap bm = null;
        // The asset is looked up as danzi/<wid>.jpg; a missing or unreadable file is ignored,
        // leaving bm null so the view is emptied rather than keeping the previous word.
        try (InputStream is = assetManager.open("danzi/" + wid + ".jpg")) {
            bm = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
        }
        smartImageView.setImageBitmap(bm);
    }

    private void showNavigationMenu(boolean isShow) {
        if (isShow) {
            previousButton.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.INVISIBLE);
            nextButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Precondition: danziArray must be non-empty and currentIndex in range, which every caller
     * ensures through its size check or after a word was picked. The drawing is cleared first so
     * strokes never carry over to another word.
     */
    private void updateView() {
        fdv.clear();
        DanziItem item = SelectedWordsHelper.getInstance().danziArray
                .get(currentIndex);
        setBackgroundWordImage(item.getWid());
        currentHanzi.setText(item.getHanzi());
    }

    private void displayInterstitial() {
        // show is only called once loading has finished, since it is reached from onAdLoaded.
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
    private void loadAdEvery10Times(){
        if(ConfigUtils.getRegisterLevel(getActivity())==0) {
            // The clear count is stored in ConfigUtils; with threshold N, the count rises by one
            // per clear, and the clear that reaches N starts an ad load and stores 0 instead, so
            // the cycle starts over.
            int i= ConfigUtils.getLinmoCount(getActivity())+1;
            if(i==ConfigUtils.LINMO_COUNT_SHOW_ADS) {
                interstitial.loadAd(adRequest);
                i = 0;
            }
            ConfigUtils.setLinmoCount(getActivity(), i);
        }
    }
}
