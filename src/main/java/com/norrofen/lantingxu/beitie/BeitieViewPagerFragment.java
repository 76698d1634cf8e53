/*
 * Shows the pages of a beitie as a full-screen pager, with a page counter in the action bar and a
 * bottom bar of bookmark, facsimile, share and save actions. onCreateView reads "pageCount" and
 * "selectedPageIndex" from the arguments, builds the pager on the inner adapter, and keeps
 * currentPageIndex in step with the selected page so that every bottom-bar action works on the
 * visible page. The adapter records the view of its primary page fragment, and share and save turn
 * that view into a bitmap. When write-storage permission is missing, share and save request it
 * with code 101 or 102, and the permission result resumes the matching action. The showMenu flag,
 * flipped by showMenu(), decides whether the action bar and bottom bar are visible, and onResume
 * and onPause apply or undo that state.
 */
package com.norrofen.lantingxu.beitie;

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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.legacy.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.norrofen.lantingxu.R;
import com.norrofen.lantingxu.buy.BuyFragment;
import com.norrofen.lantingxu.linmo.PageLinmoFragment;
import com.norrofen.lantingxu.main.MyDatabase;
import com.norrofen.lantingxu.utilities.AppUtils;
import com.norrofen.lantingxu.utilities.ConfigUtils;
import com.norrofen.lantingxu.utilities.SingleToast;
import com.norrofen.lantingxu.utilities.Utilities;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;

public class BeitieViewPagerFragment extends Fragment
{
    /**
     * The activity's support action bar, which other screens also use; its custom page-counter
     * header is switched on in onResume and off in onPause.
     */
    private ActionBar actionBar;
    private MyPageAdapter pageAdapter;
    /**
     * Total number of pages, taken from the arguments; it is also the adapter's item count.
     */
    private int pageCount;
    private TextView pageInfoTextView;
    /**
     * View of the fragment the adapter last made primary; it is null until setPrimaryItem first
     * runs.
     */
    private View primaryPageView;
    private LinearLayout bottomMenu;
    // Buttons of the bottom bar.
    private ImageView bookmarkButton;
    private ImageView linmoButton;
    private ImageView shareButton;
    private ImageView saveButton;
    /**
     * Whether the action bar and bottom bar are shown; it starts false, so the first onResume
     * hides both.
     */
    private boolean showMenu = false;
    // Index of the page currently shown
    private int currentPageIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.viewpager_beitie, container, false);
        setHasOptionsMenu(true);

        // The cast requires the host activity to be an AppCompatActivity.
        actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setTitle(R.string.beitie);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.header_viewpager_beitie);
        // The page_number view lives inside the custom header, so it can only be looked up after
        // setCustomView.
        pageInfoTextView = actionBar.getCustomView().findViewById(R.id.page_number);
        actionBar.setShowHideAnimationEnabled(true);

        // Both keys default to 0 if absent; the selected index is zero-based.
        pageCount = getArguments().getInt("pageCount");
        int initialPageIndex = getArguments().getInt("selectedPageIndex");
        currentPageIndex = initialPageIndex;

        // The index is zero-based and the counter one-based, e.g. index 0 of 20 pages reads
        // "1/20"; the text is set here because the listener is added only after the initial
        // setCurrentItem.
        String initialPageNumberText = String.valueOf(initialPageIndex + 1) + "/" + String.valueOf(pageCount);
        pageInfoTextView.setText(initialPageNumberText);

        // Set up adapter and display the selected page
        pageAdapter = new MyPageAdapter(getChildFragmentManager());
        final ViewPager pager = view.findViewById(R.id.viewpager);
        pager.setAdapter(pageAdapter);
        // setCurrentItem runs before the listener is attached, so this initial jump does not reach
        // onPageSelected.
        pager.setCurrentItem(initialPageIndex);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                currentPageIndex = position;
                // Converts the zero-based position to a one-based page number, e.g. position 4
                // becomes page 5.
                String pageNumberText = Utilities.buildPageNumber(position + 1, pageCount);
                pageInfoTextView.setText(pageNumberText);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
            {
            }

            @Override
            public void onPageScrollStateChanged(int state)
            {
            }
        });

        // Event handling for bottom bar's buttons
        bottomMenu = view.findViewById(R.id.bottom_menu);
        // Registering a listener makes the bar clickable, so it takes touches itself instead of
        // letting them reach the page below.
        bottomMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Consume clicks on the bottom bar
            }
        });

        bookmarkButton = view.findViewById(R.id.page_menu_bookmark);
        bookmarkButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Add bookmark
                int pageIndex = currentPageIndex + 1;
                // Bookmarks are stored one-based (index 0 is stored as 1); the existence check
                // comes first so the same page is never inserted twice, and the insert's boolean
                // result picks the toast.
                if (MyDatabase.getInstance(getActivity()).bookmarkExists(pageIndex))
                {
                    SingleToast.show(getActivity(), getString(R.string.bookmark_exists), Toast.LENGTH_SHORT);
                }
                else
                {
                    if (MyDatabase.getInstance(getActivity()).insertBookmark(pageIndex))
                    {
                        SingleToast.show(getActivity(), getString(R.string.add_bookmark_success), Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        SingleToast.show(getActivity(), getString(R.string.add_bookmark_failed), Toast.LENGTH_SHORT);
                    }
                }
            }
        });

        linmoButton = view.findViewById(R.id.page_menu_linmo);
        linmoButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Launch facsimile fragment
                Fragment facsimileFragment = new PageLinmoFragment();
                Bundle args = new Bundle();
                // Unlike the bookmark, the facsimile screen receives the zero-based index.
                args.putInt("selectedPage", currentPageIndex);
                facsimileFragment.setArguments(args);
                // Uses the parent fragment manager, not the child one, so the facsimile screen
                // replaces this whole pager in R.id.container; the back stack entry lets back
                // return to it.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.setCustomAnimations(R.animator.fade_in, R.animator.fade_out);
                transaction.replace(R.id.container,facsimileFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        shareButton = view.findViewById(R.id.page_menu_share);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Share the image
                if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                {
                    // Sharing needs storage access; without it the work is deferred to
                    // onRequestPermissionsResult under code 101.
                    shareImage();
                }
                else
                {
                    // Ask for the permission for writing external storage;
                    // shareImage() is called once it is granted.
                    requestPermission(101);
                }
            }
        });

        saveButton = view.findViewById(R.id.page_menu_save);
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Check the register level of the app to show appropriate information
                // The feature of saving beitie image to local file can be unavailable.
                int registerLevel = ConfigUtils.getRegisterLevel(getActivity());
                // Register levels below 2 get a dialog offering the purchase screen instead of
                // saving; levels of 2 or more go on to the permission check.
                if (registerLevel < 2) {
                    // Show warning dialog
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(getString(R.string.unable_to_save));
                    Drawable icon = getResources().getDrawable(R.drawable.ic_warning_white_24dp);
                    builder.setIcon(Utilities.filterDrawable(getActivity(), icon));
                    builder.setMessage(getString(R.string.please_buy_advanced_version));
                    builder.setPositiveButton(getString(R.string.buy), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // Replaces the pager with the purchase screen and adds it to the back
                            // stack, so back returns to the pager.
                            BuyFragment buyFragment = new BuyFragment();
                            FragmentTransaction transaction = getFragmentManager().beginTransaction();
                            transaction.replace(R.id.container, buyFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.show();
                }
                else {
                    // Save the image
                    if (AndPermission.hasPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                    {
                        // Without permission the save is deferred to onRequestPermissionsResult
                        // under code 102.
                        saveImage();
                    }
                    else
                    {
                        // Ask for the permission for writing external storage;
                        // saveImage() is called once it is granted.
                        requestPermission(102);
                    }
                }
            }
        });
        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Turns the custom header back on after onPause switched it off, and hides both bars
        // unless the toggle was on, so coming back restores the previous toggle state.
        actionBar.setDisplayShowCustomEnabled(true);
        if (!showMenu)
        {
            actionBar.hide();
            bottomMenu.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Switching off the custom header and forcing the bar visible hands the next screen a
        // plain, visible action bar.
        actionBar.setDisplayShowCustomEnabled(false);
        if (!actionBar.isShowing())
        {
            actionBar.show();
        }
    }

    // Clear the menu items while this fragment is shown
    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        // Removes every item added by the activity or other fragments; this callback only runs
        // because setHasOptionsMenu(true) was called in onCreateView.
        menu.clear();
    }

    private void requestPermission(int requestCode) {
        // The request code picks the action to resume: 101 resumes sharing and 102 resumes saving.
        AndPermission.with(this)
                .requestCode(requestCode)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .send();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // AndPermission routes the result to onSucceed or onFailed with the original code; codes
        // other than 101 and 102 do nothing.
        AndPermission.onRequestPermissionsResult(requestCode, permissions, grantResults,
                new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantedPermissions) {
                        // Permission granted.
                        if (requestCode == 101) {
                            shareImage();
                        }
                        else if (requestCode == 102) {
                            saveImage();
                        }
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        // Permission denied.
                        if (requestCode == 101) {
                            SingleToast.show(getActivity(), getString(R.string.share_failed_by_permission), Toast.LENGTH_SHORT);
                        }
                        else if (requestCode == 102) {
                            SingleToast.show(getActivity(), getString(R.string.save_failed_by_permission), Toast.LENGTH_SHORT);
                        }
                    }
                });
    }

    private void shareImage()
    {
        // Captures the on-screen view of the current page, not the source image, so it depends on
        // setPrimaryItem having already supplied a view.
        Bitmap shareBitmap = Utilities.getBitmapFromView(pageAdapter.getPrimaryPageView());
        // The app name is passed as the file name prefix.
        String fileNamePrefix = AppUtils.getAppName(getActivity());
        Utilities.shareImage(getActivity(), shareBitmap, fileNamePrefix);
    }

    private void saveImage()
    {
        // Uses the same primary-view capture as sharing.
        Bitmap shareBitmap = Utilities.getBitmapFromView(pageAdapter.getPrimaryPageView());
        Utilities.saveImage(getActivity(), shareBitmap);
    }

    // Toggle the ActionBar and slide the bottom bar in or out
    public void showMenu()
    {
        // Flips the flag first, and the branch below then applies the new state; onResume reads
        // the same flag.
        showMenu = !showMenu;

        if (showMenu)
        {
            // Show bottom bar
            actionBar.show();
            // The slide animation starts before the visibility change, so the bar animates into
            // place rather than appearing at once.
            Animation slideInBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
            bottomMenu.startAnimation(slideInBottom);
            bottomMenu.setVisibility(View.VISIBLE);
        }
        else
        {
            // Hide bottom bar
            actionBar.hide();
            Animation slideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
            bottomMenu.startAnimation(slideOutBottom);
            bottomMenu.setVisibility(View.INVISIBLE);
        }
    }

    // Slide in the bottom bar, then fade in its buttons
    private void showBottombar(final View bottombar, int duration)
    {
        // The true argument makes all child animations share the set's interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        // Guarantee last frame stay being placed
        animationSet.setFillAfter(true);

        // An AnimationSet passes its duration to its children, so this overrides the duration in
        // the loaded slide resource.
        animationSet.setDuration(duration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        Animation slideInBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_bottom);
        animationSet.addAnimation(slideInBottom);

        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // Each of the four buttons is given this same fade-in, so they appear together
                // once the bar has finished sliding in.
                Animation alphaAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);

                // Show bottom bar buttons after the bottom bar completely shown
                linmoButton.startAnimation(alphaAnim);
                linmoButton.setVisibility(View.VISIBLE);
                shareButton.startAnimation(alphaAnim);
                shareButton.setVisibility(View.VISIBLE);
                bookmarkButton.startAnimation(alphaAnim);
                bookmarkButton.setVisibility(View.VISIBLE);
                saveButton.startAnimation(alphaAnim);
                saveButton.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        bottombar.startAnimation(animationSet);
    }

    // Fade out the given view, then optionally slide out the bottom bar
    private void hideBottombar(final View bottombar, int duration, final boolean hideParent)
    {
        // Fades out the view passed in; when hideParent is true it then slides out bottomMenu (the
        // field, not the parameter) and hides it.
        AnimationSet animationSet = new AnimationSet(true);
        // Guarantee last frame stay being placed
        animationSet.setFillAfter(true);

        animationSet.setDuration(duration);
        animationSet.setInterpolator(new AccelerateDecelerateInterpolator());

        // Goes from fully opaque to fully transparent; fillAfter keeps the view transparent once
        // the fade ends.
        Animation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
        animationSet.addAnimation(alphaAnim);

        animationSet.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation)
            {
            }

            @Override
            public void onAnimationEnd(Animation animation)
            {
                // The slide-out is chained here so that it starts only after the fade has
                // finished.
                if (hideParent) {
                    Animation slideOutBottom = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
                    bottomMenu.startAnimation(slideOutBottom);

                    // Hide the bottom bar.
                    bottomMenu.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation)
            {
            }
        });

        bottombar.startAnimation(animationSet);
    }

    /**
     * Creates one page fragment per position on demand, and the base class saves and restores page
     * state as pages move out of range.
     */
    private class MyPageAdapter extends FragmentStatePagerAdapter
    {
        MyPageAdapter(FragmentManager fm)
        {
            super(fm);
        }

        @Override
        public Fragment getItem(int position)
        {
            // Page image URIs are one-based, so position 0 loads page 1.
            return BeitieFullImageFragment.newInstance(Utilities.buildPageImageUri(position + 1));
        }

        @Override
        public int getCount()
        {
            return pageCount;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object)
        {
            // The cast holds because getItem only ever creates BeitieFullImageFragment; getView
            // can still be null if that fragment's view has not been created yet.
            BeitieFullImageFragment primaryItem = (BeitieFullImageFragment) object;
            primaryPageView = primaryItem.getView();
        }

        View getPrimaryPageView()
        {
            // Returns the outer fragment's field, which share and save read.
            return primaryPageView;
        }
    }
}
